/*
 * Concrete binding for pb_dialog_common, which has no variables or binding expressions. A static
 * table gives the bindings array slots that mapBindings fills for the two views with ids, and slot
 * 0 holds the root ConstraintLayout. One dirty bit tracks state: invalidateAll sets it and
 * requests a rebind, and executeBindings only clears it.
 */
package com.veltania.connect3.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class PbDialogCommonBindingImpl extends PbDialogCommonBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The values 1 and 2 are the indices where mapBindings stores each view, and they must
        // match the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pb, 1);
        sViewsWithIds.put(R.id.pbMessage, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * A value of -1 sets every bit, so hasPendingBindings reports true even before the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    public PbDialogCommonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 sizes the bindings array as the root plus the two views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PbDialogCommonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's own tag is cleared, and setRootTag then links root to this binding.
        this.mboundView0.setTag(null);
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
        // No variable is stored, and the method reports every id as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag is the whole bind, and
            // afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
