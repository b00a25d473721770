/*
 * Holds typed references to the views of the fragment_mcu_config layout and offers the static ways
 * to obtain them. The inflate overloads build a new view tree from R.layout.fragment_mcu_config,
 * and the bind overloads wrap a tree that is already inflated. Both routes pass through
 * ViewDataBinding, which returns the concrete subclass that fills these fields. Every field is
 * final and set once in the constructor, so one instance always describes one view tree. The
 * Item*Binding fields wrap included row layouts, while the widget fields point straight at views.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public abstract class FragmentMcuConfigBinding extends ViewDataBinding {
  @NonNull
  public final ItemSelectBinding areaDrop;

  @NonNull
  public final ItemCheckboxBinding autocheck;

  @NonNull
  public final TextView btnTestCommand;

  /**
   * feeder1 through feeder6 share the ItemFeederBinding type, but each is a separate holder for
   * its own included row, so changing the widgets of one feeder row leaves the other five
   * untouched.
   */
  @NonNull
  public final ItemFeederBinding feeder1;

  @NonNull
  public final ItemFeederBinding feeder2;

  @NonNull
  public final ItemFeederBinding feeder3;

  @NonNull
  public final ItemFeederBinding feeder4;

  @NonNull
  public final ItemFeederBinding feeder5;

  @NonNull
  public final ItemFeederBinding feeder6;

  @NonNull
  public final ItemFeederTitleBinding feederTitle;

  @NonNull
  public final LinearLayout gpslayout;

  @NonNull
  public final ItemSelectBinding installationTypeDrop;

  @NonNull
  public final ItemEditBinding latedit;

  @NonNull
  public final ItemLoadDataBinding loadSend;

  @NonNull
  public final ItemEditBinding longedit;

  @NonNull
  public final ItemSelectBinding period;

  @NonNull
  public final ItemEditBinding projectName;

  @NonNull
  public final ItemSelectBinding projectNameDrop;

  @NonNull
  public final ConstraintLayout regionLayout;

  @NonNull
  public final ItemStatusTimeBinding statusUnit;

  @NonNull
  public final ItemEditBinding subDesc;

  @NonNull
  public final ItemEditBinding subName;

  /**
   * Points at the outermost scroll view; the subclass takes it from slot 0 of the mapped views,
   * which is the layout root.
   */
  @NonNull
  public final ScrollView svMCUConfig;

  @NonNull
  public final ItemSelectBinding timeSource;

  @NonNull
  public final LinearLayout transeferlayout;

  @NonNull
  public final ItemEditBinding transformerRating;

  @NonNull
  public final TextView tvNoChannel;

  @NonNull
  public final ItemViewBinding view;

  /**
   * Only stores its arguments; _localFieldCount goes to ViewDataBinding with the root, and each
   * view argument must arrive in the same position the parameter list gives it, because the
   * assignments below are positional.
   */
  protected FragmentMcuConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemSelectBinding areaDrop, ItemCheckboxBinding autocheck, TextView btnTestCommand,
      ItemFeederBinding feeder1, ItemFeederBinding feeder2, ItemFeederBinding feeder3,
      ItemFeederBinding feeder4, ItemFeederBinding feeder5, ItemFeederBinding feeder6,
      ItemFeederTitleBinding feederTitle, LinearLayout gpslayout,
      ItemSelectBinding installationTypeDrop, ItemEditBinding latedit, ItemLoadDataBinding loadSend,
      ItemEditBinding longedit, ItemSelectBinding period, ItemEditBinding projectName,
      ItemSelectBinding projectNameDrop, ConstraintLayout regionLayout,
      ItemStatusTimeBinding statusUnit, ItemEditBinding subDesc, ItemEditBinding subName,
      ScrollView svMCUConfig, ItemSelectBinding timeSource, LinearLayout transeferlayout,
      ItemEditBinding transformerRating, TextView tvNoChannel, ItemViewBinding view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaDrop = areaDrop;
    this.autocheck = autocheck;
    this.btnTestCommand = btnTestCommand;
    this.feeder1 = feeder1;
    this.feeder2 = feeder2;
    this.feeder3 = feeder3;
    this.feeder4 = feeder4;
    this.feeder5 = feeder5;
    this.feeder6 = feeder6;
    this.feederTitle = feederTitle;
    this.gpslayout = gpslayout;
    this.installationTypeDrop = installationTypeDrop;
    this.latedit = latedit;
    this.loadSend = loadSend;
    this.longedit = longedit;
    this.period = period;
    this.projectName = projectName;
    this.projectNameDrop = projectNameDrop;
    this.regionLayout = regionLayout;
    this.statusUnit = statusUnit;
    this.subDesc = subDesc;
    this.subName = subName;
    this.svMCUConfig = svMCUConfig;
    this.timeSource = timeSource;
    this.transeferlayout = transeferlayout;
    this.transformerRating = transformerRating;
    this.tvNoChannel = tvNoChannel;
    this.view = view;
  }

  @NonNull
  public static FragmentMcuConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the app-wide default component; with attachToRoot false the new tree is returned
    // unattached, and root only provides layout parameters for the layout's outer view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMcuConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id and returns the binding it finds for that id, typed
    // as this class.
    return ViewDataBinding.<FragmentMcuConfigBinding>inflateInternal(inflater, R.layout.fragment_mcu_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMcuConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters from the XML are not applied until
    // a container adds the view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMcuConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The fixed null parent and false attach flag match the parentless overload above, so both
    // parentless routes produce the same unattached tree.
    return ViewDataBinding.<FragmentMcuConfigBinding>inflateInternal(inflater, R.layout.fragment_mcu_config, null, false, component);
  }

  public static FragmentMcuConfigBinding bind(@NonNull View view) {
    // Wraps a view that was already inflated from this layout, using the same default component as
    // inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMcuConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind finds the subclass registered for this layout id; the cast
    // narrows its result to this type.
    return (FragmentMcuConfigBinding)bind(component, view, R.layout.fragment_mcu_config);
  }
}
