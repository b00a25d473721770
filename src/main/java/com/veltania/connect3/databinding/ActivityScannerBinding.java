/*
 * Exposes the scanner layout's container and snackbar as public final fields. It obtains them
 * through inflate or bind, both handled by ViewDataBinding for R.layout.activity_scanner. The
 * overloads without a component pass DataBindingUtil's default component through to the deprecated
 * ones.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

/**
 * Binding for the activity_scanner layout. llQrCode holds the scanner view the activity adds.
 */
public abstract class ActivityScannerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llQrCode;

  /**
   * Binding of the included snackbar layout. ActivityScannerBindingImpl passes null when its slot
   * is empty.
   */
  @NonNull
  public final SnackbarBinding snackBar;

  /**
   * Only subclasses call this, with both views already resolved and _localFieldCount set to 0.
   */
  protected ActivityScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llQrCode, SnackbarBinding snackBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llQrCode = llQrCode;
    this.snackBar = snackBar;
  }

  /**
   * Inflates with the default component. When attachToRoot is false, root lends layout params
   * without adopting the view.
   */
  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityScannerBinding>inflateInternal(inflater, R.layout.activity_scanner, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attach.
   */
  @NonNull
  @Deprecated
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityScannerBinding>inflateInternal(inflater, R.layout.activity_scanner, null, false, component);
  }

  /**
   * Binds an existing activity_scanner root using the default component.
   */
  public static ActivityScannerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result is cast to ActivityScannerBinding, which holds only when the layout looked up is
   * activity_scanner.
   */
  @Deprecated
  public static ActivityScannerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityScannerBinding)bind(component, view, R.layout.activity_scanner);
  }
}
