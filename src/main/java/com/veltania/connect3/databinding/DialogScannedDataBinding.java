/*
 * Declares the data binding type for R.layout.dialog_scanned_data: ten TextView fields plus static
 * factories that inflate or bind that layout through ViewDataBinding. The class is abstract, and
 * the object the library builds for this layout id is cast to this type.
 * DialogScannedDataBindingImpl supplies the views through the protected constructor. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent() on to the deprecated ones, which
 * take the component as a plain Object.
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
 * The fields are final and set only by the constructor, so they refer to the same views for the
 * life of the binding.
 */
public abstract class DialogScannedDataBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvCustomerCode;

  @NonNull
  public final TextView tvHardwareStandard;

  @NonNull
  public final TextView tvProjectCode;

  @NonNull
  public final TextView tvSerialNumber;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleCustomerCode;

  @NonNull
  public final TextView tvTitleHardwareStandard;

  @NonNull
  public final TextView tvTitleProjectCode;

  @NonNull
  public final TextView tvTitleSerialNumber;

  /**
   * _localFieldCount is the number of observable fields this binding tracks. The only subclass
   * passes 0.
   */
  protected DialogScannedDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvClose, TextView tvCustomerCode, TextView tvHardwareStandard,
      TextView tvProjectCode, TextView tvSerialNumber, TextView tvTitle,
      TextView tvTitleCustomerCode, TextView tvTitleHardwareStandard, TextView tvTitleProjectCode,
      TextView tvTitleSerialNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvClose = tvClose;
    this.tvCustomerCode = tvCustomerCode;
    this.tvHardwareStandard = tvHardwareStandard;
    this.tvProjectCode = tvProjectCode;
    this.tvSerialNumber = tvSerialNumber;
    this.tvTitle = tvTitle;
    this.tvTitleCustomerCode = tvTitleCustomerCode;
    this.tvTitleHardwareStandard = tvTitleHardwareStandard;
    this.tvTitleProjectCode = tvTitleProjectCode;
    this.tvTitleSerialNumber = tvTitleSerialNumber;
  }

  /**
   * The default component is null when none was set through DataBindingUtil.setDefaultComponent,
   * and binding then proceeds without one.
   */
  @NonNull
  public static DialogScannedDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogScannedDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding registered for this layout id;
    // the explicit type argument only fixes the static return type.
    return ViewDataBinding.<DialogScannedDataBinding>inflateInternal(inflater, R.layout.dialog_scanned_data, root, attachToRoot, component);
  }

  @NonNull
  public static DialogScannedDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogScannedDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The component must be a DataBindingComponent or null, because that is the type the subclass
    // constructor takes.
    return ViewDataBinding.<DialogScannedDataBinding>inflateInternal(inflater, R.layout.dialog_scanned_data, null, false, component);
  }

  public static DialogScannedDataBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogScannedDataBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated dialog_scanned_data layout, for which
    // the library returns a subclass of this type.
    return (DialogScannedDataBinding)bind(component, view, R.layout.dialog_scanned_data);
  }
}
