/*
 * Holds typed references to the views of the fragment_sensor_config layout: three sensor circuit
 * rows, a status row, a load-and-send row, three text views, a barrier and the scroll view around
 * them. The inflate overloads create the tree from R.layout.fragment_sensor_config, and the bind
 * overloads wrap an existing one. Both go through ViewDataBinding, which returns the subclass that
 * sets each final field once.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public abstract class FragmentSensorConfigBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier, which is positioned from the views it references rather than
   * holding content of its own.
   */
  @NonNull
  public final Barrier barrierContent;

  /**
   * circuit1 to circuit3 are separate ItemSensorCircuitBinding holders, each wrapping its own
   * included row.
   */
  @NonNull
  public final ItemSensorCircuitBinding circuit1;

  @NonNull
  public final ItemSensorCircuitBinding circuit2;

  @NonNull
  public final ItemSensorCircuitBinding circuit3;

  @NonNull
  public final ItemLoadDataBinding loadSend;

  @NonNull
  public final ItemStatusTimeBinding statusUnit;

  /**
   * The scroll view at slot 0 of the mapped views, which is the layout root; unlike the
   * measurement layout, this root is exposed as a field.
   */
  @NonNull
  public final ScrollView svSensorConfig;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvNoSensor;

  @NonNull
  public final TextView tvTitleChannel;

  /**
   * Only assigns its arguments by position after passing the component, root and local field count
   * to ViewDataBinding.
   */
  protected FragmentSensorConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierContent, ItemSensorCircuitBinding circuit1, ItemSensorCircuitBinding circuit2,
      ItemSensorCircuitBinding circuit3, ItemLoadDataBinding loadSend,
      ItemStatusTimeBinding statusUnit, ScrollView svSensorConfig, TextView tvChannel,
      TextView tvNoSensor, TextView tvTitleChannel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierContent = barrierContent;
    this.circuit1 = circuit1;
    this.circuit2 = circuit2;
    this.circuit3 = circuit3;
    this.loadSend = loadSend;
    this.statusUnit = statusUnit;
    this.svSensorConfig = svSensorConfig;
    this.tvChannel = tvChannel;
    this.tvNoSensor = tvNoSensor;
    this.tvTitleChannel = tvTitleChannel;
  }

  @NonNull
  public static FragmentSensorConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; attachToRoot decides whether the new tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSensorConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns its binding typed as this class.
    return ViewDataBinding.<FragmentSensorConfigBinding>inflateInternal(inflater, R.layout.fragment_sensor_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSensorConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation, so the caller must add the returned root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSensorConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSensorConfigBinding>inflateInternal(inflater, R.layout.fragment_sensor_config, null, false, component);
  }

  public static FragmentSensorConfigBinding bind(@NonNull View view) {
    // Wraps a view already inflated from fragment_sensor_config.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSensorConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind picks the subclass for this layout id; the cast narrows the
    // result.
    return (FragmentSensorConfigBinding)bind(component, view, R.layout.fragment_sensor_config);
  }
}
