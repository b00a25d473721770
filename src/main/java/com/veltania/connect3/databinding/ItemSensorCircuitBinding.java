/*
 * Binds the item_sensor_circuit layout to typed fields: the ConstraintLayout root, a nested
 * ConstraintLayout, two EditTexts, a LinearLayoutCompat and ten TextViews. inflate creates the
 * tree from the layout resource and passes its root to bind; bind also accepts views inflated
 * elsewhere. bind resolves every child by id in the order the fields are declared and never builds
 * a partial binding. The first id it cannot find ends the lookup and becomes the text of a
 * NullPointerException.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ItemSensorCircuitBinding implements ViewBinding {
  /**
   * Private; getRoot is its only access, and clSensorCircuit refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child layout found by id, distinct from the root; it is the first lookup in bind.
   */
  @NonNull
  public final ConstraintLayout clFuseRatingValue;

  /**
   * The root layout itself, not a child lookup; bind obtains it by casting rootView.
   */
  @NonNull
  public final ConstraintLayout clSensorCircuit;

  @NonNull
  public final EditText edtCircuitName;

  @NonNull
  public final EditText edtFuseRatingValue;

  @NonNull
  public final LinearLayoutCompat llFuseRating;

  @NonNull
  public final TextView tvCircuitNumber;

  @NonNull
  public final TextView tvEdtValueCounter;

  @NonNull
  public final TextView tvFuseRating;

  @NonNull
  public final TextView tvFuseRatingAmpere;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvPhase;

  @NonNull
  public final TextView tvTitleCircuitName;

  @NonNull
  public final TextView tvTitleCircuitNumber;

  @NonNull
  public final TextView tvTitleFuseRatingSize;

  @NonNull
  public final TextView tvTitlePhase;

  /**
   * Private, so instances come only from bind, which calls it only after every lookup returned
   * non-null.
   */
  private ItemSensorCircuitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFuseRatingValue, @NonNull ConstraintLayout clSensorCircuit,
      @NonNull EditText edtCircuitName, @NonNull EditText edtFuseRatingValue,
      @NonNull LinearLayoutCompat llFuseRating, @NonNull TextView tvCircuitNumber,
      @NonNull TextView tvEdtValueCounter, @NonNull TextView tvFuseRating,
      @NonNull TextView tvFuseRatingAmpere, @NonNull TextView tvIndex, @NonNull TextView tvPhase,
      @NonNull TextView tvTitleCircuitName, @NonNull TextView tvTitleCircuitNumber,
      @NonNull TextView tvTitleFuseRatingSize, @NonNull TextView tvTitlePhase) {
    this.rootView = rootView;
    this.clFuseRatingValue = clFuseRatingValue;
    this.clSensorCircuit = clSensorCircuit;
    this.edtCircuitName = edtCircuitName;
    this.edtFuseRatingValue = edtFuseRatingValue;
    this.llFuseRating = llFuseRating;
    this.tvCircuitNumber = tvCircuitNumber;
    this.tvEdtValueCounter = tvEdtValueCounter;
    this.tvFuseRating = tvFuseRating;
    this.tvFuseRatingAmpere = tvFuseRatingAmpere;
    this.tvIndex = tvIndex;
    this.tvPhase = tvPhase;
    this.tvTitleCircuitName = tvTitleCircuitName;
    this.tvTitleCircuitNumber = tvTitleCircuitNumber;
    this.tvTitleFuseRatingSize = tvTitleFuseRatingSize;
    this.tvTitlePhase = tvTitlePhase;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSensorCircuitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSensorCircuitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the view the parent's layout params without adding
    // it. A true attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_sensor_circuit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose root is a ConstraintLayout and whose descendants carry every listed
   * id. Otherwise a ClassCastException or NullPointerException follows.
   */
  @NonNull
  public static ItemSensorCircuitBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Each failed lookup breaks to the throw after this block, with id still holding the id just
    // searched. Lookups after the failing one are skipped, so at most one missing id is reported
    // per call.
    missingId: {
      id = R.id.clFuseRatingValue;
      // findChildViewById searches the root's descendants, so the root's own id never satisfies a
      // lookup here.
      ConstraintLayout clFuseRatingValue = ViewBindings.findChildViewById(rootView, id);
      if (clFuseRatingValue == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a missing clFuseRatingValue is reported before a
      // wrong root type is noticed.
      ConstraintLayout clSensorCircuit = (ConstraintLayout) rootView;

      id = R.id.edtCircuitName;
      EditText edtCircuitName = ViewBindings.findChildViewById(rootView, id);
      if (edtCircuitName == null) {
        break missingId;
      }

      id = R.id.edtFuseRatingValue;
      EditText edtFuseRatingValue = ViewBindings.findChildViewById(rootView, id);
      if (edtFuseRatingValue == null) {
        break missingId;
      }

      // If the layout holds a view of another class under this id, the assignment throws
      // ClassCastException instead of breaking to the missing-id message.
      id = R.id.llFuseRating;
      LinearLayoutCompat llFuseRating = ViewBindings.findChildViewById(rootView, id);
      if (llFuseRating == null) {
        break missingId;
      }

      id = R.id.tvCircuitNumber;
      TextView tvCircuitNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCircuitNumber == null) {
        break missingId;
      }

      id = R.id.tvEdtValueCounter;
      TextView tvEdtValueCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvEdtValueCounter == null) {
        break missingId;
      }

      id = R.id.tvFuseRating;
      TextView tvFuseRating = ViewBindings.findChildViewById(rootView, id);
      if (tvFuseRating == null) {
        break missingId;
      }

      id = R.id.tvFuseRatingAmpere;
      TextView tvFuseRatingAmpere = ViewBindings.findChildViewById(rootView, id);
      if (tvFuseRatingAmpere == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tvPhase;
      TextView tvPhase = ViewBindings.findChildViewById(rootView, id);
      if (tvPhase == null) {
        break missingId;
      }

      id = R.id.tvTitleCircuitName;
      TextView tvTitleCircuitName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCircuitName == null) {
        break missingId;
      }

      id = R.id.tvTitleCircuitNumber;
      TextView tvTitleCircuitNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCircuitNumber == null) {
        break missingId;
      }

      id = R.id.tvTitleFuseRatingSize;
      TextView tvTitleFuseRatingSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFuseRatingSize == null) {
        break missingId;
      }

      // Last lookup. For example, with only tvTitlePhase missing, all thirteen earlier lookups
      // succeed and the message still names only tvTitlePhase.
      id = R.id.tvTitlePhase;
      TextView tvTitlePhase = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePhase == null) {
        break missingId;
      }

      return new ItemSensorCircuitBinding((ConstraintLayout) rootView, clFuseRatingValue,
          clSensorCircuit, edtCircuitName, edtFuseRatingValue, llFuseRating, tvCircuitNumber,
          tvEdtValueCounter, tvFuseRating, tvFuseRatingAmpere, tvIndex, tvPhase, tvTitleCircuitName,
          tvTitleCircuitNumber, tvTitleFuseRatingSize, tvTitlePhase);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
