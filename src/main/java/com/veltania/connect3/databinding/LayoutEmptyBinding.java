/*
 * Wraps the layout_empty layout, whose root is a single TextView: inflate builds it, and bind
 * wraps a view already inflated from it.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.veltania.connect3.R;

/**
 * Binding for layout_empty, whose root is itself the TextView emptyView.
 */
public final class LayoutEmptyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView emptyView;

  private LayoutEmptyBinding(@NonNull TextView rootView, @NonNull TextView emptyView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the result is the TextView itself rather than parent.
    // Attaching happens through addView, which needs parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and emptyView end up as the same object; a root that is not a TextView throws
    // ClassCastException.
    TextView emptyView = (TextView) rootView;

    return new LayoutEmptyBinding((TextView) rootView, emptyView);
  }
}
