/*
 * Gives typed access to the bridavia_fragment_bluetooth_disabled layout. The static inflate and
 * bind factories build an instance through ViewDataBinding. The button and the included toolbar
 * binding are exposed as final fields, set once in the constructor. Every overload funnels into
 * inflateInternal or the base bind with this layout id, and uses the default binding component
 * when the caller gives none.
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
 * Base type of the binding of bridavia_fragment_bluetooth_disabled: the views with ids as final fields.
 */
public abstract class BridaviaFragmentBluetoothDisabledBinding extends ViewDataBinding {
  /**
   * Non-null once constructed; the subclass casts it from the mapped views array, so the layout
   * must hold a button with this id.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnEnableBluetooth;

  /**
   * Holds the binding of the included toolbar layout, not a raw view, so the toolbar's own
   * bindings run through it.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * Only subclasses call this; the component, root and local field count go straight to
   * ViewDataBinding before the two views are stored.
   */
  protected BridaviaFragmentBluetoothDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnEnableBluetooth, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnableBluetooth = btnEnableBluetooth;
    this.toolbar = toolbar;
  }

  @NonNull
  public static BridaviaFragmentBluetoothDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component, so both paths share one
    // inflate call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentBluetoothDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentBluetoothDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentBluetoothDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_bluetooth_disabled, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentBluetoothDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.<BridaviaFragmentBluetoothDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_bluetooth_disabled, null, false, component);
  }

  public static BridaviaFragmentBluetoothDisabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentBluetoothDisabledBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves a binding for this layout id, and the cast assumes the view was
    // inflated from bridavia_fragment_bluetooth_disabled.
    return (BridaviaFragmentBluetoothDisabledBinding)bind(component, view, R.layout.bridavia_fragment_bluetooth_disabled);
  }
}
