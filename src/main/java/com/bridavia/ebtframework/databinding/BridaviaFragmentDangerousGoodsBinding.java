/*
 * Declares the typed handle for the dangerous goods layout. It holds public final references to
 * the button, both holders, the checkbox image, the info label, a BottomReachedListenerWebView and
 * the included toolbar binding, plus a nullable Boolean checkBoxChecked that a subclass applies to
 * the views. The inflate overloads fill in the default DataBindingComponent and pass this layout's
 * resource to inflateInternal; the bind overloads do the same for a view that is already inflated.
 */
package com.bridavia.ebtframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bridavia.ebtframework.R;
import com.bridavia.ebtframework.util.component.BottomReachedListenerWebView;

public abstract class BridaviaFragmentDangerousGoodsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton actionReadMoreOrConfirm;

  @NonNull
  public final LinearLayout holderAcceptTerms;

  @NonNull
  public final LinearLayout holderToolbar;

  @NonNull
  public final AppCompatImageView ivAcceptTerms;

  @NonNull
  public final TextView labelInfo;

  /**
   * Holds the last value passed to setCheckBoxChecked. It may be null, which
   * BridaviaFragmentDangerousGoodsBindingImpl shows as unchecked.
   */
  protected Boolean mCheckBoxChecked;

  @NonNull
  public final BridaviaToolbarBinding toolbar;

  @NonNull
  public final BottomReachedListenerWebView webViewDangerousGoods;

  protected BridaviaFragmentDangerousGoodsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton actionReadMoreOrConfirm, LinearLayout holderAcceptTerms,
      LinearLayout holderToolbar, AppCompatImageView ivAcceptTerms, TextView labelInfo,
      BridaviaToolbarBinding toolbar, BottomReachedListenerWebView webViewDangerousGoods) {
    // The local field count tells the base class how many observed fields the subclass uses; the
    // view references are stored as given.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionReadMoreOrConfirm = actionReadMoreOrConfirm;
    this.holderAcceptTerms = holderAcceptTerms;
    this.holderToolbar = holderToolbar;
    this.ivAcceptTerms = ivAcceptTerms;
    this.labelInfo = labelInfo;
    this.toolbar = toolbar;
    this.webViewDangerousGoods = webViewDangerousGoods;
  }

  /**
   * Abstract so the subclass can both store the value and schedule the rebind that updates the
   * checkbox image.
   */
  public abstract void setCheckBoxChecked(Boolean checkBoxChecked);

  public Boolean getCheckBoxChecked() {
    return mCheckBoxChecked;
  }

  @NonNull
  public static BridaviaFragmentDangerousGoodsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentDangerousGoodsBinding inflate(LayoutInflater inflater) {
    // Without a parent the view is inflated detached, because the overload below passes a null
    // root and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentDangerousGoodsBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentDangerousGoodsBinding>inflateInternal(inflater, R.layout.bridavia_fragment_dangerous_goods, null, false, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentDangerousGoodsBinding inflate(LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentDangerousGoodsBinding>inflateInternal(inflater, R.layout.bridavia_fragment_dangerous_goods, root, attachToRoot, component);
  }

  /**
   * The view must be the root of bridavia_fragment_dangerous_goods, because the result is cast to
   * this type.
   */
  public static BridaviaFragmentDangerousGoodsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentDangerousGoodsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (BridaviaFragmentDangerousGoodsBinding)bind(component, view, R.layout.bridavia_fragment_dangerous_goods);
  }
}
