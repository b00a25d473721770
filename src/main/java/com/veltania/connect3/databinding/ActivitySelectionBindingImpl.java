/*
 * Builds ActivitySelectionBinding from an inflated activity_selection layout. mapBindings fills a
 * six-slot array with the root at 0 and each view with an id at its slot. The constructor casts
 * the plain views and wraps the three included layouts in their own bindings. The layout has no
 * variables, so executeBindings only clears the dirty flag set by invalidateAll.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class ActivitySelectionBindingImpl extends ActivitySelectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots: toolbar 1, emptyLayout 2, swipeRefresh 3, rvWifiSelection 4, snackBar 5. With
        // slot 0 for the root, the count passed to mapBindings is 6.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.emptyLayout, 2);
        sViewsWithIds.put(R.id.swipeRefresh, 3);
        sViewsWithIds.put(R.id.rvWifiSelection, 4);
        sViewsWithIds.put(R.id.snackBar, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivitySelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
        View root, Object[] bindings) {
        // The arguments follow the field order of ActivitySelectionBinding, not slot order. For
        // example, rvWifiSelection comes from slot 4 and swipeRefresh from slot 3. Each included
        // layout whose slot is empty is passed as null.
        super(bindingComponent, root, 0
            , (bindings[2] != null) ? com.veltania.connect3.databinding.LayoutEmptyBinding.bind((View) bindings[2]) : null
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (bindings[5] != null) ? com.veltania.connect3.databinding.SnackbarBinding.bind((View) bindings[5]) : null
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
            , (bindings[1] != null) ? com.veltania.connect3.databinding.LayoutToolbarBinding.bind((View) bindings[1]) : null
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // This binding is stored on the root after the root's tag is cleared, and invalidateAll
        // then queues an initial rebind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no declared variables, every id is accepted and the value is discarded.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole rebind, so hasPendingBindings goes false afterwards.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
