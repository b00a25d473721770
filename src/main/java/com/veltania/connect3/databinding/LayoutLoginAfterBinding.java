/*
 * Wraps the layout_login_after layout: two buttons, three image views, two text views and a
 * LinearLayout, all under a ConstraintLayout root. inflate builds the layout detached and hands
 * the root to bind. bind looks up each child by id in a fixed order and stops at the first one
 * absent. That id becomes a resource name in a NullPointerException, so either every field is
 * filled or no binding exists.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

/**
 * Binding for layout_login_after, the Wi-Fi step of the login screen; the root is clLogin.
 */
public final class LayoutLoginAfterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnDataCenter;

  /**
   * The same object as the root, kept as a named field beside getRoot.
   */
  @NonNull
  public final ConstraintLayout clLogin;

  /**
   * Typed as LinearLayout, not ConstraintLayout, even though its name starts with cl.
   */
  @NonNull
  public final LinearLayout clSelect;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivDropDown;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final TextView tvVersionAfter;

  @NonNull
  public final TextView tvWifiHint;

  private LayoutLoginAfterBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnConnect,
      @NonNull Button btnDataCenter, @NonNull ConstraintLayout clLogin,
      @NonNull LinearLayout clSelect, @NonNull ImageView ivCamera, @NonNull ImageView ivDropDown,
      @NonNull ImageView ivRefresh, @NonNull TextView tvVersionAfter,
      @NonNull TextView tvWifiHint) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnDataCenter = btnDataCenter;
    this.clLogin = clLogin;
    this.clSelect = clSelect;
    this.ivCamera = ivCamera;
    this.ivDropDown = ivDropDown;
    this.ivRefresh = ivRefresh;
    this.tvVersionAfter = tvVersionAfter;
    this.tvWifiHint = tvWifiHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginAfterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginAfterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so the returned view is this layout's root. When attachToParent
    // is true, addView is then called on parent, which must not be null.
    View root = inflater.inflate(R.layout.layout_login_after, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginAfterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is the ConstraintLayout itself. findChildViewById searches only the root's
      // children, so the root is cast instead of looked up, and any other root type throws
      // ClassCastException.
      ConstraintLayout clLogin = (ConstraintLayout) rootView;

      // Lookups run in field order. Each one assigns id first, so a break leaves the failing id
      // behind.
      id = R.id.btnConnect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDataCenter;
      Button btnDataCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnDataCenter == null) {
        break missingId;
      }

      id = R.id.clSelect;
      LinearLayout clSelect = ViewBindings.findChildViewById(rootView, id);
      if (clSelect == null) {
        break missingId;
      }

      id = R.id.ivCamera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.ivDropDown;
      ImageView ivDropDown = ViewBindings.findChildViewById(rootView, id);
      if (ivDropDown == null) {
        break missingId;
      }

      id = R.id.ivRefresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.tvVersionAfter;
      TextView tvVersionAfter = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionAfter == null) {
        break missingId;
      }

      id = R.id.tvWifiHint;
      TextView tvWifiHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiHint == null) {
        break missingId;
      }

      return new LayoutLoginAfterBinding((ConstraintLayout) rootView, btnConnect, btnDataCenter,
          clLogin, clSelect, ivCamera, ivDropDown, ivRefresh, tvVersionAfter, tvWifiHint);
    }
    // For example, if btnConnect and btnDataCenter are found but clSelect is not, id is
    // R.id.clSelect and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
