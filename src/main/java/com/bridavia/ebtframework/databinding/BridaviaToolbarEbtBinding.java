/*
 * Gives typed access to the two image buttons of bridavia_toolbar_ebt and offers the ways to
 * create or attach that binding. Both fields are set once from the subclass constructor. Every
 * inflate form hands this layout's resource id to inflateInternal, bind forms wrap a view that
 * already holds the layout, and forms without a component use DataBindingUtil's default one.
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
 * Base type of the binding of bridavia_toolbar_ebt: the views with ids as final fields.
 */
public abstract class BridaviaToolbarEbtBinding extends ViewDataBinding {
  /**
   * Comes from mapped slot 1.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnBack;

  /**
   * Comes from mapped slot 2.
   */
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageButton btnClose;

  /**
   * The two buttons share one type, so swapping the arguments would compile yet bind each field to
   * the other view.
   */
  protected BridaviaToolbarEbtBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageButton btnBack, androidx.appcompat.widget.AppCompatImageButton btnClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnClose = btnClose;
  }

  @NonNull
  public static BridaviaToolbarEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With a null root, attachToRoot is ignored and the tree stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaToolbarEbtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaToolbarEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaToolbarEbtBinding>inflateInternal(inflater, R.layout.bridavia_toolbar_ebt, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaToolbarEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attach: the caller must add the returned root.
    return ViewDataBinding.<BridaviaToolbarEbtBinding>inflateInternal(inflater, R.layout.bridavia_toolbar_ebt, null, false, component);
  }

  public static BridaviaToolbarEbtBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaToolbarEbtBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for a view that is this layout's root, since the result is cast without a check.
    return (BridaviaToolbarEbtBinding)bind(component, view, R.layout.bridavia_toolbar_ebt);
  }
}
