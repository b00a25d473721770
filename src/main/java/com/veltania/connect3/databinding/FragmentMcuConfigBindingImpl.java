/*
 * Fills the fields declared by FragmentMcuConfigBinding from an inflated fragment_mcu_config tree
 * and tracks whether a rebind is pending. The public constructor maps the tree into a 29-slot
 * array, and the private one reads fixed slots from it, wrapping included rows in their own
 * holders. The layout declares no variables and observes no fields, so a rebind does nothing but
 * clear the dirty flag. The constructor ends with invalidateAll, which schedules that first pass.
 */
package com.veltania.connect3.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.R;

public class FragmentMcuConfigBindingImpl extends FragmentMcuConfigBinding  {

    /**
     * Null because no included layout is resolved through this table; each included row is found
     * by its id and wrapped one at a time in the private constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array; slots 0 to 4 have no entry here and are
     * reached without an id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // For example statusUnit maps to 5, so bindings[5] holds its view and the constructor
        // wraps it in ItemStatusTimeBinding.
        sViewsWithIds.put(R.id.statusUnit, 5);
        sViewsWithIds.put(R.id.subDesc, 6);
        sViewsWithIds.put(R.id.subName, 7);
        sViewsWithIds.put(R.id.areaDrop, 8);
        sViewsWithIds.put(R.id.projectName, 9);
        sViewsWithIds.put(R.id.projectNameDrop, 10);
        sViewsWithIds.put(R.id.installationTypeDrop, 11);
        sViewsWithIds.put(R.id.latedit, 12);
        sViewsWithIds.put(R.id.longedit, 13);
        sViewsWithIds.put(R.id.autocheck, 14);
        sViewsWithIds.put(R.id.transformerRating, 15);
        sViewsWithIds.put(R.id.timeSource, 16);
        sViewsWithIds.put(R.id.period, 17);
        sViewsWithIds.put(R.id.view, 18);
        sViewsWithIds.put(R.id.feederTitle, 19);
        sViewsWithIds.put(R.id.feeder1, 20);
        sViewsWithIds.put(R.id.feeder2, 21);
        sViewsWithIds.put(R.id.feeder3, 22);
        sViewsWithIds.put(R.id.feeder4, 23);
        sViewsWithIds.put(R.id.feeder5, 24);
        sViewsWithIds.put(R.id.feeder6, 25);
        sViewsWithIds.put(R.id.loadSend, 26);
        sViewsWithIds.put(R.id.btnTestCommand, 27);
        sViewsWithIds.put(R.id.tvNoChannel, 28);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    /**
     * mapBindings walks the tree under root and puts each matched view in its slot; 29 is one more
     * than the highest slot used, 28 for tvNoChannel.
     */
    public FragmentMcuConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    /**
     * Slots 0 to 4 hold plain containers: 0 the scroll view, 1 an inner ConstraintLayout kept only
     * as mboundView1, 2 regionLayout, 3 gpslayout and 4 transeferlayout. Each included row is
     * wrapped only when its slot is filled; an empty slot passes null straight into the field.
     */
    private FragmentMcuConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , bindings[8] != null ? ItemSelectBinding.bind((View) bindings[8]) : null
            , bindings[14] != null ? ItemCheckboxBinding.bind((View) bindings[14]) : null
            , (android.widget.TextView) bindings[27]
            , bindings[20] != null ? ItemFeederBinding.bind((View) bindings[20]) : null
            , bindings[21] != null ? ItemFeederBinding.bind((View) bindings[21]) : null
            , bindings[22] != null ? ItemFeederBinding.bind((View) bindings[22]) : null
            , bindings[23] != null ? ItemFeederBinding.bind((View) bindings[23]) : null
            , bindings[24] != null ? ItemFeederBinding.bind((View) bindings[24]) : null
            , bindings[25] != null ? ItemFeederBinding.bind((View) bindings[25]) : null
            , bindings[19] != null ? ItemFeederTitleBinding.bind((View) bindings[19]) : null
            , (android.widget.LinearLayout) bindings[3]
            , bindings[11] != null ? ItemSelectBinding.bind((View) bindings[11]) : null
            , bindings[12] != null ? ItemEditBinding.bind((View) bindings[12]) : null
            , bindings[26] != null ? ItemLoadDataBinding.bind((View) bindings[26]) : null
            , bindings[13] != null ? ItemEditBinding.bind((View) bindings[13]) : null
            , bindings[17] != null ? ItemSelectBinding.bind((View) bindings[17]) : null
            , bindings[9] != null ? ItemEditBinding.bind((View) bindings[9]) : null
            , bindings[10] != null ? ItemSelectBinding.bind((View) bindings[10]) : null
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , bindings[5] != null ? ItemStatusTimeBinding.bind((View) bindings[5]) : null
            , bindings[6] != null ? ItemEditBinding.bind((View) bindings[6]) : null
            , bindings[7] != null ? ItemEditBinding.bind((View) bindings[7]) : null
            , (android.widget.ScrollView) bindings[0]
            , bindings[16] != null ? ItemSelectBinding.bind((View) bindings[16]) : null
            , (android.widget.LinearLayout) bindings[4]
            , bindings[15] != null ? ItemEditBinding.bind((View) bindings[15]) : null
            , (android.widget.TextView) bindings[28]
            , bindings[18] != null ? ItemViewBinding.bind((View) bindings[18]) : null
            );
        // The five containers without an id entry have their tags reset to null once mapping has
        // found them.
        this.gpslayout.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.regionLayout.setTag(null);
        this.svMCUConfig.setTag(null);
        this.transeferlayout.setTag(null);
        // Stores this binding on the root view, so a later lookup from the same view returns this
        // instance instead of building a second one.
        setRootTag(root);
        // Runs last, after every field is assigned, to mark the binding dirty and request the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so the initial all-ones value drops to the single bit
                // 0x1, the only flag this layout uses.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock, so the flag update is finished before the rebind is scheduled.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the starting all-ones value; the
            // included row holders are not consulted.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every id is reported as handled and the value is
        // dropped.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (the local field count is 0), so a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to apply, a pass only clears the flag, so hasPendingBindings
            // returns false until invalidateAll sets it again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
