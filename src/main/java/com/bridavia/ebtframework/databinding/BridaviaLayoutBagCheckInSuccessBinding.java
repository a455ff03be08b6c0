/*
 * Base binding for the bag check-in success layout, with no id'd views or variables, so it holds
 * only the root that ViewDataBinding keeps. Instances come from the static inflate and bind
 * methods, which pass this layout resource to the library.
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
 * Base type of the binding of bridavia_layout_bag_check_in_success: the views with ids as final fields.
 */
public abstract class BridaviaLayoutBagCheckInSuccessBinding extends ViewDataBinding {
  /**
   * No view parameters, since nothing in the layout besides the root is exposed.
   */
  protected BridaviaLayoutBagCheckInSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BridaviaLayoutBagCheckInSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutBagCheckInSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a view
    // tree.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBagCheckInSuccessBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_success, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same as the one-argument form, but with an explicit component.
    return ViewDataBinding.<BridaviaLayoutBagCheckInSuccessBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_success, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout.
   */
  public static BridaviaLayoutBagCheckInSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutBagCheckInSuccessBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view comes from this layout.
    return (BridaviaLayoutBagCheckInSuccessBinding)bind(component, view, R.layout.bridavia_layout_bag_check_in_success);
  }
}
