/*
 * Gives typed access to the views of the bridavia_fragment_no_devices_found layout: a try-again
 * button and the binding of the included toolbar layout, both set once by the constructor. The
 * inflate methods build a new view tree from that layout and return its binding. The bind methods
 * wrap a tree already inflated from it. Calls without a component fall through to the deprecated
 * overloads with DataBindingUtil.getDefaultComponent().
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
 * Base type of the binding of bridavia_fragment_no_devices_found: the views with ids as final fields.
 */
public abstract class BridaviaFragmentNoDevicesFoundBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnTryAgain;

  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * Called from a subclass that has already located both views; _localFieldCount is passed
   * straight to ViewDataBinding.
   */
  protected BridaviaFragmentNoDevicesFoundBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnTryAgain, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnTryAgain = btnTryAgain;
    this.toolbar = toolbar;
  }

  @NonNull
  public static BridaviaFragmentNoDevicesFoundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentNoDevicesFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentNoDevicesFoundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentNoDevicesFoundBinding>inflateInternal(inflater, R.layout.bridavia_fragment_no_devices_found, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentNoDevicesFoundBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no layout parameters from a
    // container.
    return ViewDataBinding.<BridaviaFragmentNoDevicesFoundBinding>inflateInternal(inflater, R.layout.bridavia_fragment_no_devices_found, null, false, component);
  }

  public static BridaviaFragmentNoDevicesFoundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentNoDevicesFoundBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing this layout's id makes the created binding one for
    // bridavia_fragment_no_devices_found, which the cast relies on.
    return (BridaviaFragmentNoDevicesFoundBinding)bind(component, view, R.layout.bridavia_fragment_no_devices_found);
  }
}
