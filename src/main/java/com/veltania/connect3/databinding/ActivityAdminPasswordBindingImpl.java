/*
 * Concrete binding for the admin password screen. It locates the layout's views once, passes them
 * to the parent class, and keeps a dirty flag that drives the rebind cycle. The static table gives
 * each view id a slot in the array that mapBindings fills, and slot 0 holds the root
 * ConstraintLayout. This binding stores no variables and observes no fields, so a rebind does
 * nothing but clear the flag.
 */
package com.veltania.connect3.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class ActivityAdminPasswordBindingImpl extends ActivityAdminPasswordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.snackBar, 2);
        sViewsWithIds.put(R.id.tvAdminPassword, 3);
        sViewsWithIds.put(R.id.tilAdminPassword, 4);
        sViewsWithIds.put(R.id.edtAdminPassword, 5);
        sViewsWithIds.put(R.id.btnSubmit, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityAdminPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 is the root slot plus the six ids in sViewsWithIds, so a new view needs a
        // new entry there and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityAdminPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent constructor's order, not slot order, so btnSubmit comes
        // from slot 6 and edtAdminPassword from slot 5. Slots 1 and 2 hold the roots of included
        // layouts, which are wrapped in their own bindings, or left null when absent.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (bindings[2] != null) ? com.veltania.connect3.databinding.SnackbarBinding.bind((android.view.View) bindings[2]) : null
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (bindings[1] != null) ? com.veltania.connect3.databinding.LayoutToolbarBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then links this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so the first executeBindings pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The flag is written under the lock and rebinding is requested only after the lock is
        // released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Nothing is stored; every id and value is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to apply, clearing the flag is all that is left, and
            // hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
