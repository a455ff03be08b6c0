/*
 * Declares the binding type for bridavia_layout_passenger_bag. It holds two line TextViews and a
 * nullable Bag variable whose setter subclasses implement, while getBag returns the stored field.
 * inflate and bind produce instances: the non-deprecated overloads add DataBindingUtil's default
 * component and forward to the deprecated overloads, which pass
 * R.layout.bridavia_layout_passenger_bag to ViewDataBinding.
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
 * Base type of the binding of bridavia_layout_passenger_bag: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaLayoutPassengerBagBinding extends ViewDataBinding {
  /**
   * The view with R.id.tv_line_1; the implementing class shows the Bag's first line in it.
   */
  @NonNull
  public final android.widget.TextView tvLine1;

  /**
   * The view with R.id.tv_line_2; it receives the Bag's second line.
   */
  @NonNull
  public final android.widget.TextView tvLine2;

  /**
   * Null until setBag is called; a null Bag leaves both line views with null text after the next
   * pass.
   */
  @Nullable
  protected com.bridavia.ebtframework.model.Bag mBag;

  protected BridaviaLayoutPassengerBagBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvLine1, android.widget.TextView tvLine2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvLine1 = tvLine1;
    this.tvLine2 = tvLine2;
  }

  /**
   * The implementation stores the Bag, marks bit 0x1, notifies observers and requests a rebind.
   */
  public abstract void setBag(@Nullable com.bridavia.ebtframework.model.Bag bag);

  @Nullable
  public com.bridavia.ebtframework.model.Bag getBag() {
    return mBag;
  }

  @NonNull
  public static BridaviaLayoutPassengerBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutPassengerBagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, adding the view to root only
    // when attachToRoot is true.
    return ViewDataBinding.<BridaviaLayoutPassengerBagBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_bag, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutPassengerBagBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null parent, no attaching: the view comes back detached, and the root's layout params are
    // ignored.
    return ViewDataBinding.<BridaviaLayoutPassengerBagBinding>inflateInternal(inflater, R.layout.bridavia_layout_passenger_bag, null, false, component);
  }

  public static BridaviaLayoutPassengerBagBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutPassengerBagBinding bind(@NonNull View view, @Nullable Object component) {
    // Unchecked cast; the view must be this layout's root.
    return (BridaviaLayoutPassengerBagBinding)bind(component, view, R.layout.bridavia_layout_passenger_bag);
  }
}
