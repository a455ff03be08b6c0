/*
 * Creates or attaches the binding for bridavia_layout_passenger_unable_to_get_flights and returns
 * it as this abstract type. Nothing in the layout is exposed as a field, so the factories are the
 * whole surface: inflate forms pass this layout's resource id to inflateInternal, bind forms look
 * the layout up from an inflated view, and the forms without a component fill in DataBindingUtil's
 * default one.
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
 * Base type of the binding of bridavia_layout_passenger_unable_to_get_flights: the views with ids as final fields.
 */
public abstract class BridaviaLayoutPassengerUnableToGetFlightsBinding extends ViewDataBinding {
  /**
   * No view parameters follow the framework arguments because the layout exposes no view by id.
   */
  protected BridaviaLayoutPassengerUnableToGetFlightsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BridaviaLayoutPassengerUnableToGetFlightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutPassengerUnableToGetFlightsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerUnableToGetFlightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutPassengerUnableToGetFlightsBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_unable_to_get_flights, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerUnableToGetFlightsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attach, so the caller must add the returned root to a
    // hierarchy itself.
    return ViewDataBinding.<BridaviaLayoutPassengerUnableToGetFlightsBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_unable_to_get_flights, null, false, component);
  }

  public static BridaviaLayoutPassengerUnableToGetFlightsBinding bind(@NonNull View view) {
    // Delegates with the default component; view must be the root of this layout for the cast in
    // the next overload to hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutPassengerUnableToGetFlightsBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaLayoutPassengerUnableToGetFlightsBinding)bind(component, view, R.layout.bridavia_layout_passenger_unable_to_get_flights);
  }
}
