/*
 * Fills FragmentSensorConfigBinding's fields from an inflated fragment_sensor_config tree and
 * keeps one dirty flag for pending rebinds. The public constructor maps the tree into eleven
 * slots, and the private one reads them by fixed index, wrapping the included rows in their own
 * holders. With no variables or observed fields, a rebind only clears the flag, and the
 * constructor ends by scheduling the first one.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class FragmentSensorConfigBindingImpl extends FragmentSensorConfigBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives slots 2 to 10 by id, for example barrierContent at 10; slots 0 and 1 are the scroll
     * view and the inner ConstraintLayout, which have no id entry.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.statusUnit, 2);
        sViewsWithIds.put(R.id.circuit1, 3);
        sViewsWithIds.put(R.id.circuit2, 4);
        sViewsWithIds.put(R.id.circuit3, 5);
        sViewsWithIds.put(R.id.loadSend, 6);
        sViewsWithIds.put(R.id.tvTitleChannel, 7);
        sViewsWithIds.put(R.id.tvChannel, 8);
        sViewsWithIds.put(R.id.tvNoSensor, 9);
        sViewsWithIds.put(R.id.barrierContent, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public FragmentSensorConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots cover indices 0 to 10, the highest being barrierContent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 0 becomes svSensorConfig and slot 1 the private mboundView1; an included row whose slot
     * is empty passes null rather than a holder.
     */
    private FragmentSensorConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , bindings[3] != null ? ItemSensorCircuitBinding.bind((View) bindings[3]) : null
            , bindings[4] != null ? ItemSensorCircuitBinding.bind((View) bindings[4]) : null
            , bindings[5] != null ? ItemSensorCircuitBinding.bind((View) bindings[5]) : null
            , bindings[6] != null ? ItemLoadDataBinding.bind((View) bindings[6]) : null
            , bindings[2] != null ? ItemStatusTimeBinding.bind((View) bindings[2]) : null
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        // Both containers found without an id have their tags reset to null after mapping.
        this.mboundView1.setTag(null);
        this.svSensorConfig.setTag(null);
        // Attaches this binding to the root so a later lookup from that view returns this
        // instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier value with the single bit used here, then requests the
                // rebind outside the lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending for any nonzero flag; the included row holders are not checked.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so every id counts as handled and the value is discarded.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so a change never schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing needs applying, so the pass only clears the flag, and hasPendingBindings
            // turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
