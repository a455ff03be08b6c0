/*
 * Declares the binding type for bridavia_layout_passenger_bag_loading, which exposes no views with
 * ids and no variables. inflate and bind create or attach an instance: the non-deprecated
 * overloads add DataBindingUtil's default component and forward to the deprecated overloads, which
 * pass R.layout.bridavia_layout_passenger_bag_loading to ViewDataBinding and cast the result.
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
 * Base type of the binding of bridavia_layout_passenger_bag_loading: the views with ids as final fields.
 */
public abstract class BridaviaLayoutPassengerBagLoadingBinding extends ViewDataBinding {
  /**
   * With no id views or variables, the constructor only forwards its arguments.
   */
  protected BridaviaLayoutPassengerBagLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BridaviaLayoutPassengerBagLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutPassengerBagLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerBagLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; the view joins root only if
    // attachToRoot is true.
    return ViewDataBinding.<BridaviaLayoutPassengerBagLoadingBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_bag_loading, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerBagLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with false returns a detached view and drops the root element's layout params.
    return ViewDataBinding.<BridaviaLayoutPassengerBagLoadingBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_bag_loading, null, false, component);
  }

  public static BridaviaLayoutPassengerBagLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutPassengerBagLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout for the cast to be valid.
    return (BridaviaLayoutPassengerBagLoadingBinding)bind(component, view, R.layout.bridavia_layout_passenger_bag_loading);
  }
}
