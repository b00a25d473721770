/*
 * Wraps the layout_login_before layout, a ConstraintLayout holding a button, a check box, a
 * password field and a text view. inflate builds the layout detached and passes its root to bind.
 * bind casts the root and then finds the four children by id. The first one missing stops the
 * search, and its resource name goes into a NullPointerException.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

/**
 * Binding for layout_login_before, the password step of the login screen; the root is
 * clRootAuthenticate.
 */
public final class LayoutLoginBeforeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAuth;

  @NonNull
  public final CheckBox cbRem;

  /**
   * Refers to the same view as rootView, so both name the root.
   */
  @NonNull
  public final ConstraintLayout clRootAuthenticate;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final TextView tvVersionBefore;

  private LayoutLoginBeforeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAuth,
      @NonNull CheckBox cbRem, @NonNull ConstraintLayout clRootAuthenticate,
      @NonNull EditText edtPassword, @NonNull TextView tvVersionBefore) {
    this.rootView = rootView;
    this.btnAuth = btnAuth;
    this.cbRem = cbRem;
    this.clRootAuthenticate = clRootAuthenticate;
    this.edtPassword = edtPassword;
    this.tvVersionBefore = tvVersionBefore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginBeforeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginBeforeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so bind receives this layout's root and not parent. When
    // attachToParent is true the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_login_before, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginBeforeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast, not found by id, since the root is the view itself; a root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout clRootAuthenticate = (ConstraintLayout) rootView;

      id = R.id.btnAuth;
      Button btnAuth = ViewBindings.findChildViewById(rootView, id);
      if (btnAuth == null) {
        break missingId;
      }

      id = R.id.cbRem;
      CheckBox cbRem = ViewBindings.findChildViewById(rootView, id);
      if (cbRem == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.tvVersionBefore;
      TextView tvVersionBefore = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionBefore == null) {
        break missingId;
      }

      return new LayoutLoginBeforeBinding((ConstraintLayout) rootView, btnAuth, cbRem,
          clRootAuthenticate, edtPassword, tvVersionBefore);
    }
    // For example, with btnAuth and cbRem present and edtPassword absent, id equals
    // R.id.edtPassword when the block breaks, so that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
