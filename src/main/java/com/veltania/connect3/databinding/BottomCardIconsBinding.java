/*
 * Holds typed references to the views of R.layout.bottom_card_icons so callers can reach them
 * without their own findViewById calls. Each inflate overload creates the layout and hands its
 * root to bind, or a caller can pass an already inflated root to bind directly. bind looks up each
 * required child by id in a fixed order. The first one not found stops the lookup and raises a
 * NullPointerException naming that id. On success the private constructor stores each view in a
 * final field, and getRoot returns the root, which is also exposed as clRootBottomCardIcon.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

/**
 * Instances exist only through bind, because the constructor is private, and each field is set
 * once and never reassigned.
 */
public final class BottomCardIconsBinding implements ViewBinding {
  /**
   * The inflated root; bind casts it to ConstraintLayout, so a layout whose root is another view
   * type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout clRootBottomCardIcon;

  @NonNull
  public final ConstraintLayout clSecondBottomcardIcon;

  @NonNull
  public final CardView cvBottomcardIcon;

  /**
   * The image, linear layout, text and plain view fields come in five groups whose names share a
   * suffix: Advance, Advanceconfig, Basic, MCUConfig and SensorConfig. Each view in each group is
   * looked up on its own, and none of them is optional.
   */
  @NonNull
  public final ImageView ivAdvance;

  @NonNull
  public final ImageView ivAdvanceconfig;

  @NonNull
  public final ImageView ivBasic;

  @NonNull
  public final ImageView ivMCUConfig;

  @NonNull
  public final ImageView ivSensorConfig;

  @NonNull
  public final LinearLayout llAdvance;

  @NonNull
  public final LinearLayout llAdvanceconfig;

  @NonNull
  public final LinearLayout llBasic;

  @NonNull
  public final LinearLayout llMCUConfig;

  @NonNull
  public final LinearLayout llSensorConfig;

  @NonNull
  public final TextView tvAdvance;

  @NonNull
  public final TextView tvAdvanceconfig;

  @NonNull
  public final TextView tvBasic;

  @NonNull
  public final TextView tvMCUConfig;

  @NonNull
  public final TextView tvSensorConfig;

  @NonNull
  public final View viewAdvance;

  @NonNull
  public final View viewAdvanceconfig;

  @NonNull
  public final View viewBasic;

  @NonNull
  public final View viewMCUConfig;

  @NonNull
  public final View viewSensorConfig;

  private BottomCardIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRootBottomCardIcon,
      @NonNull ConstraintLayout clSecondBottomcardIcon, @NonNull CardView cvBottomcardIcon,
      @NonNull ImageView ivAdvance, @NonNull ImageView ivAdvanceconfig, @NonNull ImageView ivBasic,
      @NonNull ImageView ivMCUConfig, @NonNull ImageView ivSensorConfig,
      @NonNull LinearLayout llAdvance, @NonNull LinearLayout llAdvanceconfig,
      @NonNull LinearLayout llBasic, @NonNull LinearLayout llMCUConfig,
      @NonNull LinearLayout llSensorConfig, @NonNull TextView tvAdvance,
      @NonNull TextView tvAdvanceconfig, @NonNull TextView tvBasic, @NonNull TextView tvMCUConfig,
      @NonNull TextView tvSensorConfig, @NonNull View viewAdvance, @NonNull View viewAdvanceconfig,
      @NonNull View viewBasic, @NonNull View viewMCUConfig, @NonNull View viewSensorConfig) {
    this.rootView = rootView;
    this.clRootBottomCardIcon = clRootBottomCardIcon;
    this.clSecondBottomcardIcon = clSecondBottomcardIcon;
    this.cvBottomcardIcon = cvBottomcardIcon;
    this.ivAdvance = ivAdvance;
    this.ivAdvanceconfig = ivAdvanceconfig;
    this.ivBasic = ivBasic;
    this.ivMCUConfig = ivMCUConfig;
    this.ivSensorConfig = ivSensorConfig;
    this.llAdvance = llAdvance;
    this.llAdvanceconfig = llAdvanceconfig;
    this.llBasic = llBasic;
    this.llMCUConfig = llMCUConfig;
    this.llSensorConfig = llSensorConfig;
    this.tvAdvance = tvAdvance;
    this.tvAdvanceconfig = tvAdvanceconfig;
    this.tvBasic = tvBasic;
    this.tvMCUConfig = tvMCUConfig;
    this.tvSensorConfig = tvSensorConfig;
    this.viewAdvance = viewAdvance;
    this.viewAdvanceconfig = viewAdvanceconfig;
    this.viewBasic = viewBasic;
    this.viewMCUConfig = viewMCUConfig;
    this.viewSensorConfig = viewSensorConfig;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always the ConstraintLayout that was given to bind.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static BottomCardIconsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomCardIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root;
    // attachToRoot is false here because the attach, when asked for, happens below.
    View root = inflater.inflate(R.layout.bottom_card_icons, parent, false);
    // attachToParent true needs a non-null parent, since with null the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Freshly inflated views go through the same per-id checks as a root handed to bind by a
    // caller.
    return bind(root);
  }

  @NonNull
  public static BottomCardIconsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the view that was
    // missing.
    int id;
    // Every break missingId skips the return and falls through to the throw after this block.
    // Lookups stop at the first missing view, so only that id is reported even when several are
    // absent.
    missingId: {
      // The root itself is not looked up by id; it is only cast.
      ConstraintLayout clRootBottomCardIcon = (ConstraintLayout) rootView;

      id = R.id.clSecondBottomcardIcon;
      // findChildViewById searches below rootView, and each check in this block tests for the null
      // it yields when the id is absent.
      ConstraintLayout clSecondBottomcardIcon = ViewBindings.findChildViewById(rootView, id);
      if (clSecondBottomcardIcon == null) {
        break missingId;
      }

      id = R.id.cvBottomcardIcon;
      CardView cvBottomcardIcon = ViewBindings.findChildViewById(rootView, id);
      if (cvBottomcardIcon == null) {
        break missingId;
      }

      id = R.id.ivAdvance;
      ImageView ivAdvance = ViewBindings.findChildViewById(rootView, id);
      if (ivAdvance == null) {
        break missingId;
      }

      id = R.id.ivAdvanceconfig;
      ImageView ivAdvanceconfig = ViewBindings.findChildViewById(rootView, id);
      if (ivAdvanceconfig == null) {
        break missingId;
      }

      id = R.id.ivBasic;
      ImageView ivBasic = ViewBindings.findChildViewById(rootView, id);
      if (ivBasic == null) {
        break missingId;
      }

      id = R.id.ivMCUConfig;
      ImageView ivMCUConfig = ViewBindings.findChildViewById(rootView, id);
      if (ivMCUConfig == null) {
        break missingId;
      }

      id = R.id.ivSensorConfig;
      ImageView ivSensorConfig = ViewBindings.findChildViewById(rootView, id);
      if (ivSensorConfig == null) {
        break missingId;
      }

      id = R.id.llAdvance;
      LinearLayout llAdvance = ViewBindings.findChildViewById(rootView, id);
      if (llAdvance == null) {
        break missingId;
      }

      id = R.id.llAdvanceconfig;
      LinearLayout llAdvanceconfig = ViewBindings.findChildViewById(rootView, id);
      if (llAdvanceconfig == null) {
        break missingId;
      }

      id = R.id.llBasic;
      LinearLayout llBasic = ViewBindings.findChildViewById(rootView, id);
      if (llBasic == null) {
        break missingId;
      }

      id = R.id.llMCUConfig;
      LinearLayout llMCUConfig = ViewBindings.findChildViewById(rootView, id);
      if (llMCUConfig == null) {
        break missingId;
      }

      id = R.id.llSensorConfig;
      LinearLayout llSensorConfig = ViewBindings.findChildViewById(rootView, id);
      if (llSensorConfig == null) {
        break missingId;
      }

      id = R.id.tvAdvance;
      TextView tvAdvance = ViewBindings.findChildViewById(rootView, id);
      if (tvAdvance == null) {
        break missingId;
      }

      id = R.id.tvAdvanceconfig;
      TextView tvAdvanceconfig = ViewBindings.findChildViewById(rootView, id);
      if (tvAdvanceconfig == null) {
        break missingId;
      }

      id = R.id.tvBasic;
      TextView tvBasic = ViewBindings.findChildViewById(rootView, id);
      if (tvBasic == null) {
        break missingId;
      }

      id = R.id.tvMCUConfig;
      TextView tvMCUConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvMCUConfig == null) {
        break missingId;
      }

      id = R.id.tvSensorConfig;
      TextView tvSensorConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorConfig == null) {
        break missingId;
      }

      // The plain View fields keep the base type, so a view of any widget class with these ids
      // passes the lookup.
      id = R.id.viewAdvance;
      View viewAdvance = ViewBindings.findChildViewById(rootView, id);
      if (viewAdvance == null) {
        break missingId;
      }

      id = R.id.viewAdvanceconfig;
      View viewAdvanceconfig = ViewBindings.findChildViewById(rootView, id);
      if (viewAdvanceconfig == null) {
        break missingId;
      }

      id = R.id.viewBasic;
      View viewBasic = ViewBindings.findChildViewById(rootView, id);
      if (viewBasic == null) {
        break missingId;
      }

      id = R.id.viewMCUConfig;
      View viewMCUConfig = ViewBindings.findChildViewById(rootView, id);
      if (viewMCUConfig == null) {
        break missingId;
      }

      id = R.id.viewSensorConfig;
      View viewSensorConfig = ViewBindings.findChildViewById(rootView, id);
      if (viewSensorConfig == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded; the root is cast again and passed both as
      // rootView and as clRootBottomCardIcon.
      return new BottomCardIconsBinding((ConstraintLayout) rootView, clRootBottomCardIcon,
          clSecondBottomcardIcon, cvBottomcardIcon, ivAdvance, ivAdvanceconfig, ivBasic,
          ivMCUConfig, ivSensorConfig, llAdvance, llAdvanceconfig, llBasic, llMCUConfig,
          llSensorConfig, tvAdvance, tvAdvanceconfig, tvBasic, tvMCUConfig, tvSensorConfig,
          viewAdvance, viewAdvanceconfig, viewBasic, viewMCUConfig, viewSensorConfig);
    }
    // The message gives the full resource name, for example "Missing required view with ID:
    // com.veltania.connect3:id/tvBasic".
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing in this class catches the exception, so a layout lacking any of these ids fails at
    // the bind call itself rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
