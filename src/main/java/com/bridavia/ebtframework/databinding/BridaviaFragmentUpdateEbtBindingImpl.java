/*
 * Binds the update-EBT screen by mapping 31 views into fields, linking four included layouts as
 * child bindings, and turning showStateIndicators into the visibility of the state-indicator
 * holder. The four included layouts are the toolbar, barcode, EBT info and NFC instruction
 * layouts. In mDirtyFlags, bits 0x1 to 0x8 mark changes from the four children, 0x10 marks the
 * variable and 0x20 marks a full invalidation. Setters and invalidateAll only set bits and request
 * a rebind. executeBindings copies and clears the bits, updates the holder when 0x10 or 0x20 is
 * set, and then runs each child's pass. The lifecycle owner, invalidation and pending checks are
 * all passed on to the four children.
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

public class BridaviaFragmentUpdateEbtBindingImpl extends BridaviaFragmentUpdateEbtBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The array has 31 slots: 0 is the root, 1 the inner layout, 2 the state-indicator holder,
        // 3 to 6 the included bindings, and 7 to 30 the views listed in sViewsWithIds.
        sIncludes = new ViewDataBinding.IncludedLayouts(31);
        // All four layouts are included inside the view at slot 1. Slots 3 to 6 take their
        // bindings in the same order as the names, so slot 3 is the toolbar and slot 6 is the NFC
        // instruction layout.
        sIncludes.setIncludes(1, 
            new String[] {"bridavia_toolbar", "bridavia_layout_barcode", "bridavia_layout_ebt_info", "bridavia_layout_nfc_instruction"},
            new int[] {3, 4, 5, 6},
            new int[] {R.layout.bridavia_toolbar, R.layout.bridavia_layout_barcode,
                R.layout.bridavia_layout_ebt_info, R.layout.bridavia_layout_nfc_instruction});
        // Each id maps to its slot; the constructor casts slots 7 to 30 from this map.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 7);
        sViewsWithIds.put(R.id.color_indicator_nfc, 8);
        sViewsWithIds.put(R.id.color_indicator_bluetooth, 9);
        sViewsWithIds.put(R.id.color_indicator_nfc_and_bluetooth, 10);
        sViewsWithIds.put(R.id.pb_updating_tag, 11);
        sViewsWithIds.put(R.id.iv_update_result, 12);
        sViewsWithIds.put(R.id.holder_progress, 13);
        sViewsWithIds.put(R.id.iv_progress_1, 14);
        sViewsWithIds.put(R.id.iv_progress_2, 15);
        sViewsWithIds.put(R.id.iv_progress_3, 16);
        sViewsWithIds.put(R.id.iv_progress_4, 17);
        sViewsWithIds.put(R.id.iv_progress_5, 18);
        sViewsWithIds.put(R.id.iv_progress_6, 19);
        sViewsWithIds.put(R.id.iv_progress_7, 20);
        sViewsWithIds.put(R.id.iv_progress_8, 21);
        sViewsWithIds.put(R.id.iv_progress_9, 22);
        sViewsWithIds.put(R.id.iv_progress_10, 23);
        sViewsWithIds.put(R.id.tv_update_progress, 24);
        sViewsWithIds.put(R.id.tv_update_subtitle, 25);
        sViewsWithIds.put(R.id.layout_buttons_wrapper, 26);
        sViewsWithIds.put(R.id.btn_check_in_more_bags, 27);
        sViewsWithIds.put(R.id.btn_close_framework, 28);
        sViewsWithIds.put(R.id.btn_try_again, 29);
        sViewsWithIds.put(R.id.update_progress_group, 30);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public BridaviaFragmentUpdateEbtBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the 31-slot array in one walk of the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentUpdateEbtBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 4 observed local fields, matching cases 0 to 3 in onFieldChange. Arguments
        // follow the base constructor's order: slot 27 comes first, the indicators go in as 9, 8
        // and 10, and slot 23 comes second among the progress images, because ivProgress10 follows
        // ivProgress1.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatButton) bindings[27]
            , (androidx.appcompat.widget.AppCompatButton) bindings[28]
            , (androidx.appcompat.widget.AppCompatButton) bindings[29]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutBarcodeBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[26]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding) bindings[6]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding) bindings[5]
            , (android.widget.ProgressBar) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[7]
            , (com.bridavia.ebtframework.databinding.BridaviaToolbarBinding) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.constraintlayout.widget.Group) bindings[30]
            );
        // The holder at slot 2 is the only view this class writes to directly; its tag is cleared
        // here, as are the tags of slots 0 and 1 below.
        this.holderStateIndicators.setTag(null);
        // Each included binding is marked as contained by this one; their passes then run from
        // executeBindings through executeBindingsOn.
        setContainedBinding(this.layoutBarcode);
        setContainedBinding(this.layoutEbtInstructions);
        setContainedBinding(this.layoutUpdateEbtInfo);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setContainedBinding(this.toolbar);
        // Tags the root with this binding, so a later lookup on the same view finds it.
        setRootTag(root);
        // Sets the single invalidate bit and schedules the first pass, so the holder's visibility
        // is applied even if showStateIndicators is never assigned (null, hence GONE).
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces any pending bits with 0x20, which lies in the 0x30 mask that
                // executeBindings tests.
                mDirtyFlags = 0x20L;
        }
        // Each child has its own flags, so each one is invalidated in turn.
        toolbar.invalidateAll();
        layoutBarcode.invalidateAll();
        layoutUpdateEbtInfo.invalidateAll();
        layoutEbtInstructions.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true as soon as this binding or any child has pending work, checking in the same
        // order as invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (layoutBarcode.hasPendingBindings()) {
            return true;
        }
        if (layoutUpdateEbtInfo.hasPendingBindings()) {
            return true;
        }
        if (layoutEbtInstructions.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only showStateIndicators is recognised; other ids return false, and a non-Boolean value
        // fails at the cast.
        boolean variableSet = true;
        if (BR.showStateIndicators == variableId) {
            setShowStateIndicators((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowStateIndicators(@Nullable Boolean ShowStateIndicators) {
        // Stores the value first, then sets 0x10 under the lock, notifies observers of the
        // property and schedules a pass.
        this.mShowStateIndicators = ShowStateIndicators;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.showStateIndicators);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Every child gets the same owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
        layoutBarcode.setLifecycleOwner(lifecycleOwner);
        layoutUpdateEbtInfo.setLifecycleOwner(lifecycleOwner);
        layoutEbtInstructions.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 3 map to the toolbar, barcode, instruction and info bindings; any other
        // id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.bridavia.ebtframework.databinding.BridaviaToolbarBinding) object, fieldId);
            case 1 :
                return onChangeLayoutBarcode((com.bridavia.ebtframework.databinding.BridaviaLayoutBarcodeBinding) object, fieldId);
            case 2 :
                return onChangeLayoutEbtInstructions((com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding) object, fieldId);
            case 3 :
                return onChangeLayoutUpdateEbtInfo((com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.bridavia.ebtframework.databinding.BridaviaToolbarBinding Toolbar, int fieldId) {
        // Only a change to all of a child's fields marks its bit; specific field ids are ignored.
        // The next three handlers follow the same pattern with bits 0x2, 0x4 and 0x8.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutBarcode(com.bridavia.ebtframework.databinding.BridaviaLayoutBarcodeBinding LayoutBarcode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutEbtInstructions(com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding LayoutEbtInstructions, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutUpdateEbtInfo(com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding LayoutUpdateEbtInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The copy and the clear happen under the lock, so bits set by a setter during this
            // pass wait for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean showStateIndicators = mShowStateIndicators;
        int holderStateIndicatorsAndroidVisibilityShowStateIndicatorsGoneVISIBLESHOWSTATEINDICATORS = 0;

        // 0x30 means the variable bit 0x10 or the invalidate bit 0x20; passes that carry only
        // child bits 0x1 to 0x8 skip this block.
        if ((dirtyFlags & 0x30L) != 0) {

                // read showStateIndicators
                boolean showStateIndicators1 = androidx.databinding.ViewDataBinding.safeUnbox(showStateIndicators);
            if((dirtyFlags & 0x30L) != 0) {
                if(showStateIndicators1) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read showStateIndicators ? VISIBLE : GONE
                holderStateIndicatorsAndroidVisibilityShowStateIndicatorsGoneVISIBLESHOWSTATEINDICATORS = ((showStateIndicators1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: TRUE gives VISIBLE, while FALSE or null gives GONE, so the holder takes no
        // space. Visibility is only touched when 0x30 matched, so passes that carry only child
        // bits leave it as it was.
        if ((dirtyFlags & 0x30L) != 0) {

            this.holderStateIndicators.setVisibility(holderStateIndicatorsAndroidVisibilityShowStateIndicatorsGoneVISIBLESHOWSTATEINDICATORS);
        }
        // The children run on every pass, in the order toolbar, barcode, EBT info, NFC
        // instruction.
        executeBindingsOn(toolbar);
        executeBindingsOn(layoutBarcode);
        executeBindingsOn(layoutUpdateEbtInfo);
        executeBindingsOn(layoutEbtInstructions);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
