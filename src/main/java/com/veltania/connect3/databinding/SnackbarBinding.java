/*
 * View binding for the snackbar layout, whose root view is itself the TextView, so getRoot and
 * snackBar return the same object. inflate never attaches during inflation; it adds the root with
 * addView only when asked and then hands it to bind, which casts it.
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

public final class SnackbarBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView snackBar;

    private SnackbarBinding(@NonNull TextView rootView, @NonNull TextView snackBar) {
        this.rootView = rootView;
        this.snackBar = snackBar;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SnackbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SnackbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The parent is used only for layout parameters, and addView below does the attaching.
        // With attachToParent true, a null parent therefore throws NullPointerException.
        View root = inflater.inflate(R.layout.snackbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SnackbarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a TextView fails here with ClassCastException.
        TextView snackBar = (TextView) rootView;

        return new SnackbarBinding((TextView) rootView, snackBar);
    }
}
