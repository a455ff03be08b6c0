/*
 * Connects the bridavia_layout_passenger_bag view tree to a Bag and copies two of its text lines
 * onto the screen. mapBindings fills three slots: slot 0 holds the root LinearLayout and slots 1
 * and 2 the line TextViews. setBag stores the Bag, ORs in bit 0x1 and requests a rebind, while
 * invalidateAll sets bit 0x2. executeBindings takes and clears the flags and rewrites both texts
 * whenever either bit is set.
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
 * Binds bridavia_layout_passenger_bag: its views by id and its variables.
 */
public class BridaviaLayoutPassengerBagBindingImpl extends BridaviaLayoutPassengerBagBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 must match the two TextView casts in the private constructor.
        sViewsWithIds.put(R.id.tv_line_1, 1);
        sViewsWithIds.put(R.id.tv_line_2, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public BridaviaLayoutPassengerBagBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root and the two line views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BridaviaLayoutPassengerBagBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so the first pass writes both texts, as null text because no Bag has been
        // set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation, separate from setBag's bit 0x1;
                // executeBindings reacts to either one.
                mDirtyFlags = 0x2L;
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
        // Only the bag id is accepted. Any other id returns false, and a value that is not a Bag
        // throws ClassCastException at the cast.
        if (BR.bag == variableId) {
            setBag((com.bridavia.ebtframework.model.Bag) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBag(@Nullable com.bridavia.ebtframework.model.Bag Bag) {
        this.mBag = Bag;
        synchronized(this) {
            // ORs so a pending full invalidation stays set; for example, calling this right after
            // construction turns 0x2 into 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Observers registered for the bag property are told before the rebind is requested.
        notifyPropertyChanged(BR.bag);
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
            // Read and cleared under the lock; a setBag on another thread after this point sets
            // the bit again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x3 covers both bits. With flags 0x1 (setBag) or 0x2 (invalidateAll), the result is
        // nonzero and the views update; with 0, they are left alone.
        if ((dirtyFlags & 0x3L) != 0) {
            // Reads the field once, so both lines come from the same Bag even if setBag runs
            // during the pass.
            com.bridavia.ebtframework.model.Bag bag = mBag;
            // A null Bag gives null text instead of calling getLine1 on null.
            this.tvLine1.setText(bag != null ? bag.getLine1() : null);
            this.tvLine2.setText(bag != null ? bag.getLine2() : null);
        }

    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
