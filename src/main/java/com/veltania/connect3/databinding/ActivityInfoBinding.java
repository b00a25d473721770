/*
 * Declares the views of the activity_info layout as public final fields and provides the static
 * ways to get them. inflate builds the layout from resources and bind attaches to a root that
 * already exists. Both hand off to ViewDataBinding, which produces the concrete subclass and
 * passes every view into the protected constructor. The overloads without a component fill in
 * DataBindingUtil's default component and call the deprecated overloads, so all paths share one
 * route per case.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

/**
 * Binding for the activity_info layout, the unit's details. snackBar and toolbar are bindings of
 * included layouts; the led* views are tinted with the status colours.
 */
public abstract class ActivityInfoBinding extends ViewDataBinding {
  @NonNull
  public final Button btnChangePassword;

  @NonNull
  public final Button btnDisconnect;

  @NonNull
  public final ImageView ledCommsStatus;

  @NonNull
  public final ImageView ledDC;

  @NonNull
  public final ImageView ledNw;

  @NonNull
  public final ImageView ledSDCard;

  @NonNull
  public final SnackbarBinding snackBar;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  @NonNull
  public final TextView tvCommsData;

  @NonNull
  public final TextView tvCommsStatus;

  @NonNull
  public final TextView tvCopyRight;

  @NonNull
  public final TextView tvDNONameData;

  @NonNull
  public final TextView tvICDVersionData;

  @NonNull
  public final TextView tvIpAddressData;

  @NonNull
  public final TextView tvLatitudeData;

  @NonNull
  public final TextView tvLongitudeData;

  @NonNull
  public final TextView tvProviderName;

  @NonNull
  public final TextView tvProviderNameData;

  @NonNull
  public final TextView tvSdCard;

  @NonNull
  public final TextView tvSIMOPData;

  @NonNull
  public final TextView tvSWIdentityData;

  @NonNull
  public final TextView tvSwRevisionData;

  @NonNull
  public final TextView tvVersion;

  /**
   * Only subclasses call this, passing the views in field order. _localFieldCount is the number of
   * observed fields, which ActivityInfoBindingImpl passes as 0. Each field is assigned exactly
   * once, so these view references stay fixed for the life of the binding.
   */
  protected ActivityInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnChangePassword, Button btnDisconnect, ImageView ledCommsStatus, ImageView ledDC,
      ImageView ledNw, ImageView ledSDCard, SnackbarBinding snackBar, LayoutToolbarBinding toolbar,
      TextView tvCommsData, TextView tvCommsStatus, TextView tvCopyRight, TextView tvDNONameData,
      TextView tvICDVersionData, TextView tvIpAddressData, TextView tvLatitudeData,
      TextView tvLongitudeData, TextView tvProviderName, TextView tvProviderNameData,
      TextView tvSdCard, TextView tvSIMOPData, TextView tvSWIdentityData, TextView tvSwRevisionData,
      TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChangePassword = btnChangePassword;
    this.btnDisconnect = btnDisconnect;
    this.ledCommsStatus = ledCommsStatus;
    this.ledDC = ledDC;
    this.ledNw = ledNw;
    this.ledSDCard = ledSDCard;
    this.snackBar = snackBar;
    this.toolbar = toolbar;
    this.tvCommsData = tvCommsData;
    this.tvCommsStatus = tvCommsStatus;
    this.tvCopyRight = tvCopyRight;
    this.tvDNONameData = tvDNONameData;
    this.tvICDVersionData = tvICDVersionData;
    this.tvIpAddressData = tvIpAddressData;
    this.tvLatitudeData = tvLatitudeData;
    this.tvLongitudeData = tvLongitudeData;
    this.tvProviderName = tvProviderName;
    this.tvProviderNameData = tvProviderNameData;
    this.tvSdCard = tvSdCard;
    this.tvSIMOPData = tvSIMOPData;
    this.tvSWIdentityData = tvSWIdentityData;
    this.tvSwRevisionData = tvSwRevisionData;
    this.tvVersion = tvVersion;
  }

  /**
   * Inflates with the default component. When attachToRoot is false, root only supplies layout
   * params and the new view is not added to it.
   */
  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Gives ViewDataBinding the layout resource to inflate. Every overload that takes a parent ends
   * up here.
   */
  @NonNull
  @Deprecated
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityInfoBinding>inflateInternal(inflater, R.layout.activity_info, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, using the default component.
   */
  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and attachToRoot false. The new root view is left detached and gets no
   * layout params from a parent.
   */
  @NonNull
  @Deprecated
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityInfoBinding>inflateInternal(inflater, R.layout.activity_info, null, false, component);
  }

  /**
   * Binds a view that was already inflated from activity_info, using the default component.
   */
  public static ActivityInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The lookup is keyed by R.layout.activity_info, so view is expected to be the root of that
   * layout for the cast to hold.
   */
  @Deprecated
  public static ActivityInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityInfoBinding)bind(component, view, R.layout.activity_info);
  }
}
