/*
 * Holds the typed handles for bridavia_fragment_location_disabled, a button and an included
 * toolbar binding, and offers static inflate and bind overloads that return them. A subclass
 * constructor sets both final fields once, and this type declares no variables.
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
 * Base type of the binding of bridavia_fragment_location_disabled: the views with ids as final fields.
 */
public abstract class BridaviaFragmentLocationDisabledBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnEnableLocation;

  /**
   * The included toolbar, exposed as a BridaviaToolbarBinding rather than as a view.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * The third argument is the local field count handed to ViewDataBinding.
   */
  protected BridaviaFragmentLocationDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnEnableLocation, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnEnableLocation = btnEnableLocation;
    this.toolbar = toolbar;
  }

  @NonNull
  public static BridaviaFragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed layout id and returns the binding that the layout maps to.
    return ViewDataBinding.<BridaviaFragmentLocationDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_location_disabled, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentLocationDisabledBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentLocationDisabledBinding>inflateInternal(inflater, R.layout.bridavia_fragment_location_disabled, null, false, component);
  }

  public static BridaviaFragmentLocationDisabledBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentLocationDisabledBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from bridavia_fragment_location_disabled.
    return (BridaviaFragmentLocationDisabledBinding)bind(component, view, R.layout.bridavia_fragment_location_disabled);
  }
}
