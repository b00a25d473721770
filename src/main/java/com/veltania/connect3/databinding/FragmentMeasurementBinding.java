/*
 * Holds typed references to the views of the fragment_measurement layout: a refresh button, a
 * status row, a temperature row and two table layouts. The inflate overloads build the tree from
 * R.layout.fragment_measurement, and the bind overloads wrap one that is already inflated. Both
 * routes go through ViewDataBinding, which returns the subclass that assigns these final fields
 * exactly once.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public abstract class FragmentMeasurementBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final ItemUnitTempBinding msgTemp;

  @NonNull
  public final ItemStatusTimeBinding msrST;

  /**
   * tlBusBar and tlFeeder are two holders of the same ItemTableLayoutBinding type, each bound to a
   * different included table.
   */
  @NonNull
  public final ItemTableLayoutBinding tlBusBar;

  @NonNull
  public final ItemTableLayoutBinding tlFeeder;

  /**
   * Only stores the views; the root view and local field count are handed to ViewDataBinding, and
   * the views are assigned by parameter position.
   */
  protected FragmentMeasurementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRefresh, ItemUnitTempBinding msgTemp, ItemStatusTimeBinding msrST,
      ItemTableLayoutBinding tlBusBar, ItemTableLayoutBinding tlFeeder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRefresh = btnRefresh;
    this.msgTemp = msgTemp;
    this.msrST = msrST;
    this.tlBusBar = tlBusBar;
    this.tlFeeder = tlFeeder;
  }

  @NonNull
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component; root only supplies layout parameters unless attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns its binding typed as this class.
    return ViewDataBinding.<FragmentMeasurementBinding>inflateInternal(inflater, R.layout.fragment_measurement, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned tree is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeasurementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMeasurementBinding>inflateInternal(inflater, R.layout.fragment_measurement, null, false, component);
  }

  public static FragmentMeasurementBinding bind(@NonNull View view) {
    // Wraps a view already inflated from fragment_measurement, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMeasurementBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind resolves the subclass for this layout id, and the cast
    // narrows its result.
    return (FragmentMeasurementBinding)bind(component, view, R.layout.fragment_measurement);
  }
}
