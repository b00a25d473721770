/*
 * Binds the item_table_layout layout to typed fields: a ConstraintLayout root, a
 * HorizontalScrollView, a ScrollView and two TableLayouts. inflate creates the tree and calls
 * bind. bind finds the four children by id and throws, naming the first absent id.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemTableLayoutBinding implements ViewBinding {
  /**
   * Has no public field of its own; only getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalScrollView hsv;

  @NonNull
  public final ScrollView sv;

  @NonNull
  public final TableLayout tlData;

  @NonNull
  public final TableLayout tlHeader;

  private ItemTableLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalScrollView hsv, @NonNull ScrollView sv, @NonNull TableLayout tlData,
      @NonNull TableLayout tlHeader) {
    this.rootView = rootView;
    this.hsv = hsv;
    this.sv = sv;
    this.tlData = tlData;
    this.tlHeader = tlHeader;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the view its layout params without attaching it. When attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_table_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTableLayoutBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // For example, if sv and tlHeader are both missing, hsv is found and id stops at R.id.sv.
    // tlHeader is never checked, and the message names sv only.
    missingId: {
      id = R.id.hsv;
      HorizontalScrollView hsv = ViewBindings.findChildViewById(rootView, id);
      if (hsv == null) {
        break missingId;
      }

      id = R.id.sv;
      ScrollView sv = ViewBindings.findChildViewById(rootView, id);
      if (sv == null) {
        break missingId;
      }

      id = R.id.tlData;
      TableLayout tlData = ViewBindings.findChildViewById(rootView, id);
      if (tlData == null) {
        break missingId;
      }

      id = R.id.tlHeader;
      TableLayout tlHeader = ViewBindings.findChildViewById(rootView, id);
      if (tlHeader == null) {
        break missingId;
      }

      // rootView is cast only here, so a root of another class passes all four lookups and then
      // throws ClassCastException.
      return new ItemTableLayoutBinding((ConstraintLayout) rootView, hsv, sv, tlData, tlHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
