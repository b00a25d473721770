/*
 * Declares the views of the activity_selection layout: the Wi-Fi list, its pull-to-refresh wrapper
 * and the bindings of three included layouts. inflate and bind defer to ViewDataBinding for
 * R.layout.activity_selection. The overloads without a component use DataBindingUtil's default
 * component and call the deprecated ones, so each path has one place that names the layout.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltania.connect3.R;

/**
 * Binding for the activity_selection layout, the Wi-Fi list. emptyLayout, snackBar and toolbar
 * are bindings of included layouts.
 */
public abstract class ActivitySelectionBinding extends ViewDataBinding {
  @NonNull
  public final LayoutEmptyBinding emptyLayout;

  @NonNull
  public final RecyclerView rvWifiSelection;

  @NonNull
  public final SnackbarBinding snackBar;

  /**
   * Wraps rvWifiSelection in the layout; ActivityScannerBindingImpl is not involved, as
   * ActivitySelectionBindingImpl supplies this from slot 3.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  /**
   * Subclasses pass the resolved views in field order. The included bindings are already built or
   * null, and _localFieldCount is 0.
   */
  protected ActivitySelectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutEmptyBinding emptyLayout, RecyclerView rvWifiSelection, SnackbarBinding snackBar,
      SwipeRefreshLayout swipeRefresh, LayoutToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyLayout = emptyLayout;
    this.rvWifiSelection = rvWifiSelection;
    this.snackBar = snackBar;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  /**
   * Uses the default component. When attachToRoot is false, the parent only supplies layout
   * params.
   */
  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectionBinding>inflateInternal(inflater, R.layout.activity_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and does not attach, so the root gets no parent layout params.
   */
  @NonNull
  @Deprecated
  public static ActivitySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySelectionBinding>inflateInternal(inflater, R.layout.activity_selection, null, false, component);
  }

  /**
   * Binds an activity_selection root that was already inflated, using the default component.
   */
  public static ActivitySelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the view being the root of activity_selection, since that is the layout id
   * passed to the lookup.
   */
  @Deprecated
  public static ActivitySelectionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySelectionBinding)bind(component, view, R.layout.activity_selection);
  }
}
