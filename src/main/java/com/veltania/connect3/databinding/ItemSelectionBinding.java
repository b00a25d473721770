/*
 * Binds the item_selection layout, a ConstraintLayout root with a TextView and a plain View child,
 * to typed fields. Both inflate overloads finish in bind. bind resolves the children by id and
 * throws with the resource name of the first one missing.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself under its id name; the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout clRootItemSelectionWifi;

  @NonNull
  public final TextView tvWifiName;

  /**
   * Typed only as View, so callers get no widget-specific methods through this field.
   */
  @NonNull
  public final View view;

  private ItemSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRootItemSelectionWifi, @NonNull TextView tvWifiName,
      @NonNull View view) {
    this.rootView = rootView;
    this.clRootItemSelectionWifi = clRootItemSelectionWifi;
    this.tvWifiName = tvWifiName;
    this.view = view;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without the view being attached here. A true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.item_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectionBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Children are checked tvWifiName first, then view. If both are missing, only tvWifiName is
    // reported, because the first break skips the second lookup.
    missingId: {
      ConstraintLayout clRootItemSelectionWifi = (ConstraintLayout) rootView;

      id = R.id.tvWifiName;
      TextView tvWifiName = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiName == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new ItemSelectionBinding((ConstraintLayout) rootView, clRootItemSelectionWifi,
          tvWifiName, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
