/*
 * Binds the item_select layout, a ConstraintLayout root holding two TextViews, to typed fields.
 * inflate builds the view tree and hands it to bind. bind looks up each child by id in a fixed
 * order and fails at once, naming the first id it cannot find.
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

public final class ItemSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root layout itself, not a child; bind gets it by casting rootView.
   */
  @NonNull
  public final ConstraintLayout clItemSelect;

  @NonNull
  public final TextView tvRPTitle;

  @NonNull
  public final TextView tvTypeSelect;

  private ItemSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clItemSelect, @NonNull TextView tvRPTitle,
      @NonNull TextView tvTypeSelect) {
    this.rootView = rootView;
    this.clItemSelect = clItemSelect;
    this.tvRPTitle = tvRPTitle;
    this.tvTypeSelect = tvTypeSelect;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent's layout params apply. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Any break out of this block lands on the throw below; the return is the only normal exit.
    // For example, with tvRPTitle present but tvTypeSelect absent, id ends as R.id.tvTypeSelect
    // and the message names that id.
    missingId: {
      ConstraintLayout clItemSelect = (ConstraintLayout) rootView;

      id = R.id.tvRPTitle;
      TextView tvRPTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRPTitle == null) {
        break missingId;
      }

      id = R.id.tvTypeSelect;
      TextView tvTypeSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeSelect == null) {
        break missingId;
      }

      return new ItemSelectBinding((ConstraintLayout) rootView, clItemSelect, tvRPTitle,
          tvTypeSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
