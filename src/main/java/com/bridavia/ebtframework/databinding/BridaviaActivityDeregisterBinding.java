/*
 * Declares the typed binding for bridavia_activity_deregister and exposes its one id-bearing view,
 * a FragmentContainerView, as navHostFragment. Every static factory ends in ViewDataBinding with
 * this layout's id, and the concrete Impl subclass finds the view and passes it up through the
 * constructor.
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
 * Base type of the binding of bridavia_activity_deregister: the views with ids as final fields.
 */
public abstract class BridaviaActivityDeregisterBinding extends ViewDataBinding {
  @NonNull
  public final androidx.fragment.app.FragmentContainerView navHostFragment;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected BridaviaActivityDeregisterBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.fragment.app.FragmentContainerView navHostFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navHostFragment = navHostFragment;
  }

  /**
   * The component comes from DataBindingUtil's process-wide default, so a component set there
   * applies to every binding inflated here.
   */
  @NonNull
  public static BridaviaActivityDeregisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  @NonNull
  public static BridaviaActivityDeregisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id decides which XML is inflated, and inflateInternal builds and returns the
   * matching binding.
   */
  @NonNull
  @Deprecated
  public static BridaviaActivityDeregisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaActivityDeregisterBinding>inflateInternal(inflater, R.layout.bridavia_activity_deregister, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaActivityDeregisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaActivityDeregisterBinding>inflateInternal(inflater, R.layout.bridavia_activity_deregister, null, false, component);
  }

  public static BridaviaActivityDeregisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only when view is the root of a bridavia_activity_deregister inflation.
   */
  @Deprecated
  public static BridaviaActivityDeregisterBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaActivityDeregisterBinding)bind(component, view, R.layout.bridavia_activity_deregister);
  }
}
