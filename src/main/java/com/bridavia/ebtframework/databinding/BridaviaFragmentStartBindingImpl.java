/*
 * Binds the start screen's layout by mapping the inflated view tree into fields and recording
 * changes as bits in mDirtyFlags. The bits cover two Boolean variables, the included toolbar and a
 * full invalidation. Setters and invalidateAll only set bits and request a rebind. The later
 * executeBindings pass takes a copy of the bits, clears them, updates only the views whose bits
 * are set, and then runs the toolbar's own pass. acceptedTerms drives the proceed button's enabled
 * state and the email field's bottom margin; checkBoxChecked picks the accept-terms checkbox
 * image.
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

public class BridaviaFragmentStartBindingImpl extends BridaviaFragmentStartBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The array has 15 slots: 0 is the root, 1 to 3 are the views whose tags the constructor
        // clears, 4 holds the included toolbar binding, and 5 to 14 come from sViewsWithIds below.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        // The toolbar layout is included inside the view at slot 0, and its binding is stored at
        // slot 4, which the constructor casts to BridaviaToolbarBinding.
        sIncludes.setIncludes(0, 
            new String[] {"bridavia_toolbar"},
            new int[] {4},
            new int[] {R.layout.bridavia_toolbar});
        // Maps each view id to its slot in the bindings array; the constructor reads slots 5 to 14
        // from this map.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 5);
        sViewsWithIds.put(R.id.iv_header, 6);
        sViewsWithIds.put(R.id.tv_start_description, 7);
        sViewsWithIds.put(R.id.tv_more_info_description, 8);
        sViewsWithIds.put(R.id.btn_more_info, 9);
        sViewsWithIds.put(R.id.layout_input_email, 10);
        sViewsWithIds.put(R.id.tv_info_label, 11);
        sViewsWithIds.put(R.id.layout_accept_terms, 12);
        sViewsWithIds.put(R.id.tv_terms_of_service, 13);
        sViewsWithIds.put(R.id.tv_email_error, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BridaviaFragmentStartBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's tree once and returns the 15-slot array that the private
        // constructor casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentStartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; the only one is the toolbar, which is id 0
        // in onFieldChange. Arguments follow the base constructor's parameter order, not slot
        // numbers, so slot 9 comes first.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (com.bridavia.ebtframework.databinding.BridaviaToolbarBinding) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            );
        this.btnProceed.setTag(null);
        this.etEmail.setTag(null);
        this.ivAcceptTerms.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Marks this binding as the container of the toolbar binding; the toolbar's bindings then
        // run from executeBindings through executeBindingsOn.
        setContainedBinding(this.toolbar);
        // Tags the root with this binding, so a later lookup on the same view finds it.
        setRootTag(root);
        // Replaces the all-ones initial flags with the single invalidate bit 0x8 and schedules the
        // first pass, so the views get values even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs: bit 0x8 alone makes executeBindings treat both
                // variables as changed, because it is part of both the 0xa and 0xc masks.
                mDirtyFlags = 0x8L;
        }
        // The toolbar keeps its own flags, so it has to be invalidated separately.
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
        // This binding's own flags are checked under the lock first; pending work in the toolbar
        // also counts.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an id this layout does not declare; a non-Boolean value for a known id
        // fails at the cast.
        boolean variableSet = true;
        if (BR.acceptedTerms == variableId) {
            setAcceptedTerms((Boolean) variable);
        }
        else if (BR.checkBoxChecked == variableId) {
            setCheckBoxChecked((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAcceptedTerms(@Nullable Boolean AcceptedTerms) {
        // The field is written before the bit is set. null is accepted, and executeBindings treats
        // it as false through safeUnbox.
        this.mAcceptedTerms = AcceptedTerms;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.acceptedTerms);
        super.requestRebind();
    }
    @Override
    public void setCheckBoxChecked(@Nullable Boolean CheckBoxChecked) {
        // Bit 0x4 limits the next pass to the checkbox image and leaves the button and the margin
        // alone.
        this.mCheckBoxChecked = CheckBoxChecked;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
        // Only local field 0, the toolbar, is observed; any other id returns false and marks
        // nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.bridavia.ebtframework.databinding.BridaviaToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.bridavia.ebtframework.databinding.BridaviaToolbarBinding Toolbar, int fieldId) {
        // Only a change to all of the toolbar's fields sets bit 0x1; specific field ids return
        // false. The bit keeps hasPendingBindings true until the next pass clears it.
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
            // The copy and the clear happen under the lock, so a setter running during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean acceptedTerms = mAcceptedTerms;
        android.graphics.drawable.Drawable ivAcceptTermsAndroidDrawableCheckBoxOnComBridaviaEbtframeworkRIcCheckboxOnIvAcceptTermsAndroidDrawableCheckBoxOffComBridaviaEbtframeworkRIcCheckboxOff = null;
        java.lang.Boolean checkBoxChecked = mCheckBoxChecked;
        boolean acceptedTerms1 = false;
        float btnProceedEtEmailAndroidDimenBridaviaSpacingNormalBtnProceedEtEmailAndroidDimenBridaviaSpacingMediumLaAcceptedTerms = 0f;

        // 0xa means acceptedTerms (0x2) or invalidate-all (0x8).
        if ((dirtyFlags & 0xaL) != 0) {

                // read acceptedTerms
                acceptedTerms1 = androidx.databinding.ViewDataBinding.safeUnbox(acceptedTerms);
            if((dirtyFlags & 0xaL) != 0) {
                if(acceptedTerms1) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }

                // read acceptedTerms ? @dimen/bridavia_spacing_normal : @dimen/bridavia_spacing_medium_large
                btnProceedEtEmailAndroidDimenBridaviaSpacingNormalBtnProceedEtEmailAndroidDimenBridaviaSpacingMediumLaAcceptedTerms = acceptedTerms1 ? (etEmail.getResources().getDimension(R.dimen.bridavia_spacing_normal)) : (etEmail.getResources().getDimension(R.dimen.bridavia_spacing_medium_large));
        }
        // 0xc means checkBoxChecked (0x4) or invalidate-all (0x8); the drawables are loaded
        // through AppCompatResources with the checkbox's context.
        if ((dirtyFlags & 0xcL) != 0) {

                // read checkBoxChecked
                boolean checkBoxChecked1 = androidx.databinding.ViewDataBinding.safeUnbox(checkBoxChecked);
            if((dirtyFlags & 0xcL) != 0) {
                if(checkBoxChecked1) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }

                // read checkBoxChecked ? @drawable/bridavia_ic_checkbox_on : @drawable/bridavia_ic_checkbox_off
                ivAcceptTermsAndroidDrawableCheckBoxOnComBridaviaEbtframeworkRIcCheckboxOnIvAcceptTermsAndroidDrawableCheckBoxOffComBridaviaEbtframeworkRIcCheckboxOff = checkBoxChecked1 ? androidx.appcompat.content.res.AppCompatResources.getDrawable(ivAcceptTerms.getContext(), R.drawable.bridavia_ic_checkbox_on) : androidx.appcompat.content.res.AppCompatResources.getDrawable(ivAcceptTerms.getContext(), R.drawable.bridavia_ic_checkbox_off);
        }
        // Example: a null acceptedTerms unboxes to false, so the button is disabled and the email
        // field gets spacing_medium_large as its bottom margin, while TRUE enables the button with
        // spacing_normal. When only 0x4 is set, this block is skipped.
        if ((dirtyFlags & 0xaL) != 0) {

            this.btnProceed.setEnabled(acceptedTerms1);
            com.bridavia.ebtlibrary.util.BindingAdaptersKt.setBottomMargin(this.etEmail, btnProceedEtEmailAndroidDimenBridaviaSpacingNormalBtnProceedEtEmailAndroidDimenBridaviaSpacingMediumLaAcceptedTerms);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.ivAcceptTerms.setImageDrawable(ivAcceptTermsAndroidDrawableCheckBoxOnComBridaviaEbtframeworkRIcCheckboxOnIvAcceptTermsAndroidDrawableCheckBoxOffComBridaviaEbtframeworkRIcCheckboxOff);
        }
        // The toolbar's pending bindings run on every pass, whatever bits were set here.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
