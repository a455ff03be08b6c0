/*
 * Drives the bag check-in screen, whose root ConstraintLayout holds four included layouts
 * (toolbar, loading, error, success); the visibility of the loading, error and success layouts
 * follows one BagCheckInState variable. Setters and change callbacks only OR bits into mDirtyFlags
 * and request a rebind. executeBindings later copies and clears those bits under the lock, sets
 * each of the three layouts to VISIBLE or GONE by the state, then runs each included binding's own
 * pending work. The constructor, invalidateAll, hasPendingBindings and setLifecycleOwner all fan
 * out to the four included bindings so they stay in step with this one.
 */
package com.bridavia.ebtframework.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.bridavia.ebtframework.BR;
import com.bridavia.ebtframework.R;
import com.bridavia.ebtframework.model.BagCheckInState;

public class BridaviaFragmentCheckingBagInBindingImpl extends BridaviaFragmentCheckingBagInBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: index 0 is the root, and indices 1 to 4 receive the toolbar,
        // loading, error and success bindings in the order of the arrays below. The constructor's
        // casts of bindings[1] to bindings[4] depend on this order.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"bridavia_toolbar", "bridavia_layout_bag_check_in_loading", "bridavia_layout_bag_check_in_error", "bridavia_layout_bag_check_in_success"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.bridavia_toolbar, R.layout.bridavia_layout_bag_check_in_loading, R.layout.bridavia_layout_bag_check_in_error, R.layout.bridavia_layout_bag_check_in_success});
        // No view in this layout is looked up by id, so no id-to-slot table is needed.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public BridaviaFragmentCheckingBagInBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated root once and fills the five-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentCheckingBagInBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields, matching the four cases in onFieldChange.
        // The included bindings are passed in the base constructor's parameter order, not slot
        // order.
        super(bindingComponent, root, 4
            , (BridaviaLayoutBagCheckInErrorBinding) bindings[3]
            , (BridaviaLayoutBagCheckInLoadingBinding) bindings[2]
            , (BridaviaLayoutBagCheckInSuccessBinding) bindings[4]
            , (BridaviaToolbarBinding) bindings[1]
            );
        setContainedBinding(this.layoutBagCheckInError);
        setContainedBinding(this.layoutBagCheckInLoading);
        setContainedBinding(this.layoutBagCheckInSuccess);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Starts with a full refresh, so the first executeBindings applies the initial state even
        // while it is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x20 alone is enough, because executeBindings treats it
                // like the state bit 0x10 as a reason to recompute every visibility.
                mDirtyFlags = 0x20L;
        }
        // The included bindings are invalidated too, so a full refresh also reaches their views.
        toolbar.invalidateAll();
        layoutBagCheckInLoading.invalidateAll();
        layoutBagCheckInError.invalidateAll();
        layoutBagCheckInSuccess.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks its own dirty bits first under the lock, then each included binding in turn;
            // any single pending one is enough to return true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (layoutBagCheckInLoading.hasPendingBindings()) {
            return true;
        }
        if (layoutBagCheckInError.hasPendingBindings()) {
            return true;
        }
        if (layoutBagCheckInSuccess.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only bagCheckInState is accepted. Any other id leaves this binding unchanged and returns
        // false, so the caller can tell the variable does not belong to this layout.
        if (BR.bagCheckInState == variableId) {
            setBagCheckInState((BagCheckInState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBagCheckInState(@Nullable BagCheckInState BagCheckInState) {
        this.mBagCheckInState = BagCheckInState;
        synchronized(this) {
            // The bit is set even when the value is unchanged or null, so every call leads to a
            // recompute on the next pass.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.bagCheckInState);
        // Only schedules the rebind; the views change later in executeBindings, not inside this
        // call.
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
        layoutBagCheckInLoading.setLifecycleOwner(lifecycleOwner);
        layoutBagCheckInError.setLifecycleOwner(lifecycleOwner);
        layoutBagCheckInSuccess.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids map to flag bits as follows: 0 is success (0x1), 1 is toolbar (0x2), 2
        // is loading (0x4) and 3 is error (0x8). Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutBagCheckInSuccess((BridaviaLayoutBagCheckInSuccessBinding) object, fieldId);
            case 1 :
                return onChangeToolbar((BridaviaToolbarBinding) object, fieldId);
            case 2 :
                return onChangeLayoutBagCheckInLoading((BridaviaLayoutBagCheckInLoadingBinding) object, fieldId);
            case 3 :
                return onChangeLayoutBagCheckInError((BridaviaLayoutBagCheckInErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutBagCheckInError(BridaviaLayoutBagCheckInErrorBinding LayoutBagCheckInError, int fieldId) {
        // Only a whole-object change (BR._all) marks the included binding dirty. A change to a
        // single property returns false and is left to that binding; the other three handlers
        // follow the same rule with their own bits.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutBagCheckInLoading(BridaviaLayoutBagCheckInLoadingBinding LayoutBagCheckInLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutBagCheckInSuccess(BridaviaLayoutBagCheckInSuccessBinding LayoutBagCheckInSuccess, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbar(BridaviaToolbarBinding Toolbar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags in one locked step means a setter that runs during
            // this pass sets its bit again for the next pass, so the change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so all three comparisons see the same state.
        BagCheckInState bagCheckInState = mBagCheckInState;
        int bagCheckInStateMLoadingViewInt0 = 0;
        int bagCheckInStateMLoadingViewInt1 = 0;
        int bagCheckInStateMLoadingViewInt2 = 0;

        // Mask 0x30 is the state bit 0x10 plus the full-refresh bit 0x20, so changes to the
        // included bindings alone (0x1 to 0x8) skip this block. With state Success the three
        // comparisons give false, true and false, so loading and error become GONE and success
        // becomes VISIBLE. With a null state every comparison is false and all three layouts are
        // GONE.
        if ((dirtyFlags & 0x30L) != 0) {

                    // read bagCheckInState == BagCheckInState.Loading
                    boolean bagCheckInStateMLoadingBooleanTrue0 = (bagCheckInState == BagCheckInState.Loading);
                    // read bagCheckInState == BagCheckInState.Success
                    boolean bagCheckInStateMLoadingBooleanTrue1 = (bagCheckInState == BagCheckInState.Success);
                // read bagCheckInState == BagCheckInState.Error
                boolean bagCheckInStateMLoadingBooleanTrue2 = (bagCheckInState == BagCheckInState.Error);
            // These branches record each comparison's result only in the local copy of the flags;
            // mDirtyFlags is not touched.
            if((dirtyFlags & 0x30L) != 0) {
                if(bagCheckInStateMLoadingBooleanTrue0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x30L) != 0) {
                if(bagCheckInStateMLoadingBooleanTrue1) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x30L) != 0) {
                if(bagCheckInStateMLoadingBooleanTrue2) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // visibility of the loading layout
                bagCheckInStateMLoadingViewInt0 = ((bagCheckInStateMLoadingBooleanTrue0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // visibility of the success layout
                bagCheckInStateMLoadingViewInt1 = ((bagCheckInStateMLoadingBooleanTrue1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // visibility of the error layout
                bagCheckInStateMLoadingViewInt2 = ((bagCheckInStateMLoadingBooleanTrue2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Guarded by the same mask as the computation above, so the locals' initial value of 0 is
        // never applied to a view.
        if ((dirtyFlags & 0x30L) != 0) {

            this.layoutBagCheckInError.getRoot().setVisibility(bagCheckInStateMLoadingViewInt2);
            this.layoutBagCheckInLoading.getRoot().setVisibility(bagCheckInStateMLoadingViewInt0);
            this.layoutBagCheckInSuccess.getRoot().setVisibility(bagCheckInStateMLoadingViewInt1);
        }
        // Each included binding then flushes its own pending changes whether or not the state
        // changed, in the order toolbar, loading, error, success.
        executeBindingsOn(toolbar);
        executeBindingsOn(layoutBagCheckInLoading);
        executeBindingsOn(layoutBagCheckInError);
        executeBindingsOn(layoutBagCheckInSuccess);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): layoutBagCheckInSuccess
        flag 1 (0x2L): toolbar
        flag 2 (0x4L): layoutBagCheckInLoading
        flag 3 (0x8L): layoutBagCheckInError
        flag 4 (0x10L): bagCheckInState
        flag 5 (0x20L): null
        flag 6 (0x40L): bagCheckInState == BagCheckInState.Error is false
        flag 7 (0x80L): bagCheckInState == BagCheckInState.Error is true
        flag 8 (0x100L): bagCheckInState == BagCheckInState.Loading is false
        flag 9 (0x200L): bagCheckInState == BagCheckInState.Loading is true
        flag 10 (0x400L): bagCheckInState == BagCheckInState.Success is false
        flag 11 (0x800L): bagCheckInState == BagCheckInState.Success is true
    flag mapping end*/
}
