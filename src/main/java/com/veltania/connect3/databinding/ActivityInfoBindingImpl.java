/*
 * Fills the fields of ActivityInfoBinding from an inflated activity_info layout. A static table
 * assigns each view with an id a slot, and mapBindings returns the views in an array indexed by
 * those slots, with the root at 0. The private constructor casts each slot to its field type and
 * wraps the two included layouts in their own bindings. There are no variables or observed fields,
 * so the rebind cycle only toggles a dirty flag.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class ActivityInfoBindingImpl extends ActivityInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id here owns one slot from 1 to 23, and slot 0 is the root, so mapBindings is asked
        // for 24 entries. Adding a view needs a new id, a new slot, a larger count and a matching
        // constructor argument.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.snackBar, 2);
        sViewsWithIds.put(R.id.tvProviderName, 3);
        sViewsWithIds.put(R.id.tvProviderNameData, 4);
        sViewsWithIds.put(R.id.tvDNONameData, 5);
        sViewsWithIds.put(R.id.tvIpAddressData, 6);
        sViewsWithIds.put(R.id.tvSIMOPData, 7);
        sViewsWithIds.put(R.id.tvCommsData, 8);
        sViewsWithIds.put(R.id.tvSWIdentityData, 9);
        sViewsWithIds.put(R.id.tvSwRevisionData, 10);
        sViewsWithIds.put(R.id.tvICDVersionData, 11);
        sViewsWithIds.put(R.id.tvLatitudeData, 12);
        sViewsWithIds.put(R.id.tvLongitudeData, 13);
        sViewsWithIds.put(R.id.ledNw, 14);
        sViewsWithIds.put(R.id.ledDC, 15);
        sViewsWithIds.put(R.id.tvSdCard, 16);
        sViewsWithIds.put(R.id.ledSDCard, 17);
        sViewsWithIds.put(R.id.tvCommsStatus, 18);
        sViewsWithIds.put(R.id.ledCommsStatus, 19);
        sViewsWithIds.put(R.id.btnChangePassword, 20);
        sViewsWithIds.put(R.id.btnDisconnect, 21);
        sViewsWithIds.put(R.id.tvCopyRight, 22);
        sViewsWithIds.put(R.id.tvVersion, 23);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
        View root, Object[] bindings) {
        // The arguments follow the field order of ActivityInfoBinding, not slot order:
        // btnChangePassword comes from slot 20 and tvVersion from slot 23. A wrong index can cause
        // a ClassCastException or put a view in the wrong field. snackBar and toolbar are built by
        // their layouts' bind, or are null when slot 2 or slot 1 is empty.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[21]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[17]
            , (bindings[2] != null) ? com.veltania.connect3.databinding.SnackbarBinding.bind((View) bindings[2]) : null
            , (bindings[1] != null) ? com.veltania.connect3.databinding.LayoutToolbarBinding.bind((View) bindings[1]) : null
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[23]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so it can be found from the view. The root's own
        // tag was cleared just above.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the dirty flag under the lock, then asks the base class to schedule
        // executeBindings.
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
        // The layout declares no variables, so any id is reported as set and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to evaluate, so a rebind only clears the flags, and hasPendingBindings
        // then returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
