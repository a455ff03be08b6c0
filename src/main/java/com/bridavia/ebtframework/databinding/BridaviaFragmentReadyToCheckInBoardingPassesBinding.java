/*
 * Gives typed access to the views of the bridavia_fragment_ready_to_check_in_boarding_passes
 * layout: a LinearLayout container, the included toolbar's binding and a WebView, each set once by
 * the constructor. The inflate methods create the tree from that layout resource. The bind methods
 * wrap a tree already inflated from it. Every short overload supplies
 * DataBindingUtil.getDefaultComponent() and delegates, so the layout id appears only in the
 * deprecated overloads.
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
 * Base type of the binding of bridavia_fragment_ready_to_check_in_boarding_passes: the views with ids as final fields.
 */
public abstract class BridaviaFragmentReadyToCheckInBoardingPassesBinding extends ViewDataBinding {
  /**
   * A LinearLayout stored as found in the layout; this class adds nothing to it.
   */
  @NonNull
  public final android.widget.LinearLayout layoutBoardingPasses;

  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  @NonNull
  public final android.webkit.WebView webViewPreLoad;

  /**
   * Runs from the subclass once the three views are found; _localFieldCount passes through to
   * ViewDataBinding.
   */
  protected BridaviaFragmentReadyToCheckInBoardingPassesBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout layoutBoardingPasses, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar, android.webkit.WebView webViewPreLoad) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutBoardingPasses = layoutBoardingPasses;
    this.toolbar = toolbar;
    this.webViewPreLoad = webViewPreLoad;
  }

  @NonNull
  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentReadyToCheckInBoardingPassesBinding>inflateInternal(inflater, R.layout.bridavia_fragment_ready_to_check_in_boarding_passes, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the returned root has no container layout parameters until it
    // is added somewhere.
    return ViewDataBinding.<BridaviaFragmentReadyToCheckInBoardingPassesBinding>inflateInternal(inflater, R.layout.bridavia_fragment_ready_to_check_in_boarding_passes, null, false, component);
  }

  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentReadyToCheckInBoardingPassesBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here selects which binding is created, and the cast relies on it being
    // this layout's id.
    return (BridaviaFragmentReadyToCheckInBoardingPassesBinding)bind(component, view, R.layout.bridavia_fragment_ready_to_check_in_boarding_passes);
  }
}
