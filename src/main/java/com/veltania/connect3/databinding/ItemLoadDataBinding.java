/*
 * Binds the item_load_data layout: a ConstraintLayout root with a Button, an ImageView, a
 * FrameLayout and a Space. bind works through the ids inside a labelled block, taking
 * clRootConfiguration as the root itself between the btnSend and ivReload lookups. The first view
 * not found ends the block, and its resource name is put into a NullPointerException. Otherwise
 * all five fields are filled and the binding is returned.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemLoadDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSend;

  /**
   * Holds the same instance as rootView.
   */
  @NonNull
  public final ConstraintLayout clRootConfiguration;

  @NonNull
  public final ImageView ivReload;

  @NonNull
  public final FrameLayout reload;

  @NonNull
  public final Space space;

  private ItemLoadDataBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSend,
      @NonNull ConstraintLayout clRootConfiguration, @NonNull ImageView ivReload,
      @NonNull FrameLayout reload, @NonNull Space space) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.clRootConfiguration = clRootConfiguration;
    this.ivReload = ivReload;
    this.reload = reload;
    this.space = space;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoadDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the call returns the item root rather than parent; parent then
    // only supplies layout parameters until addView runs.
    View root = inflater.inflate(R.layout.item_load_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadDataBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // btnSend is looked up before the root is cast, so a missing btnSend is reported even when
      // the root is not a ConstraintLayout.
      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and it runs only
      // after btnSend has been found.
      ConstraintLayout clRootConfiguration = (ConstraintLayout) rootView;

      id = R.id.ivReload;
      ImageView ivReload = ViewBindings.findChildViewById(rootView, id);
      if (ivReload == null) {
        break missingId;
      }

      id = R.id.reload;
      FrameLayout reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      return new ItemLoadDataBinding((ConstraintLayout) rootView, btnSend, clRootConfiguration,
          ivReload, reload, space);
    }
    // Example: if only space is absent, btnSend, ivReload and reload are found, and id is
    // R.id.space when the break lands here, so the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
