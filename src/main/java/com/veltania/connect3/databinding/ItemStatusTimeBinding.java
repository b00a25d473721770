/*
 * Binds the item_status_time layout to typed fields for three parallel sets of views named
 * CommsStatus, GSMSignal and Time. Each set has a ConstraintLayout, a CardView, an ImageView and a
 * TextView, and the GSMSignal and Time sets add a value TextView. inflate builds the tree and
 * passes it to bind. bind resolves all fourteen children by id and throws on the first one absent.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemStatusTimeBinding implements ViewBinding {
  /**
   * Unlike the other bindings with a root field, this root has no public field of its own; only
   * getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommsStatus;

  @NonNull
  public final ConstraintLayout clGSMSignal;

  @NonNull
  public final ConstraintLayout clTime;

  @NonNull
  public final CardView cvCommsStatus;

  @NonNull
  public final CardView cvGSMSignal;

  @NonNull
  public final CardView cvTime;

  @NonNull
  public final ImageView ivCommsStatus;

  @NonNull
  public final ImageView ivGSMSignal;

  @NonNull
  public final ImageView ivTime;

  @NonNull
  public final TextView tvCommsStatus;

  @NonNull
  public final TextView tvGSMSignal;

  /**
   * Only the GSMSignal and Time sets carry a value text; CommsStatus has none.
   */
  @NonNull
  public final TextView tvGSMSignalValue;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeValue;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private ItemStatusTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommsStatus, @NonNull ConstraintLayout clGSMSignal,
      @NonNull ConstraintLayout clTime, @NonNull CardView cvCommsStatus,
      @NonNull CardView cvGSMSignal, @NonNull CardView cvTime, @NonNull ImageView ivCommsStatus,
      @NonNull ImageView ivGSMSignal, @NonNull ImageView ivTime, @NonNull TextView tvCommsStatus,
      @NonNull TextView tvGSMSignal, @NonNull TextView tvGSMSignalValue, @NonNull TextView tvTime,
      @NonNull TextView tvTimeValue) {
    this.rootView = rootView;
    this.clCommsStatus = clCommsStatus;
    this.clGSMSignal = clGSMSignal;
    this.clTime = clTime;
    this.cvCommsStatus = cvCommsStatus;
    this.cvGSMSignal = cvGSMSignal;
    this.cvTime = cvTime;
    this.ivCommsStatus = ivCommsStatus;
    this.ivGSMSignal = ivGSMSignal;
    this.ivTime = ivTime;
    this.tvCommsStatus = tvCommsStatus;
    this.tvGSMSignal = tvGSMSignal;
    this.tvGSMSignalValue = tvGSMSignalValue;
    this.tvTime = tvTime;
    this.tvTimeValue = tvTimeValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatusTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStatusTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but no attach lets the parent's layout params apply. If attachToParent
    // is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_status_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose root is a ConstraintLayout and whose descendants carry all fourteen
   * ids. The root cast happens only at the return, after all lookups.
   */
  @NonNull
  public static ItemStatusTimeBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // A break jumps past the return to the throw. For example, if cvGSMSignal is missing, the
    // first four lookups succeed and id is left as R.id.cvGSMSignal. The remaining nine lookups
    // never run.
    missingId: {
      id = R.id.clCommsStatus;
      // findChildViewById searches below the root, so the root's own id cannot satisfy any of
      // these lookups.
      ConstraintLayout clCommsStatus = ViewBindings.findChildViewById(rootView, id);
      if (clCommsStatus == null) {
        break missingId;
      }

      id = R.id.clGSMSignal;
      ConstraintLayout clGSMSignal = ViewBindings.findChildViewById(rootView, id);
      if (clGSMSignal == null) {
        break missingId;
      }

      id = R.id.clTime;
      ConstraintLayout clTime = ViewBindings.findChildViewById(rootView, id);
      if (clTime == null) {
        break missingId;
      }

      id = R.id.cvCommsStatus;
      CardView cvCommsStatus = ViewBindings.findChildViewById(rootView, id);
      if (cvCommsStatus == null) {
        break missingId;
      }

      id = R.id.cvGSMSignal;
      CardView cvGSMSignal = ViewBindings.findChildViewById(rootView, id);
      if (cvGSMSignal == null) {
        break missingId;
      }

      id = R.id.cvTime;
      CardView cvTime = ViewBindings.findChildViewById(rootView, id);
      if (cvTime == null) {
        break missingId;
      }

      id = R.id.ivCommsStatus;
      ImageView ivCommsStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivCommsStatus == null) {
        break missingId;
      }

      id = R.id.ivGSMSignal;
      ImageView ivGSMSignal = ViewBindings.findChildViewById(rootView, id);
      if (ivGSMSignal == null) {
        break missingId;
      }

      id = R.id.ivTime;
      ImageView ivTime = ViewBindings.findChildViewById(rootView, id);
      if (ivTime == null) {
        break missingId;
      }

      id = R.id.tvCommsStatus;
      TextView tvCommsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCommsStatus == null) {
        break missingId;
      }

      id = R.id.tvGSMSignal;
      TextView tvGSMSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvGSMSignal == null) {
        break missingId;
      }

      id = R.id.tvGSMSignalValue;
      TextView tvGSMSignalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGSMSignalValue == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTimeValue;
      TextView tvTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeValue == null) {
        break missingId;
      }

      // The root cast is last, so a layout with all ids but a different root class fails with
      // ClassCastException rather than the missing-id message.
      return new ItemStatusTimeBinding((ConstraintLayout) rootView, clCommsStatus, clGSMSignal,
          clTime, cvCommsStatus, cvGSMSignal, cvTime, ivCommsStatus, ivGSMSignal, ivTime,
          tvCommsStatus, tvGSMSignal, tvGSMSignalValue, tvTime, tvTimeValue);
    }
    // Converts the int id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
