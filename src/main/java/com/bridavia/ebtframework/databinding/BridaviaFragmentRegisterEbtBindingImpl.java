/*
 * Connects the register-EBT fragment layout to code. The constructor has the data binding library
 * walk the inflated tree into a 26-slot array, passes slots 1 to 25 to the base class and keeps
 * slot 0 as the root. Four included layout bindings are nested inside this one, and invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to them in the same fixed
 * order. A long bit mask, guarded by this object's monitor, records what must be rebound: bit 0x1
 * for showNfcInstructionAnimation and bit 0x2 for a full invalidation.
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
 * Binds bridavia_fragment_register_ebt: its views by id, the included layouts and its variables.
 */
public class BridaviaFragmentRegisterEbtBindingImpl extends BridaviaFragmentRegisterEbtBinding  {

    /**
     * Describes the four included layouts under the root: their names, their slots 1 to 4 in the
     * bindings array and their layout resources, in matching order.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each child view id to its slot in the bindings array; a view whose id is not listed
     * gets no slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 26 must equal the slot count passed to mapBindings: the root at 0, four
        // includes at 1 to 4 and 21 id'd views at 5 to 25.
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        // Index 0 is the root view that holds the includes. The three arrays are read position by
        // position, so the second name goes with slot 2 and with the second layout resource.
        sIncludes.setIncludes(0, 
            new String[] {"bridavia_layout_nfc_instruction", "bridavia_layout_ebt_text", "bridavia_layout_ebt_info", "bridavia_toolbar_ebt"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.bridavia_layout_nfc_instruction, R.layout.bridavia_layout_ebt_text, R.layout.bridavia_layout_ebt_info, R.layout.bridavia_toolbar_ebt});
        sViewsWithIds = new SparseIntArray();
        // The slot number decides which constructor argument receives each view. For example,
        // btn_try_again maps to 6, so bindings[6] becomes the second button passed to super.
        sViewsWithIds.put(R.id.btn_close_framework, 5);
        sViewsWithIds.put(R.id.btn_try_again, 6);
        sViewsWithIds.put(R.id.holder_image, 7);
        sViewsWithIds.put(R.id.holder_progress, 8);
        sViewsWithIds.put(R.id.iv_device_type, 9);
        sViewsWithIds.put(R.id.iv_progress_1, 10);
        sViewsWithIds.put(R.id.iv_progress_10, 11);
        sViewsWithIds.put(R.id.iv_progress_2, 12);
        sViewsWithIds.put(R.id.iv_progress_3, 13);
        sViewsWithIds.put(R.id.iv_progress_4, 14);
        sViewsWithIds.put(R.id.iv_progress_5, 15);
        sViewsWithIds.put(R.id.iv_progress_6, 16);
        sViewsWithIds.put(R.id.iv_progress_7, 17);
        sViewsWithIds.put(R.id.iv_progress_8, 18);
        sViewsWithIds.put(R.id.iv_progress_9, 19);
        sViewsWithIds.put(R.id.iv_register_result, 20);
        sViewsWithIds.put(R.id.layout_buttons_wrapper, 21);
        sViewsWithIds.put(R.id.pb_updating_tag, 22);
        sViewsWithIds.put(R.id.tv_register_progress, 23);
        sViewsWithIds.put(R.id.tv_register_subtitle, 24);
        sViewsWithIds.put(R.id.update_progress_group, 25);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings fills the array before the private constructor runs, so the casts there see
     * views that have already been found.
     */
    public BridaviaFragmentRegisterEbtBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentRegisterEbtBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the local field count given to ViewDataBinding. The arguments after it follow
        // the base constructor's parameter order, not the slot order, which is why include slots 1
        // to 4 appear in the middle.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[21]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding) bindings[1]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutEbtTextBinding) bindings[2]
            , (com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding) bindings[3]
            , (android.widget.ProgressBar) bindings[22]
            , (com.bridavia.ebtframework.databinding.BridaviaToolbarEbtBinding) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.constraintlayout.widget.Group) bindings[25]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag so the marker it carried for mapBindings is not left on the view.
        this.mboundView0.setTag(null);
        // Attaches each included binding to this one as its container, so rebind requests from
        // them go through this binding.
        setContainedBinding(this.layoutEbtInstructions);
        setContainedBinding(this.layoutEbtText);
        setContainedBinding(this.layoutRegisterEbtInfo);
        setContainedBinding(this.toolbar);
        // Stores this binding in the root view's tag, so the library can find it from the root
        // view.
        setRootTag(root);
        // Marks everything dirty so the first pass binds all values, and replaces the all-ones
        // starting mask with 0x2. It runs after setContainedBinding so the includes' own rebind
        // requests are routed here.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is absorbed into the full rebind.
                mDirtyFlags = 0x2L;
        }
        layoutEbtInstructions.invalidateAll();
        layoutEbtText.invalidateAll();
        layoutRegisterEbtInfo.invalidateAll();
        toolbar.invalidateAll();
        // Schedules a rebind instead of binding now, so several changes made before it runs share
        // one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's flags under the lock, then each include outside it, and stops
            // at the first that is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutEbtInstructions.hasPendingBindings()) {
            return true;
        }
        if (layoutEbtText.hasPendingBindings()) {
            return true;
        }
        if (layoutRegisterEbtInfo.hasPendingBindings()) {
            return true;
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only showNfcInstructionAnimation is accepted; for any other id nothing changes and false
        // is returned. null is accepted, but a value that is not a Boolean throws
        // ClassCastException at the cast.
        if (BR.showNfcInstructionAnimation == variableId) {
            setShowNfcInstructionAnimation((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowNfcInstructionAnimation(@Nullable java.lang.Boolean ShowNfcInstructionAnimation) {
        // The field is written before the lock is taken; only the flag update is synchronized.
        this.mShowNfcInstructionAnimation = ShowNfcInstructionAnimation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding see the variable change, then requests a rebind.
        notifyPropertyChanged(BR.showNfcInstructionAnimation);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutEbtInstructions.setLifecycleOwner(lifecycleOwner);
        layoutEbtText.setLifecycleOwner(lifecycleOwner);
        layoutRegisterEbtInfo.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered here, so a change reported for any local field never
        // marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step. A setter called during binding therefore
        // sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included bindings' pending work in the same order the other methods use.
        executeBindingsOn(layoutEbtInstructions);
        executeBindingsOn(layoutEbtText);
        executeBindingsOn(layoutRegisterEbtInfo);
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
