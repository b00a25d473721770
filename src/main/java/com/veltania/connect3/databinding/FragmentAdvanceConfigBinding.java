/*
 * Declares the data binding type for R.layout.fragment_advance_config. It exposes two buttons, two
 * text views, a scroll view and a nested ItemEditBinding for an included layout. Static factories
 * inflate the layout or bind an existing root through ViewDataBinding, defaulting the component to
 * DataBindingUtil.getDefaultComponent(). The returned object is cast to this abstract type, and
 * FragmentAdvanceConfigBindingImpl fills the fields.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public abstract class FragmentAdvanceConfigBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnSend;

  /**
   * Nullable because the subclass passes null when the included view's slot is empty.
   */
  @Nullable
  public final ItemEditBinding cmd;

  @NonNull
  public final ScrollView svMCUConfig;

  @NonNull
  public final TextView tvResp;

  @NonNull
  public final TextView tvRespGreybox;

  /**
   * _localFieldCount is the number of observable fields the binding tracks;
   * FragmentAdvanceConfigBindingImpl passes 0.
   */
  protected FragmentAdvanceConfigBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnClear, Button btnSend, ItemEditBinding cmd,
      ScrollView svMCUConfig, TextView tvResp, TextView tvRespGreybox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnSend = btnSend;
    this.cmd = cmd;
    this.svMCUConfig = svMCUConfig;
    this.tvResp = tvResp;
    this.tvRespGreybox = tvRespGreybox;
  }

  @NonNull
  public static FragmentAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_advance_config and builds the binding registered for that layout id; the
    // type argument only fixes the return type.
    return ViewDataBinding.<FragmentAdvanceConfigBinding>inflateInternal(inflater, R.layout.fragment_advance_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAdvanceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAdvanceConfigBinding>inflateInternal(inflater, R.layout.fragment_advance_config, null, false, component);
  }

  public static FragmentAdvanceConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAdvanceConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated fragment_advance_config layout, so the
    // library returns a subclass of this type.
    return (FragmentAdvanceConfigBinding)bind(component, view, R.layout.fragment_advance_config);
  }
}
