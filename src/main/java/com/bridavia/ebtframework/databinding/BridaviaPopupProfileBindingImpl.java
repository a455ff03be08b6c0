/*
 * Concrete binding for bridavia_popup_profile with a LinearLayout root and two TextViews found by
 * id. mDirtyFlags carries two bits: 0x1 marks a changed emailAddress and 0x2 marks a full
 * invalidation. setEmailAddress, and setVariable which routes the generic variable id to it, set
 * the email bit and request a rebind; executeBindings later takes and clears the bits under the
 * instance lock.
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
 * Binds bridavia_popup_profile: its views by id and its variables.
 */
public class BridaviaPopupProfileBindingImpl extends BridaviaPopupProfileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot; slot 0 is reserved for the root, so ids start at 1.
        sViewsWithIds.put(R.id.holder_change_email, 1);
        sViewsWithIds.put(R.id.holder_clear_tag, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BridaviaPopupProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root at 0, holder_change_email at 1, holder_clear_tag at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BridaviaPopupProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed, so a pending 0x1 from setEmailAddress is replaced: flags of
                // 0x1 become 0x2 here.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, the email bit 0x1 or the invalidation bit 0x2; the flags
            // start at all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Matches the shared BR id; the value is cast to String, so null passes and a non-String
        // value throws ClassCastException.
        if (BR.emailAddress == variableId) {
            setEmailAddress((java.lang.String) variable);
        }
        else {
            // Unknown ids are refused so the caller can tell the variable does not belong to this
            // layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEmailAddress(@Nullable java.lang.String EmailAddress) {
        this.mEmailAddress = EmailAddress;
        synchronized(this) {
            // ORs in the email bit so an already pending invalidation survives: 0x2 becomes 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners before scheduling the rebind.
        notifyPropertyChanged(BR.emailAddress);
        super.requestRebind();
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
