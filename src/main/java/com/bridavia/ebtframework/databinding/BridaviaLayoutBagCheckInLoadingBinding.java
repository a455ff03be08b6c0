/*
 * Base binding for the bag check-in loading layout, which has no id'd views and no variables. The
 * binding therefore holds only what ViewDataBinding keeps, chiefly the root. The static inflate
 * and bind methods are how an instance is obtained; each ends in the library's inflateInternal or
 * bind with this layout resource.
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
 * Base type of the binding of bridavia_layout_bag_check_in_loading: the views with ids as final fields.
 */
public abstract class BridaviaLayoutBagCheckInLoadingBinding extends ViewDataBinding {
  /**
   * Takes no view arguments because the layout exposes nothing beyond its root.
   */
  protected BridaviaLayoutBagCheckInLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BridaviaLayoutBagCheckInLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutBagCheckInLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBagCheckInLoadingBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_loading, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBagCheckInLoadingBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_loading, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static BridaviaLayoutBagCheckInLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutBagCheckInLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view comes from this layout.
    return (BridaviaLayoutBagCheckInLoadingBinding)bind(component, view, R.layout.bridavia_layout_bag_check_in_loading);
  }
}
