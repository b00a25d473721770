/*
 * Holds typed references to the views of the activity_change_device_password layout: a
 * description, a new-password field and a confirm-password field each with its label and wrapper,
 * a change button, a set-default button, and the bindings of the included snackbar and toolbar.
 * The static inflate overloads all reach ViewDataBinding.inflateInternal with that layout id.
 * Overloads without a component first pick up DataBindingUtil's default one. The bind overloads
 * wrap a view that was already inflated from the layout. ActivityChangeDevicePasswordBindingImpl
 * locates the views and supplies them through the protected constructor.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltania.connect3.R;

public abstract class ActivityChangeDevicePasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnChangePassword;

  @NonNull
  public final Button btnSetDefaultPassword;

  @NonNull
  public final TextInputEditText edtConfirmPassword;

  @NonNull
  public final TextInputEditText edtNewPassword;

  @NonNull
  public final SnackbarBinding snackBar;

  @NonNull
  public final TextInputLayout tilConfirmPassword;

  @NonNull
  public final TextInputLayout tilNewPassword;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  @NonNull
  public final TextView tvConfirmPassword;

  @NonNull
  public final TextView tvNewPassword;

  @NonNull
  public final TextView tvPasswordDesc;

  protected ActivityChangeDevicePasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnChangePassword, Button btnSetDefaultPassword,
      TextInputEditText edtConfirmPassword, TextInputEditText edtNewPassword,
      SnackbarBinding snackBar, TextInputLayout tilConfirmPassword,
      TextInputLayout tilNewPassword, LayoutToolbarBinding toolbar, TextView tvConfirmPassword,
      TextView tvNewPassword, TextView tvPasswordDesc) {
    // The base class receives the component, the root view and the count of observed fields;
    // ActivityChangeDevicePasswordBindingImpl passes 0 for that count.
    super(_bindingComponent, _root, _localFieldCount);
    // The views are stored in final fields, so they are fixed for the life of the binding.
    this.btnChangePassword = btnChangePassword;
    this.btnSetDefaultPassword = btnSetDefaultPassword;
    this.edtConfirmPassword = edtConfirmPassword;
    this.edtNewPassword = edtNewPassword;
    this.snackBar = snackBar;
    this.tilConfirmPassword = tilConfirmPassword;
    this.tilNewPassword = tilNewPassword;
    this.toolbar = toolbar;
    this.tvConfirmPassword = tvConfirmPassword;
    this.tvNewPassword = tvNewPassword;
    this.tvPasswordDesc = tvPasswordDesc;
  }

  @NonNull
  public static ActivityChangeDevicePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so this overload and the four-argument one inflate
    // identically.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChangeDevicePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new view joins root; either way the binding for that view is
    // returned.
    return ViewDataBinding.<ActivityChangeDevicePasswordBinding>inflateInternal(inflater, R.layout.activity_change_device_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityChangeDevicePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChangeDevicePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view is built with no parent and left unattached; the caller must show getRoot() itself.
    return ViewDataBinding.<ActivityChangeDevicePasswordBinding>inflateInternal(inflater, R.layout.activity_change_device_password, null, false, component);
  }

  public static ActivityChangeDevicePasswordBinding bind(@NonNull View view) {
    // Resolves to the deprecated overload with the default component filled in.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChangeDevicePasswordBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the base bind producing the binding registered for this layout id.
    return (ActivityChangeDevicePasswordBinding)bind(component, view, R.layout.activity_change_device_password);
  }
}
