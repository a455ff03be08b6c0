/*
 * Gives typed access to the views of bridavia_toolbar, three image buttons, a LinearLayout and a
 * TextView, and offers the ways to create or attach that binding. The fields are set once from the
 * subclass constructor and never change. The static factories either inflate the layout through
 * inflateInternal with its resource id or wrap a view that already holds it, the shorter forms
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
 * Base type of the binding of bridavia_toolbar: the views with ids as final fields.
 */
public abstract class BridaviaToolbarBinding extends ViewDataBinding {
  /**
   * Comes from slot 1 of the subclass's mapping; the following fields take slots 2 to 5 in
   * declaration order.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnBack;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnClose;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnProfile;

  /**
   * Slot 4 in the mapping, a LinearLayout rather than a button.
   */
  @NonNull
  public final android.widget.LinearLayout holder;

  @NonNull
  public final android.widget.TextView labelTitle;

  /**
   * Parameter order must match the slot order the subclass passes; all three buttons share one
   * type, so a swap would still compile.
   */
  protected BridaviaToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageButton btnBack, androidx.appcompat.widget.AppCompatImageButton btnClose, androidx.appcompat.widget.AppCompatImageButton btnProfile, android.widget.LinearLayout holder, android.widget.TextView labelTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnProfile = btnProfile;
    this.holder = holder;
    this.labelTitle = labelTitle;
  }

  @NonNull
  public static BridaviaToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing null as root leaves attachToRoot without effect.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaToolbarBinding>inflateInternal(inflater, R.layout.bridavia_toolbar, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the caller attaches the root.
    return ViewDataBinding.<BridaviaToolbarBinding>inflateInternal(inflater, R.layout.bridavia_toolbar, null, false, component);
  }

  public static BridaviaToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being this layout's root.
    return (BridaviaToolbarBinding)bind(component, view, R.layout.bridavia_toolbar);
  }
}
