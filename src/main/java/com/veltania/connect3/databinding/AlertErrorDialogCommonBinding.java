/*
 * Holds the title, message and confirm text views of alert_error_dialog_common and gives static
 * ways to inflate that layout or bind a view already inflated from it. Every overload reaches
 * ViewDataBinding's inflateInternal or bind. Each supplies DataBindingUtil's default component
 * unless one is given, and those helpers return the layout's concrete subclass.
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
 * Binding for the alert_error_dialog_common layout: a title, a message and one confirm action.
 */
public abstract class AlertErrorDialogCommonBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Views arrive already found. The parameter order is alphabetical (confirm, message, title), and
   * a subclass must pass its slots in that order.
   */
  protected AlertErrorDialogCommonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvConfirm, TextView tvMessage, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvConfirm = tvConfirm;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static AlertErrorDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertErrorDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.alert_error_dialog_common and builds the binding together; when
    // attachToRoot is false, root only lends layout parameters.
    return ViewDataBinding.<AlertErrorDialogCommonBinding>inflateInternal(inflater, R.layout.alert_error_dialog_common, root, attachToRoot, component);
  }

  @NonNull
  public static AlertErrorDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertErrorDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent at all, so the root takes no layout parameters from a container.
    return ViewDataBinding.<AlertErrorDialogCommonBinding>inflateInternal(inflater, R.layout.alert_error_dialog_common, null, false, component);
  }

  public static AlertErrorDialogCommonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlertErrorDialogCommonBinding bind(@NonNull View view, @Nullable Object component) {
    return (AlertErrorDialogCommonBinding)bind(component, view, R.layout.alert_error_dialog_common);
  }
}
