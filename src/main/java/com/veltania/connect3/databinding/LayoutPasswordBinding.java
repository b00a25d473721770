/*
 * Holds the single tvPassword view of layout_password and gives static ways to inflate that layout
 * or bind a view of it. All overloads end in ViewDataBinding's inflateInternal or bind with the
 * layout id. They take the DataBindingComponent from DataBindingUtil when none is passed.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

/**
 * Binding for the layout_password layout: the Wi-Fi password, copied when tapped.
 */
public abstract class LayoutPasswordBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvPassword;

  /**
   * The subclass supplies tvPassword already found. _localFieldCount is the number of observed
   * fields, which the subclass passes as zero.
   */
  protected LayoutPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPassword = tvPassword;
  }

  @NonNull
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.layout_password and creates the binding together; with
    // attachToRoot false, root only provides layout parameters.
    return ViewDataBinding.<LayoutPasswordBinding>inflateInternal(inflater, R.layout.layout_password, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent, so the root gets no layout parameters from a container.
    return ViewDataBinding.<LayoutPasswordBinding>inflateInternal(inflater, R.layout.layout_password, null, false, component);
  }

  public static LayoutPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutPasswordBinding)bind(component, view, R.layout.layout_password);
  }
}
