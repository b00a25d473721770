/*
 * Declares the views bound from the fragment_web_view layout: a snackbar include, a swipe-refresh
 * container, a WebView and three image buttons. It also provides the static entry points that
 * create a binding for that layout. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_web_view, so the
 * concrete object returned comes from the data binding framework rather than from this abstract
 * class. Overloads without a component argument substitute DataBindingUtil.getDefaultComponent().
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltania.connect3.R;

public abstract class FragmentWebViewBinding extends ViewDataBinding {
  /**
   * snackBar is itself a binding for the included snackbar layout, not a plain View.
   */
  @NonNull
  public final SnackbarBinding snackBar;

  @NonNull
  public final SwipeRefreshLayout srlWebView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ImageView wvBack;

  @NonNull
  public final ImageView wvForward;

  @NonNull
  public final ImageView wvRefresh;

  /**
   * Stores views that a subclass has already located; _localFieldCount tells the base class how
   * many observable fields it must track.
   */
  protected FragmentWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SnackbarBinding snackBar, SwipeRefreshLayout srlWebView, WebView webView, ImageView wvBack,
      ImageView wvForward, ImageView wvRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.snackBar = snackBar;
    this.srlWebView = srlWebView;
    this.webView = webView;
    this.wvBack = wvBack;
    this.wvForward = wvForward;
    this.wvRefresh = wvRefresh;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The parent supplies layout parameters; the root is added to it only when attachToParent is
    // true.
    return ViewDataBinding.<FragmentWebViewBinding>inflateInternal(inflater, R.layout.fragment_web_view, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root is inflated detached and gets no layout
    // parameters from a parent.
    return ViewDataBinding.<FragmentWebViewBinding>inflateInternal(inflater, R.layout.fragment_web_view, null, false, component);
  }

  public static FragmentWebViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWebViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding, so the cast narrows it; view is expected to be the
    // root of a fragment_web_view layout.
    return (FragmentWebViewBinding)bind(component, view, R.layout.fragment_web_view);
  }
}
