/*
 * Creates the concrete binding for bridavia_fragment_enable_permissions. It follows the same
 * three-slot pattern as the bluetooth-disabled binding: the root at 0, the toolbar include at 1
 * and the turn-on button at 2. A single dirty bit plus forwarding to the toolbar covers
 * invalidation, the pending check, the lifecycle owner and execution. The layout has no variables
 * or observed fields.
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
 * Binds bridavia_fragment_enable_permissions: its views by id, the included layouts.
 */
public class BridaviaFragmentEnablePermissionsBindingImpl extends BridaviaFragmentEnablePermissionsBinding  {

    /**
     * Maps the toolbar include to its slot under the root view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots, for the root, the toolbar and the button.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The bridavia_toolbar include under index 0 is bound into slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"bridavia_toolbar"},
            new int[] {1},
            new int[] {R.layout.bridavia_toolbar});
        sViewsWithIds = new SparseIntArray();
        // The button, reached only by id, goes into slot 2.
        sViewsWithIds.put(R.id.action_turn_on, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BridaviaFragmentEnablePermissionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Views are mapped before construction so the private constructor can cast the slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BridaviaFragmentEnablePermissionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 is passed up; slot 2 becomes the button and slot 1 the toolbar.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (com.bridavia.ebtframework.databinding.BridaviaToolbarBinding) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the marker tag left for mapBindings on the root.
        this.mboundView0.setTag(null);
        // Routes the toolbar's rebind requests through this binding.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Starts dirty, so the first frame runs a binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to the single bit this layout uses.
                mDirtyFlags = 0x1L;
        }
        // Invalidates the toolbar too, so it is refreshed in the same pass.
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
        // Pending toolbar work counts even when this binding is clean.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Always false; the layout declares no variables.
        variableSet = false;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the toolbar on the same lifecycle owner as this binding.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so every change is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The reset happens under the lock before the toolbar runs.
            mDirtyFlags = 0;
        }
        // Only the toolbar has bindings to execute.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
