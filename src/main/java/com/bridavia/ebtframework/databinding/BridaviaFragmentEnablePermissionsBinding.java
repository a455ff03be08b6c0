/*
 * Gives typed access to bridavia_fragment_enable_permissions. Its only fields are a turn-on button
 * and the included toolbar binding, both fixed at construction. The static inflate and bind
 * factories all end in ViewDataBinding calls keyed by this layout id. When the caller gives no
 * component, the default binding component is used.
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
 * Base type of the binding of bridavia_fragment_enable_permissions: the views with ids as final fields.
 */
public abstract class BridaviaFragmentEnablePermissionsBinding extends ViewDataBinding {
  /**
   * Cast by the subclass from slot 2, so the layout must keep a button with this id.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton actionTurnOn;

  /**
   * The included toolbar's binding, refreshed whenever this binding rebinds.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * Stores both views after the base class records the component, root and observed-field count.
   */
  protected BridaviaFragmentEnablePermissionsBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton actionTurnOn, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionTurnOn = actionTurnOn;
    this.toolbar = toolbar;
  }

  @NonNull
  public static BridaviaFragmentEnablePermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and defers to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentEnablePermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentEnablePermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this layout; the root is attached only when attachToRoot is true and root is
    // non-null.
    return ViewDataBinding.<BridaviaFragmentEnablePermissionsBinding>inflateInternal(inflater, R.layout.bridavia_fragment_enable_permissions, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentEnablePermissionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the caller must attach the returned root.
    return ViewDataBinding.<BridaviaFragmentEnablePermissionsBinding>inflateInternal(inflater, R.layout.bridavia_fragment_enable_permissions, null, false, component);
  }

  public static BridaviaFragmentEnablePermissionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentEnablePermissionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from bridavia_fragment_enable_permissions.
    return (BridaviaFragmentEnablePermissionsBinding)bind(component, view, R.layout.bridavia_fragment_enable_permissions);
  }
}
