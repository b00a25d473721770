/*
 * Holds the three text views of the alert_dialog_common layout and offers static ways to inflate
 * that layout or bind a view already inflated from it. Every inflate and bind overload ends in the
 * ViewDataBinding helpers. Each uses DataBindingUtil's default DataBindingComponent unless one is
 * passed, and those helpers return the layout's concrete subclass.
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
 * Binding for the alert_dialog_common layout: a message with cancel and confirm actions.
 */
public abstract class AlertDialogCommonBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvMessage;

  /**
   * Receives views that are already found. The parameters are in alphabetical order, so a subclass
   * must pass cancel, confirm and message in that order.
   */
  protected AlertDialogCommonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvCancel, TextView tvConfirm, TextView tvMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public static AlertDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.alert_dialog_common and builds the binding in one step;
    // with attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<AlertDialogCommonBinding>inflateInternal(inflater, R.layout.alert_dialog_common, root, attachToRoot, component);
  }

  @NonNull
  public static AlertDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlertDialogCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root gets no layout parameters from a container.
    return ViewDataBinding.<AlertDialogCommonBinding>inflateInternal(inflater, R.layout.alert_dialog_common, null, false, component);
  }

  public static AlertDialogCommonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlertDialogCommonBinding bind(@NonNull View view, @Nullable Object component) {
    return (AlertDialogCommonBinding)bind(component, view, R.layout.alert_dialog_common);
  }
}
