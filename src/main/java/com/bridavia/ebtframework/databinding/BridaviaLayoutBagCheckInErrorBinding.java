/*
 * Base binding for the bag check-in error layout, holding its one id'd view, the try-again button.
 * Instances come from the static inflate and bind methods, which pass the layout resource to the
 * library. The shorter forms use the default component; the deprecated forms take one explicitly.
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
 * Base type of the binding of bridavia_layout_bag_check_in_error: the views with ids as final fields.
 */
public abstract class BridaviaLayoutBagCheckInErrorBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnTryAgain;

  /**
   * The button arrives already found by the subclass; the local field count is passed through to
   * ViewDataBinding unchanged.
   */
  protected BridaviaLayoutBagCheckInErrorBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnTryAgain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnTryAgain = btnTryAgain;
  }

  @NonNull
  public static BridaviaLayoutBagCheckInErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutBagCheckInErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBagCheckInErrorBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_error, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBagCheckInErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBagCheckInErrorBinding>inflateInternal(inflater, R.layout.bridavia_layout_bag_check_in_error, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout; the cast in the component form assumes it came
   * from that layout.
   */
  public static BridaviaLayoutBagCheckInErrorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutBagCheckInErrorBinding bind(@NonNull View view, @Nullable Object component) {
    return (BridaviaLayoutBagCheckInErrorBinding)bind(component, view, R.layout.bridavia_layout_bag_check_in_error);
  }
}
