/*
 * Connects the bridavia_layout_ebt_info view tree to its binding and tracks changes to its two
 * Boolean variables. mapBindings fills a two-slot array: slot 0 holds the root LinearLayout and
 * slot 1 the activation button. Each variable setter stores its value, ORs in its own dirty bit
 * (0x1 or 0x2), notifies observers and requests a rebind; invalidateAll uses bit 0x4.
 * executeBindings takes and clears all bits under the lock and updates no views.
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
 * Binds bridavia_layout_ebt_info: its views by id and its variables.
 */
public class BridaviaLayoutEbtInfoBindingImpl extends BridaviaLayoutEbtInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the activation button has an id, so slot 1 is the only entry.
        sViewsWithIds.put(R.id.btn_activate_with_nfc, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BridaviaLayoutEbtInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root in slot 0 and the button in slot 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private BridaviaLayoutEbtInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x4 and requests a rebind, so one binding pass is scheduled after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is kept apart from the setters' bits 0x1 and 0x2, so a full invalidation
                // can be told apart from a single variable change.
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Dispatches on the variable id. An id not declared in this layout returns false, and a
        // non-Boolean value for a known id throws ClassCastException at the cast.
        if (BR.nfcSupportedByEbt == variableId) {
            setNfcSupportedByEbt((java.lang.Boolean) variable);
        }
        else if (BR.nfcSupportedByPhone == variableId) {
            setNfcSupportedByPhone((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setNfcSupportedByEbt(@Nullable java.lang.Boolean NfcSupportedByEbt) {
        this.mNfcSupportedByEbt = NfcSupportedByEbt;
        synchronized(this) {
            // ORs rather than assigns, so pending bits survive; for example, after construction
            // the flags are 0x4, and calling this setter makes them 0x5.
            mDirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding for this property before a rebind is
        // requested.
        notifyPropertyChanged(BR.nfcSupportedByEbt);
        super.requestRebind();
    }
    @Override
    public void setNfcSupportedByPhone(@Nullable java.lang.Boolean NfcSupportedByPhone) {
        this.mNfcSupportedByPhone = NfcSupportedByPhone;
        synchronized(this) {
            // Bit 0x2 is this variable's own bit; calling both setters leaves 0x3 set until
            // executeBindings runs.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.nfcSupportedByPhone);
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
        // Clears every bit at once; no view reads these variables, so the pass updates nothing on
        // screen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
