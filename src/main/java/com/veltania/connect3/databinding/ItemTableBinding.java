/*
 * Binds the item_table layout, whose root is a TableView from the tableview library. tableView and
 * the root are the same object, and bind only checks for null and casts.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evrencoskun.tableview.TableView;
import com.veltania.connect3.R;

public final class ItemTableBinding implements ViewBinding {
  @NonNull
  private final TableView rootView;

  @NonNull
  public final TableView tableView;

  private ItemTableBinding(@NonNull TableView rootView, @NonNull TableView tableView) {
    this.rootView = rootView;
    this.tableView = tableView;
  }

  @NonNull
  @Override
  public TableView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching applies the parent's layout params. A true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTableBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here, before any binding is built.
    TableView tableView = (TableView) rootView;

    return new ItemTableBinding((TableView) rootView, tableView);
  }
}
