/*
 * Connects an inflated bridavia_layout_barcode view tree to its binding object. The public
 * constructor calls mapBindings, which walks the tree and fills an 18-slot array: slot 0 holds the
 * root LinearLayout, and slots 1 to 17 hold the views listed in sViewsWithIds. The private
 * constructor then passes those views to the base type. The layout declares no variables, so
 * setVariable accepts none and executeBindings only clears state. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the object's lock: the first sets
 * it, the second reports whether it is nonzero, and the third resets it to zero.
 */
package com.bridavia.ebtframework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.bridavia.ebtframework.BR;
import com.bridavia.ebtframework.R;

/**
 * Binds bridavia_layout_barcode: its views by id.
 */
public class BridaviaLayoutBarcodeBindingImpl extends BridaviaLayoutBarcodeBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no included bindings
     * to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. The slot numbers must match the
        // casts in the private constructor; for example, R.id.tv_name goes to slot 11, and
        // bindings[11] is the eleventh view handed to the base constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label_first, 1);
        sViewsWithIds.put(R.id.label_second, 2);
        sViewsWithIds.put(R.id.label_third, 3);
        sViewsWithIds.put(R.id.layout_first, 4);
        sViewsWithIds.put(R.id.layout_second, 5);
        sViewsWithIds.put(R.id.layout_third, 6);
        sViewsWithIds.put(R.id.tv_booking_provider, 7);
        sViewsWithIds.put(R.id.tv_first_destination, 8);
        sViewsWithIds.put(R.id.tv_first_flight_code, 9);
        sViewsWithIds.put(R.id.tv_first_flight_date, 10);
        sViewsWithIds.put(R.id.tv_name, 11);
        sViewsWithIds.put(R.id.tv_second_destination, 12);
        sViewsWithIds.put(R.id.tv_second_flight_code, 13);
        sViewsWithIds.put(R.id.tv_second_flight_date, 14);
        sViewsWithIds.put(R.id.tv_third_destination, 15);
        sViewsWithIds.put(R.id.tv_third_flight_code, 16);
        sViewsWithIds.put(R.id.tv_third_flight_date, 17);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BridaviaLayoutBarcodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the array size: slot 0 for the root plus slots 1 to 17 from sViewsWithIds. It must
        // be at least one more than the highest slot number put in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private BridaviaLayoutBarcodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable fields this binding tracks, which fits onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag mapBindings used to find the root, before setRootTag records this binding
        // on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so executeBindings runs at least once
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so whatever value the flags held is replaced by the
                // single bit this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind is still waiting; after executeBindings resets the
            // flags, this returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // With no variables in the layout, every variable id returns false.
        variableSet = false;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The read and the reset happen under one lock, so a flag set by another thread cannot
        // fall between them. Once the flags are zero, hasPendingBindings reports false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
