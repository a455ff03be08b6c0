/*
 * Gives typed access to the single TextView of bridavia_layout_passenger_name and offers the ways
 * to create or attach that binding. Every inflate overload ends in inflateInternal with this
 * layout's resource id, while bind wraps a view that already holds the layout; the shorter forms
 * only add DataBindingUtil's default component. Tracking and applying changes is left to the
 * subclass that fills the field.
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
 * Base type of the binding of bridavia_layout_passenger_name: the views with ids as final fields.
 */
public abstract class BridaviaLayoutPassengerNameBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the subclass's mapped slot, so it points at the same
   * view for the binding's whole life.
   */
  @NonNull
  public final android.widget.TextView tvPassengerName;

  protected BridaviaLayoutPassengerNameBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvPassengerName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPassengerName = tvPassengerName;
  }

  @NonNull
  public static BridaviaLayoutPassengerNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, which may be null when none has been set; with a null root,
    // attachToRoot has no effect and the view stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutPassengerNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.bridavia_layout_passenger_name and returns its binding in one step.
    return ViewDataBinding.<BridaviaLayoutPassengerNameBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_name, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses no parent and no attach, so the returned root has no parent-supplied layout params
    // until the caller adds it somewhere.
    return ViewDataBinding.<BridaviaLayoutPassengerNameBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_name, null, false, component);
  }

  public static BridaviaLayoutPassengerNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutPassengerNameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of this same layout, since the lookup is keyed by
    // the resource id passed here.
    return (BridaviaLayoutPassengerNameBinding)bind(component, view, R.layout.bridavia_layout_passenger_name);
  }
}
