/*
 * Fills FragmentMeasurementBinding's fields from an inflated fragment_measurement tree and tracks
 * one dirty flag. The public constructor maps the tree into seven slots, and the private one reads
 * them by fixed index, wrapping included rows in their holders. With no variables or observed
 * fields, a rebind only clears the flag, and invalidateAll schedules the first pass at the end of
 * construction.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class FragmentMeasurementBindingImpl extends FragmentMeasurementBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives slots 2 to 6 by id, for example btnRefresh at 6; slots 0 and 1 are the two containers,
     * which have no id entry.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.msrST, 2);
        sViewsWithIds.put(R.id.msgTemp, 3);
        sViewsWithIds.put(R.id.tlBusBar, 4);
        sViewsWithIds.put(R.id.tlFeeder, 5);
        sViewsWithIds.put(R.id.btnRefresh, 6);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentMeasurementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover indices 0 to 6, and 6 is the highest slot in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0 is the root scroll view and slot 1 the inner ConstraintLayout; the abstract class has
     * no field for either, so they are kept only in mboundView0 and mboundView1. An empty slot for
     * an included row passes null instead of a holder.
     */
    private FragmentMeasurementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , bindings[3] != null ? ItemUnitTempBinding.bind((View) bindings[3]) : null
            , bindings[2] != null ? ItemStatusTimeBinding.bind((View) bindings[2]) : null
            , bindings[4] != null ? ItemTableLayoutBinding.bind((View) bindings[4]) : null
            , bindings[5] != null ? ItemTableLayoutBinding.bind((View) bindings[5]) : null
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Attaches this binding to the root so a later lookup from that view finds the same
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Lowers any previous value to the single bit this layout uses, then requests a
                // rebind outside the lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending whenever the flag is nonzero, which includes the starting all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so every id is reported as set and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass has nothing to apply, so it only clears the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
