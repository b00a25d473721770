/*
 * Holds typed references to the views of the activity_admin_password layout: a submit button, a
 * password field with its wrapper and label, and the bindings of the included snackbar and
 * toolbar. Every inflate overload ends in ViewDataBinding.inflateInternal with that layout id. The
 * bind overloads attach to a view already inflated from the same layout. A subclass such as
 * ActivityAdminPasswordBindingImpl finds the views and passes them up through the protected
 * constructor.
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

public abstract class ActivityAdminPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final TextInputEditText edtAdminPassword;

  @NonNull
  public final SnackbarBinding snackBar;

  @NonNull
  public final TextInputLayout tilAdminPassword;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  @NonNull
  public final TextView tvAdminPassword;

  protected ActivityAdminPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSubmit, TextInputEditText edtAdminPassword, SnackbarBinding snackBar,
      TextInputLayout tilAdminPassword, LayoutToolbarBinding toolbar,
      TextView tvAdminPassword) {
    // The local field count tells the base class how many observable objects this binding tracks;
    // ActivityAdminPasswordBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.edtAdminPassword = edtAdminPassword;
    this.snackBar = snackBar;
    this.tilAdminPassword = tilAdminPassword;
    this.toolbar = toolbar;
    this.tvAdminPassword = tvAdminPassword;
  }

  @NonNull
  public static ActivityAdminPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Callers that name no component get DataBindingUtil's default one, so both overloads end in
    // the same path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAdminPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is inflated into root, and added to it when attachToRoot is true; the binding
    // built for that view is returned.
    return ViewDataBinding.<ActivityAdminPasswordBinding>inflateInternal(inflater, R.layout.activity_admin_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAdminPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAdminPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false builds the view unattached, so the caller must put getRoot() on
    // screen itself.
    return ViewDataBinding.<ActivityAdminPasswordBinding>inflateInternal(inflater, R.layout.activity_admin_password, null, false, component);
  }

  public static ActivityAdminPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAdminPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a general ViewDataBinding for the layout id, so the result is cast to
    // this type.
    return (ActivityAdminPasswordBinding)bind(component, view, R.layout.activity_admin_password);
  }
}
