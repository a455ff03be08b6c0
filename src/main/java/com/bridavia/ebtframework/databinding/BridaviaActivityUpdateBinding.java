/*
 * Declares the typed binding for bridavia_activity_update and exposes its one id-bearing view, a
 * FragmentContainerView, as navHostFragment. Every static factory ends in ViewDataBinding with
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
 * Base type of the binding of bridavia_activity_update: the views with ids as final fields.
 */
public abstract class BridaviaActivityUpdateBinding extends ViewDataBinding {
  @NonNull
  public final androidx.fragment.app.FragmentContainerView navHostFragment;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected BridaviaActivityUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.fragment.app.FragmentContainerView navHostFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navHostFragment = navHostFragment;
  }

  /**
   * The component comes from DataBindingUtil's process-wide default, so a component set there
   * applies to every binding inflated here.
   */
  @NonNull
  public static BridaviaActivityUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  @NonNull
  public static BridaviaActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id decides which XML is inflated, and inflateInternal builds and returns the
   * matching binding.
   */
  @NonNull
  @Deprecated
  public static BridaviaActivityUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaActivityUpdateBinding>inflateInternal(inflater, R.layout.bridavia_activity_update, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaActivityUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaActivityUpdateBinding>inflateInternal(inflater, R.layout.bridavia_activity_update, null, false, component);
  }

  public static BridaviaActivityUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast holds only when view is the root of a bridavia_activity_update inflation.
   */
  @Deprecated
  public static BridaviaActivityUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaActivityUpdateBinding)bind(component, view, R.layout.bridavia_activity_update);
  }
}
