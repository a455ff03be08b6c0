/*
 * Declares the update-EBT layout's views and included bindings as public final fields, together
 * with the showStateIndicators variable, and provides static inflate and bind factories. Every
 * factory ends in ViewDataBinding.inflateInternal or bind with the bridavia_fragment_update_ebt
 * layout id. Because this class is abstract, what comes back is a concrete subclass, whose
 * constructor passes the mapped views to the protected constructor here. The non-deprecated forms
 * supply DataBindingUtil's default component; the deprecated forms take the component as an
 * argument.
 */
package com.bridavia.ebtframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bridavia.ebtframework.R;

/**
 * Base binding for the bridavia_fragment_update_ebt layout. It holds one final field per view with
 * an id, the four included layout bindings and the showStateIndicators variable. The subclass
 * fills the fields and applies the variable.
 */
public abstract class BridaviaFragmentUpdateEbtBinding extends ViewDataBinding {
  // views
  @NonNull
  public final AppCompatButton btnCheckInMoreBags;

  @NonNull
  public final AppCompatButton btnCloseFramework;

  @NonNull
  public final AppCompatButton btnTryAgain;

  /**
   * The three colour indicators are typed as plain View, so only View methods are available on
   * them.
   */
  @NonNull
  public final View colorIndicatorBluetooth;

  @NonNull
  public final View colorIndicatorNfc;

  @NonNull
  public final View colorIndicatorNfcAndBluetooth;

  @NonNull
  public final LinearLayout holderProgress;

  /**
   * This is the container whose visibility the subclass sets from showStateIndicators.
   */
  @NonNull
  public final LinearLayout holderStateIndicators;

  @NonNull
  public final ImageView ivProgress1;

  /**
   * ivProgress10 sits between ivProgress1 and ivProgress2 in the constructor's parameter order, so
   * the argument position, not the number in the name, decides which view lands here.
   */
  @NonNull
  public final ImageView ivProgress10;

  @NonNull
  public final ImageView ivProgress2;

  @NonNull
  public final ImageView ivProgress3;

  @NonNull
  public final ImageView ivProgress4;

  @NonNull
  public final ImageView ivProgress5;

  @NonNull
  public final ImageView ivProgress6;

  @NonNull
  public final ImageView ivProgress7;

  @NonNull
  public final ImageView ivProgress8;

  @NonNull
  public final ImageView ivProgress9;

  @NonNull
  public final AppCompatImageView ivUpdateResult;

  /**
   * Included layouts are held as their own binding objects rather than as views; their inner views
   * are reached through these bindings.
   */
  @NonNull
  public final BridaviaLayoutBarcodeBinding layoutBarcode;

  @NonNull
  public final LinearLayout layoutButtonsWrapper;

  @NonNull
  public final BridaviaLayoutNfcInstructionBinding layoutEbtInstructions;

  @NonNull
  public final BridaviaLayoutEbtInfoBinding layoutUpdateEbtInfo;

  @NonNull
  public final ProgressBar pbUpdatingTag;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * This is the same toolbar binding type that the start screen's binding also includes.
   */
  @NonNull
  public final BridaviaToolbarBinding toolbar;

  @NonNull
  public final AppCompatTextView tvUpdateProgress;

  @NonNull
  public final AppCompatTextView tvUpdateSubtitle;

  /**
   * A constraint Group sets the visibility of all the views it references together.
   */
  @NonNull
  public final Group updateProgressGroup;

  // variables
  @Bindable
  protected Boolean mShowStateIndicators;

  /**
   * _localFieldCount is the number of observed child fields; the subclass passes 4, one for each
   * included binding. The views arrive already mapped and cast.
   */
  protected BridaviaFragmentUpdateEbtBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCheckInMoreBags, AppCompatButton btnCloseFramework,
      AppCompatButton btnTryAgain, View colorIndicatorBluetooth, View colorIndicatorNfc,
      View colorIndicatorNfcAndBluetooth, LinearLayout holderProgress,
      LinearLayout holderStateIndicators, ImageView ivProgress1, ImageView ivProgress10,
      ImageView ivProgress2, ImageView ivProgress3, ImageView ivProgress4, ImageView ivProgress5,
      ImageView ivProgress6, ImageView ivProgress7, ImageView ivProgress8, ImageView ivProgress9,
      AppCompatImageView ivUpdateResult, BridaviaLayoutBarcodeBinding layoutBarcode,
      LinearLayout layoutButtonsWrapper, BridaviaLayoutNfcInstructionBinding layoutEbtInstructions,
      BridaviaLayoutEbtInfoBinding layoutUpdateEbtInfo, ProgressBar pbUpdatingTag,
      NestedScrollView scrollView, BridaviaToolbarBinding toolbar,
      AppCompatTextView tvUpdateProgress, AppCompatTextView tvUpdateSubtitle,
      Group updateProgressGroup) {
    // The base class is set up first; each field is then assigned once and, being final, never
    // changes.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheckInMoreBags = btnCheckInMoreBags;
    this.btnCloseFramework = btnCloseFramework;
    this.btnTryAgain = btnTryAgain;
    this.colorIndicatorBluetooth = colorIndicatorBluetooth;
    this.colorIndicatorNfc = colorIndicatorNfc;
    this.colorIndicatorNfcAndBluetooth = colorIndicatorNfcAndBluetooth;
    this.holderProgress = holderProgress;
    this.holderStateIndicators = holderStateIndicators;
    this.ivProgress1 = ivProgress1;
    this.ivProgress10 = ivProgress10;
    this.ivProgress2 = ivProgress2;
    this.ivProgress3 = ivProgress3;
    this.ivProgress4 = ivProgress4;
    this.ivProgress5 = ivProgress5;
    this.ivProgress6 = ivProgress6;
    this.ivProgress7 = ivProgress7;
    this.ivProgress8 = ivProgress8;
    this.ivProgress9 = ivProgress9;
    this.ivUpdateResult = ivUpdateResult;
    this.layoutBarcode = layoutBarcode;
    this.layoutButtonsWrapper = layoutButtonsWrapper;
    this.layoutEbtInstructions = layoutEbtInstructions;
    this.layoutUpdateEbtInfo = layoutUpdateEbtInfo;
    this.pbUpdatingTag = pbUpdatingTag;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.tvUpdateProgress = tvUpdateProgress;
    this.tvUpdateSubtitle = tvUpdateSubtitle;
    this.updateProgressGroup = updateProgressGroup;
  }

  /**
   * This is abstract so that the subclass can record the change as a dirty bit and request a
   * rebind.
   */
  public abstract void setShowStateIndicators(@Nullable Boolean ShowStateIndicators);

  @Nullable
  public Boolean getShowStateIndicators() {
    return mShowStateIndicators;
  }

  @NonNull
  public static BridaviaFragmentUpdateEbtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated four-argument form with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentUpdateEbtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BridaviaFragmentUpdateEbtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated tree is added to root; root may be null, in which case
    // the layout is created without a parent.
    return ViewDataBinding.<BridaviaFragmentUpdateEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_update_ebt, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static BridaviaFragmentUpdateEbtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view's XML layout parameters are not resolved against
    // any container.
    return ViewDataBinding.<BridaviaFragmentUpdateEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_update_ebt, null, false, component);
  }

  /**
   * view must be the root of an inflated bridavia_fragment_update_ebt layout.
   */
  public static BridaviaFragmentUpdateEbtBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentUpdateEbtBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind returns a ViewDataBinding, which is cast here to this type.
    return (BridaviaFragmentUpdateEbtBinding)bind(component, view, R.layout.bridavia_fragment_update_ebt);
  }
}
