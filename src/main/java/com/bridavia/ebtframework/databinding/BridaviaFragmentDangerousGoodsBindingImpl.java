/*
 * Binds the dangerous goods layout. One Boolean, checkBoxChecked, chooses the checkbox-on or
 * checkbox-off drawable for the accept-terms image, and the included toolbar is refreshed
 * alongside it. Setters and the toolbar change callback mark bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears those bits, resolves the drawable only when the
 * checkbox bit or the full-refresh bit is set, then lets the toolbar binding run. The static
 * tables tell mapBindings which of the eight slots each view lands in.
 */
package com.bridavia.ebtframework.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.bridavia.ebtframework.BR;
import com.bridavia.ebtframework.R;
import com.bridavia.ebtframework.util.component.BottomReachedListenerWebView;

public class BridaviaFragmentDangerousGoodsBindingImpl extends BridaviaFragmentDangerousGoodsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Slot 1 is the toolbar holder LinearLayout, and the toolbar layout included inside it
        // goes into slot 3.
        sIncludes.setIncludes(1, 
            new String[] {"bridavia_toolbar"},
            new int[] {3},
            new int[] {R.layout.bridavia_toolbar});
        // Views found by id fill slots 4 to 7. Slots 0 to 2 hold the root, the toolbar holder and
        // the checkbox image, whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label_info, 4);
        sViewsWithIds.put(R.id.web_view_dangerous_goods, 5);
        sViewsWithIds.put(R.id.action_read_more_or_confirm, 6);
        sViewsWithIds.put(R.id.holder_accept_terms, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public BridaviaFragmentDangerousGoodsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentDangerousGoodsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the toolbar binding, which matches the single case in onFieldChange.
        super(bindingComponent, root, 1
            , (AppCompatButton) bindings[6]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[1]
            , (AppCompatImageView) bindings[2]
            , (TextView) bindings[4]
            , (BridaviaToolbarBinding) bindings[3]
            , (BottomReachedListenerWebView) bindings[5]
            );
        this.holderToolbar.setTag(null);
        this.ivAcceptTerms.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; on its own it passes mask 0x6 in executeBindings,
                // so the drawable is recomputed.
                mDirtyFlags = 0x4L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.checkBoxChecked == variableId) {
            setCheckBoxChecked((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCheckBoxChecked(@Nullable java.lang.Boolean CheckBoxChecked) {
        this.mCheckBoxChecked = CheckBoxChecked;
        synchronized(this) {
            // Set even for an unchanged or null value, so every call makes the next pass resolve
            // the drawable again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.checkBoxChecked);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((BridaviaToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(BridaviaToolbarBinding Toolbar, int fieldId) {
        // Only a whole-object change of the toolbar (BR._all) sets bit 0x1. That bit lies outside
        // mask 0x6, so it never recomputes the drawable.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean checkBoxChecked = mCheckBoxChecked;
        int checkBoxCheckedDrawableRes = 0;
        Drawable checkBoxCheckedDrawable = null;

        // safeUnbox turns null into false, so a null value selects ic_checkbox_off. For example,
        // setCheckBoxChecked(true) sets 0x2, the mask passes, and ic_checkbox_on is loaded.
        if ((dirtyFlags & 0x6L) != 0) {


                    // read ViewDataBinding.safeUnbox(checkBoxChecked)
                    boolean androidxDatabindingViewDataBindingSafeUnboxCheckBoxChecked = ViewDataBinding.safeUnbox(checkBoxChecked);
                if((dirtyFlags & 0x6L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxCheckBoxChecked) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // read checkBoxChecked ? @drawable/ic_checkbox_on : @drawable/ic_checkbox_off
                checkBoxCheckedDrawableRes = androidxDatabindingViewDataBindingSafeUnboxCheckBoxChecked ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off;
                checkBoxCheckedDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.ivAcceptTerms.getContext(), checkBoxCheckedDrawableRes);
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // Guarded by the same mask as the computation, so the initial null drawable is never
            // set on the view.
            this.ivAcceptTerms.setImageDrawable(checkBoxCheckedDrawable);
        }
        // The toolbar binding flushes its own pending work on every pass.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): checkBoxChecked
        flag 2 (0x4L): null
        flag 3 (0x8L): checkBoxChecked ? @drawable/ic_checkbox_on : @drawable/ic_checkbox_off (false)
        flag 4 (0x10L): checkBoxChecked ? @drawable/ic_checkbox_on : @drawable/ic_checkbox_off (true)
    flag mapping end*/
}
