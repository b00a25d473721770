/*
 * Binds the item_feeder layout: a ConstraintLayout root with a nested ConstraintLayout, two
 * EditTexts and ten TextViews, all exposed as public fields. clFeederLayout is the root itself,
 * while the other thirteen views are found by id in a fixed sequence. inflate creates the view
 * tree and passes it to bind. bind either returns a fully populated binding or throws a
 * NullPointerException naming the first id it could not find, so a partly filled binding is never
 * built.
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

public final class ItemFeederBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same instance is also exposed as clFeederLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFeederLayout;

  /**
   * Unlike clFeederLayout, this is a separate ConstraintLayout that is found under the root.
   */
  @NonNull
  public final ConstraintLayout clFuseRating;

  @NonNull
  public final EditText edtFeederValue;

  @NonNull
  public final EditText edtFuseRatingValue;

  @NonNull
  public final TextView tvChannelType;

  @NonNull
  public final TextView tvEdtValueCounter;

  @NonNull
  public final TextView tvFeeder;

  @NonNull
  public final TextView tvFuse;

  @NonNull
  public final TextView tvFuseRating;

  @NonNull
  public final TextView tvFuseRatingAmpere;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvSType;

  @NonNull
  public final TextView tvSenorType;

  @NonNull
  public final TextView tvType;

  /**
   * Only bind calls this, after every lookup has succeeded, so each field is set once and is
   * non-null.
   */
  private ItemFeederBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFeederLayout, @NonNull ConstraintLayout clFuseRating,
      @NonNull EditText edtFeederValue, @NonNull EditText edtFuseRatingValue,
      @NonNull TextView tvChannelType, @NonNull TextView tvEdtValueCounter,
      @NonNull TextView tvFeeder, @NonNull TextView tvFuse, @NonNull TextView tvFuseRating,
      @NonNull TextView tvFuseRatingAmpere, @NonNull TextView tvIndex, @NonNull TextView tvSType,
      @NonNull TextView tvSenorType, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.clFeederLayout = clFeederLayout;
    this.clFuseRating = clFuseRating;
    this.edtFeederValue = edtFeederValue;
    this.edtFuseRatingValue = edtFuseRatingValue;
    this.tvChannelType = tvChannelType;
    this.tvEdtValueCounter = tvEdtValueCounter;
    this.tvFeeder = tvFeeder;
    this.tvFuse = tvFuse;
    this.tvFuseRating = tvFuseRating;
    this.tvFuseRatingAmpere = tvFuseRatingAmpere;
    this.tvIndex = tvIndex;
    this.tvSType = tvSType;
    this.tvSenorType = tvSenorType;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeederBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeederBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView lets parent supply layout
    // parameters while bind still receives the item root; with attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.item_feeder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeederBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The root cast comes before every lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any id is checked.
      ConstraintLayout clFeederLayout = (ConstraintLayout) rootView;

      // Each step first stores the id, then looks it up, so when a lookup returns null the break
      // leaves id pointing at the view that was missing.
      id = R.id.clFuseRating;
      ConstraintLayout clFuseRating = ViewBindings.findChildViewById(rootView, id);
      if (clFuseRating == null) {
        break missingId;
      }

      id = R.id.edtFeederValue;
      EditText edtFeederValue = ViewBindings.findChildViewById(rootView, id);
      if (edtFeederValue == null) {
        break missingId;
      }

      id = R.id.edtFuseRatingValue;
      EditText edtFuseRatingValue = ViewBindings.findChildViewById(rootView, id);
      if (edtFuseRatingValue == null) {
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

      id = R.id.tvFuse;
      TextView tvFuse = ViewBindings.findChildViewById(rootView, id);
      if (tvFuse == null) {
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

      id = R.id.tvSType;
      TextView tvSType = ViewBindings.findChildViewById(rootView, id);
      if (tvSType == null) {
        break missingId;
      }

      id = R.id.tvSenorType;
      TextView tvSenorType = ViewBindings.findChildViewById(rootView, id);
      if (tvSenorType == null) {
        break missingId;
      }

      // tvType is the last lookup; reaching the return means all thirteen searched views were
      // found.
      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      return new ItemFeederBinding((ConstraintLayout) rootView, clFeederLayout, clFuseRating,
          edtFeederValue, edtFuseRatingValue, tvChannelType, tvEdtValueCounter, tvFeeder, tvFuse,
          tvFuseRating, tvFuseRatingAmpere, tvIndex, tvSType, tvSenorType, tvType);
    }
    // Example: if tvFuse is missing, the lookups for clFuseRating through tvFeeder succeed. The
    // tvFuse check then breaks out with id equal to R.id.tvFuse, and the message ends with that
    // id's resource name. Later views such as tvIndex are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
