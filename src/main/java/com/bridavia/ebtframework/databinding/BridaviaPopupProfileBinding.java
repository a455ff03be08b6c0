/*
 * Describes the binding of bridavia_popup_profile: two TextViews by id plus one String variable,
 * emailAddress. The subclass supplies setEmailAddress, which stores into mEmailAddress and marks
 * the binding dirty, while getEmailAddress simply reads that field back. Inflate forms pass this
 * layout's id to inflateInternal and bind forms wrap an already inflated view, the shorter ones
 * adding DataBindingUtil's default component.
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
 * Base type of the binding of bridavia_popup_profile: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaPopupProfileBinding extends ViewDataBinding {
  /**
   * Filled from mapped slot 1 by the subclass constructor.
   */
  @NonNull
  public final android.widget.TextView holderChangeEmail;

  /**
   * Filled from mapped slot 2 by the subclass constructor.
   */
  @NonNull
  public final android.widget.TextView holderClearTag;

  /**
   * Starts null and holds whatever the last setEmailAddress call stored, including null.
   */
  @Nullable
  protected java.lang.String mEmailAddress;

  protected BridaviaPopupProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView holderChangeEmail, android.widget.TextView holderClearTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.holderChangeEmail = holderChangeEmail;
    this.holderClearTag = holderClearTag;
  }

  /**
   * Implementations must store the value in mEmailAddress so getEmailAddress returns it.
   */
  public abstract void setEmailAddress(@Nullable java.lang.String emailAddress);

  @Nullable
  public java.lang.String getEmailAddress() {
    // Returns the stored value directly, null until a setter call stores one.
    return mEmailAddress;
  }

  @NonNull
  public static BridaviaPopupProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaPopupProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaPopupProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaPopupProfileBinding>inflateInternal(inflater, R.layout.bridavia_popup_profile, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaPopupProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Detached inflation: no parent and no attach, so the caller adds the root itself.
    return ViewDataBinding.<BridaviaPopupProfileBinding>inflateInternal(inflater, R.layout.bridavia_popup_profile, null, false, component);
  }

  public static BridaviaPopupProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaPopupProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be this layout's root for the cast to hold.
    return (BridaviaPopupProfileBinding)bind(component, view, R.layout.bridavia_popup_profile);
  }
}
