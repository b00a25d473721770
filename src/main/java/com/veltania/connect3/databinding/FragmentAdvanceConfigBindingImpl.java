/*
 * Concrete binding for fragment_advance_config. mapBindings gathers the layout's views into a
 * seven-slot array, and the constructor hands them to the superclass, wrapping the included
 * layout's view in an ItemEditBinding. As in DialogScannedDataBindingImpl, one dirty flag drives
 * rebinding: invalidateAll sets it and requests a rebind, hasPendingBindings reports it, and
 * executeBindings clears it. There are no variables or observed fields to apply.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltania.connect3.R;

public class FragmentAdvanceConfigBindingImpl extends FragmentAdvanceConfigBinding   {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 6 come from view ids. Slots 0 and 1 are not listed here; the constructor
        // reads them as the ScrollView and a ConstraintLayout.
        sViewsWithIds.put(R.id.cmd, 2);
        sViewsWithIds.put(R.id.tvResp, 3);
        sViewsWithIds.put(R.id.tv_resp_greybox, 4);
        sViewsWithIds.put(R.id.btnSend, 5);
        sViewsWithIds.put(R.id.btnClear, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentAdvanceConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: slots 0 and 1 plus the five ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentAdvanceConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[5]
            , bindings[2] != null ? ItemEditBinding.bind((View) bindings[2]) : null
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // mboundView1 has no id entry and no public field; in this class it is used only to clear
        // its tag.
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // svMCUConfig is already set by the superclass from slot 0, so its tag is cleared through
        // the field.
        this.svMCUConfig.setTag(null);
        setRootTag(root);
        // Requests the first executeBindings pass with the flag set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag in use; this replaces the all-ones initial value.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind, and hasPendingBindings stays false until
            // invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
