/*
 * Wraps the item_unit_temp layout by inflating it, or taking a root already inflated, and finding
 * its two text views by id. bind checks each child in turn and stops at the first one missing. It
 * then reports that id by resource name in a NullPointerException, so a binding is built only when
 * every view is present.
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

/**
 * Binding for item_unit_temp. clRootUnitTemp is the root layout itself, not a child.
 */
public final class ItemUnitTempBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clRootUnitTemp;

  @NonNull
  public final TextView tvTemp;

  @NonNull
  public final TextView tvUnitTemp;

  private ItemUnitTempBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRootUnitTemp, @NonNull TextView tvTemp,
      @NonNull TextView tvUnitTemp) {
    this.rootView = rootView;
    this.clRootUnitTemp = clRootUnitTemp;
    this.tvTemp = tvTemp;
    this.tvUnitTemp = tvUnitTemp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUnitTempBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUnitTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout parameters but never attaches here, so the inflater returns the
    // item root rather than the parent. Attaching is done by addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_unit_temp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUnitTempBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is itself the ConstraintLayout, so it is cast rather than searched for; a root of
      // any other type throws ClassCastException.
      ConstraintLayout clRootUnitTemp = (ConstraintLayout) rootView;

      id = R.id.tvTemp;
      TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvTemp == null) {
        break missingId;
      }

      id = R.id.tvUnitTemp;
      TextView tvUnitTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitTemp == null) {
        break missingId;
      }

      return new ItemUnitTempBinding((ConstraintLayout) rootView, clRootUnitTemp, tvTemp,
          tvUnitTemp);
    }
    // id still holds the last id tried. If tvTemp was found but tvUnitTemp was not, the message
    // names tvUnitTemp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
