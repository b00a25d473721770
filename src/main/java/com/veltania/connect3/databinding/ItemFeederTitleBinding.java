/*
 * Binds the item_feeder_title layout: one EditText and five TextViews inside a ConstraintLayout
 * root. clFeederLayout is the root itself, and the other six views are looked up by id in
 * declaration order inside a labelled block. A missing view aborts the block, and bind throws a
 * NullPointerException carrying that id's resource name. Callers therefore get either a complete
 * binding or an exception.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemFeederTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; it is obtained by a cast, not by a search.
   */
  @NonNull
  public final ConstraintLayout clFeederLayout;

  @NonNull
  public final EditText edtFeederValue;

  @NonNull
  public final TextView tvChannelType;

  @NonNull
  public final TextView tvEdtValueCounter;

  @NonNull
  public final TextView tvFeeder;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvType;

  /**
   * Reached only through bind, once all six lookups have returned non-null views.
   */
  private ItemFeederTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFeederLayout, @NonNull EditText edtFeederValue,
      @NonNull TextView tvChannelType, @NonNull TextView tvEdtValueCounter,
      @NonNull TextView tvFeeder, @NonNull TextView tvIndex, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.clFeederLayout = clFeederLayout;
    this.edtFeederValue = edtFeederValue;
    this.tvChannelType = tvChannelType;
    this.tvEdtValueCounter = tvEdtValueCounter;
    this.tvFeeder = tvFeeder;
    this.tvIndex = tvIndex;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeederTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeederTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the item root; passing true would make it return
    // the parent instead, which is why the view is added to the parent separately.
    View root = inflater.inflate(R.layout.item_feeder_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeederTitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      ConstraintLayout clFeederLayout = (ConstraintLayout) rootView;

      // id is overwritten before each lookup so the failure path can report the exact view that
      // was missing.
      id = R.id.edtFeederValue;
      EditText edtFeederValue = ViewBindings.findChildViewById(rootView, id);
      if (edtFeederValue == null) {
        break missingId;
      }

      id = R.id.tvChannelType;
      TextView tvChannelType = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelType == null) {
        break missingId;
      }

      id = R.id.tvEdtValueCounter;
      TextView tvEdtValueCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvEdtValueCounter == null) {
        break missingId;
      }

      id = R.id.tvFeeder;
      TextView tvFeeder = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeder == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      return new ItemFeederTitleBinding((ConstraintLayout) rootView, clFeederLayout, edtFeederValue,
          tvChannelType, tvEdtValueCounter, tvFeeder, tvIndex, tvType);
    }
    // Example: a layout lacking tvIndex passes the first four checks and breaks with id set to
    // R.id.tvIndex, so the message names that id; tvType is then never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
