/*
 * Gives typed access to bridavia_fragment_checking_bag_in. The layout holds three included layouts
 * for error, loading and success plus a toolbar, and each is exposed as its own child binding. It
 * declares one variable of type BagCheckInState: the value is set through the abstract setter,
 * which the concrete binding implements, and read back from the protected field. The factories
 * inflate or bind by this layout id and fall back to the default binding component.
 */
package com.bridavia.ebtframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bridavia.ebtframework.R;

/**
 * Base type of the binding of bridavia_fragment_checking_bag_in: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaFragmentCheckingBagInBinding extends ViewDataBinding {
  /**
   * Child binding for the error include, non-null for the whole life of this binding.
   */
  @NonNull
  public final BridaviaLayoutBagCheckInErrorBinding layoutBagCheckInError;

  /**
   * Child binding for the loading include.
   */
  @NonNull
  public final BridaviaLayoutBagCheckInLoadingBinding layoutBagCheckInLoading;

  /**
   * Child binding for the success include.
   */
  @NonNull
  public final BridaviaLayoutBagCheckInSuccessBinding layoutBagCheckInSuccess;

  /**
   * Child binding for the toolbar include, like the one in the other fragment layouts.
   */
  @NonNull
  public final BridaviaToolbarBinding toolbar;

  /**
   * Holds the last value handed to the setter; it stays null until a subclass assigns it.
   */
  @Nullable
  protected com.bridavia.ebtframework.model.BagCheckInState mBagCheckInState;

  /**
   * Only the four included bindings are stored here; the variable is not a constructor argument.
   */
  protected BridaviaFragmentCheckingBagInBinding(Object _bindingComponent, View _root, int _localFieldCount, BridaviaLayoutBagCheckInErrorBinding layoutBagCheckInError, BridaviaLayoutBagCheckInLoadingBinding layoutBagCheckInLoading, BridaviaLayoutBagCheckInSuccessBinding layoutBagCheckInSuccess, BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutBagCheckInError = layoutBagCheckInError;
    this.layoutBagCheckInLoading = layoutBagCheckInLoading;
    this.layoutBagCheckInSuccess = layoutBagCheckInSuccess;
    this.toolbar = toolbar;
  }

  /**
   * Concrete bindings implement this to store the state and mark it for the next binding pass;
   * null is accepted.
   */
  public abstract void setBagCheckInState(@Nullable com.bridavia.ebtframework.model.BagCheckInState bagCheckInState);

  @Nullable
  public com.bridavia.ebtframework.model.BagCheckInState getBagCheckInState() {
    // Returns the stored value without computing it, so the result may be null.
    return mBagCheckInState;
  }

  @NonNull
  public static BridaviaFragmentCheckingBagInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentCheckingBagInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentCheckingBagInBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentCheckingBagInBinding>inflateInternal(inflater, R.layout.bridavia_fragment_checking_bag_in, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentCheckingBagInBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates detached from any parent; the caller attaches the root.
    return ViewDataBinding.<BridaviaFragmentCheckingBagInBinding>inflateInternal(inflater, R.layout.bridavia_fragment_checking_bag_in, null, false, component);
  }

  public static BridaviaFragmentCheckingBagInBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentCheckingBagInBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for this layout id; the cast assumes the view comes from
    // bridavia_fragment_checking_bag_in.
    return (BridaviaFragmentCheckingBagInBinding)bind(component, view, R.layout.bridavia_fragment_checking_bag_in);
  }
}
