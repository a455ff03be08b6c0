/*
 * Gives typed access to bridavia_fragment_bluetooth_permission_disabled. It exposes a settings
 * button, a description label and the included toolbar binding as final fields. The static inflate
 * and bind overloads all resolve to ViewDataBinding calls that take this layout id. When the
 * caller passes no component, the default one from DataBindingUtil is used.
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
 * Base type of the binding of bridavia_fragment_bluetooth_permission_disabled: the views with ids as final fields.
 */
public abstract class BridaviaFragmentBluetoothPermissionDisabledBinding extends ViewDataBinding {
  /**
   * Cast by the subclass from slot 2 of the mapped array, so the layout must keep a button with
   * this id.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton actionOpenSettings;

  /**
   * A plain TextView reached by id with no binding expression; any text it shows must be set from
   * outside.
   */
  @NonNull
  public final android.widget.TextView labelBluetoothPermissionDisabledDescription;

  /**
   * The binding of the included toolbar, whose rebinds are forwarded by this layout's binding.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * Stores the three views after the base class records the component, root and observed-field
   * count; the parameters are in alphabetical order, not layout order.
   */
  protected BridaviaFragmentBluetoothPermissionDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton actionOpenSettings, android.widget.TextView labelBluetoothPermissionDisabledDescription, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionOpenSettings = actionOpenSettings;
    this.labelBluetoothPermissionDisabledDescription = labelBluetoothPermissionDisabledDescription;
    this.toolbar = toolbar;
  }

  @NonNull
  public static BridaviaFragmentBluetoothPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and defers to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentBluetoothPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentBluetoothPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout; when attachToRoot is true and root is non-null, the view is added to
    // root immediately.
    return ViewDataBinding.<BridaviaFragmentBluetoothPermissionDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_bluetooth_permission_disabled, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentBluetoothPermissionDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so layout params from a container are not applied.
    return ViewDataBinding.<BridaviaFragmentBluetoothPermissionDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_bluetooth_permission_disabled, null, false, component);
  }

  public static BridaviaFragmentBluetoothPermissionDisabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentBluetoothPermissionDisabledBinding bind(@NonNull View view, @Nullable Object component) {
    // Assumes the view is the root of this layout; the cast fails for a binding of another type.
    return (BridaviaFragmentBluetoothPermissionDisabledBinding)bind(component, view, R.layout.bridavia_fragment_bluetooth_permission_disabled);
  }
}
