/*
 * Gives typed access to the views of the bridavia_fragment_location_permission_disabled layout: a
 * settings button, the binding of the included toolbar layout and a description text view, each
 * stored once by the constructor and never reassigned. The static inflate methods build the view
 * tree from that layout resource and return a binding for it. The bind methods wrap a view tree
 * already inflated from it. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() on, so every path ends in ViewDataBinding.inflateInternal
 * or bind with the same layout id.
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
 * Base type of the binding of bridavia_fragment_location_permission_disabled: the views with ids as final fields.
 */
public abstract class BridaviaFragmentLocationPermissionDisabledBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton actionOpenSettings;

  /**
   * Holds the binding object of the included toolbar layout, not a view, so the toolbar's own
   * views are reached through its fields.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  @NonNull
  public final android.widget.TextView tvLocationPermissionDisabledDescription;

  /**
   * Being protected on an abstract class, this runs only from a subclass constructor that has
   * already located the three views. _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected BridaviaFragmentLocationPermissionDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton actionOpenSettings, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar, android.widget.TextView tvLocationPermissionDisabledDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionOpenSettings = actionOpenSettings;
    this.toolbar = toolbar;
    this.tvLocationPermissionDisabledDescription = tvLocationPermissionDisabledDescription;
  }

  @NonNull
  public static BridaviaFragmentLocationPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentLocationPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentLocationPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the returned root view is
    // not added to it.
    return ViewDataBinding.<BridaviaFragmentLocationPermissionDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_location_permission_disabled, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentLocationPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentLocationPermissionDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_location_permission_disabled, null, false, component);
  }

  public static BridaviaFragmentLocationPermissionDisabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentLocationPermissionDisabledBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaFragmentLocationPermissionDisabledBinding)bind(component, view, R.layout.bridavia_fragment_location_permission_disabled);
  }
}
