/*
 * Gives typed access to the views of the bridavia_fragment_ready_to_check_in_bag layout: a
 * check-in button, the included toolbar's binding and a WebView, each fixed by the constructor.
 * inflate creates a new tree from that layout and returns its binding. bind attaches a binding to
 * a tree already inflated from it. The overloads without a component forward
 * DataBindingUtil.getDefaultComponent() to the deprecated ones that take it.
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
 * Base type of the binding of bridavia_fragment_ready_to_check_in_bag: the views with ids as final fields.
 */
public abstract class BridaviaFragmentReadyToCheckInBagBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnCheckIn;

  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  /**
   * A WebView from the layout; this binding only stores it and sets nothing on it.
   */
  @NonNull
  public final android.webkit.WebView webViewPreLoad;

  /**
   * Parameter order follows the field order, so a subclass must pass the button, then the toolbar
   * binding, then the WebView.
   */
  protected BridaviaFragmentReadyToCheckInBagBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnCheckIn, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar, android.webkit.WebView webViewPreLoad) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheckIn = btnCheckIn;
    this.toolbar = toolbar;
    this.webViewPreLoad = webViewPreLoad;
  }

  @NonNull
  public static BridaviaFragmentReadyToCheckInBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new tree under root; false only uses root for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentReadyToCheckInBagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentReadyToCheckInBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentReadyToCheckInBagBinding>inflateInternal(inflater, R.layout.bridavia_fragment_ready_to_check_in_bag, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentReadyToCheckInBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentReadyToCheckInBagBinding>inflateInternal(inflater, R.layout.bridavia_fragment_ready_to_check_in_bag, null, false, component);
  }

  public static BridaviaFragmentReadyToCheckInBagBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentReadyToCheckInBagBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaFragmentReadyToCheckInBagBinding)bind(component, view, R.layout.bridavia_fragment_ready_to_check_in_bag);
  }
}
