/*
 * Declares the binding type for bridavia_layout_ebt_info. It exposes the activation button and
 * holds two nullable Boolean variables, nfcSupportedByEbt and nfcSupportedByPhone; subclasses
 * implement their setters, and the getters read the stored fields. Callers obtain an instance
 * through inflate or bind. The non-deprecated overloads supply DataBindingUtil's default component
 * and delegate to the deprecated ones, which call ViewDataBinding with
 * R.layout.bridavia_layout_ebt_info.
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
 * Base type of the binding of bridavia_layout_ebt_info: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaLayoutEbtInfoBinding extends ViewDataBinding {
  /**
   * Set once in the constructor from the view found for R.id.btn_activate_with_nfc.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnActivateWithNfc;

  /**
   * Stays null until a setter is called, so getNfcSupportedByEbt can return null as well as true
   * or false.
   */
  @Nullable
  protected java.lang.Boolean mNfcSupportedByEbt;

  @Nullable
  protected java.lang.Boolean mNfcSupportedByPhone;

  /**
   * _localFieldCount is passed straight to ViewDataBinding; the implementing class passes 0.
   */
  protected BridaviaLayoutEbtInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnActivateWithNfc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnActivateWithNfc = btnActivateWithNfc;
  }

  /**
   * The implementation stores the value, marks a dirty bit, notifies property observers and
   * requests a rebind.
   */
  public abstract void setNfcSupportedByEbt(@Nullable java.lang.Boolean nfcSupportedByEbt);

  @Nullable
  public java.lang.Boolean getNfcSupportedByEbt() {
    return mNfcSupportedByEbt;
  }

  public abstract void setNfcSupportedByPhone(@Nullable java.lang.Boolean nfcSupportedByPhone);

  @Nullable
  public java.lang.Boolean getNfcSupportedByPhone() {
    return mNfcSupportedByPhone;
  }

  @NonNull
  public static BridaviaLayoutEbtInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutEbtInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the overload that inflates with a null parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutEbtInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource and returns its binding cast to this type; when
    // attachToRoot is true, the inflated view is added to root.
    return ViewDataBinding.<BridaviaLayoutEbtInfoBinding>inflateInternal(inflater, R.layout.bridavia_layout_ebt_info, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutEbtInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the view is returned unattached, and
    // LayoutInflater ignores layout params declared on the root element.
    return ViewDataBinding.<BridaviaLayoutEbtInfoBinding>inflateInternal(inflater, R.layout.bridavia_layout_ebt_info, null, false, component);
  }

  public static BridaviaLayoutEbtInfoBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutEbtInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is unchecked; the view must be the root of bridavia_layout_ebt_info for the result
    // to be this type.
    return (BridaviaLayoutEbtInfoBinding)bind(component, view, R.layout.bridavia_layout_ebt_info);
  }
}
