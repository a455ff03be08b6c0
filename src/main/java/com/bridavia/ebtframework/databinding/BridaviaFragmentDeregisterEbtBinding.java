/*
 * Declares the typed handle for the EBT deregister layout. It holds public final references to two
 * buttons, several images including ten numbered progress images, a Lottie animation view, a
 * progress bar and a ConstraintLayout Group. It also holds four included bindings for info, NFC
 * instruction, text and the EBT toolbar, plus one Boolean, showNfcInstructionAnimation, that a
 * subclass must apply. The inflate overloads supply the default DataBindingComponent and pass this
 * layout's resource to inflateInternal, optionally attaching to a parent; the bind overloads wrap
 * a view that is already inflated.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bridavia.ebtframework.R;

public abstract class BridaviaFragmentDeregisterEbtBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCloseFramework;

  @NonNull
  public final AppCompatButton btnTryAgain;

  @NonNull
  public final ConstraintLayout holderImage;

  @NonNull
  public final LinearLayout holderProgress;

  @NonNull
  public final AppCompatImageView ivDeregisterResult;

  @NonNull
  public final AppCompatImageView ivDeviceType;

  @NonNull
  public final ImageView ivProgress1;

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
  public final LinearLayout layoutButtonsWrapper;

  /**
   * Included layouts are exposed as their own binding objects, so their inner views are reached
   * through these fields.
   */
  @NonNull
  public final BridaviaLayoutEbtInfoBinding layoutDeregisterEbtInfo;

  @NonNull
  public final BridaviaLayoutNfcInstructionBinding layoutEbtInstructions;

  @NonNull
  public final BridaviaLayoutEbtTextBinding layoutEbtText;

  @NonNull
  public final LottieAnimationView lottieInstructions;

  @NonNull
  public final ProgressBar pbUpdatingTag;

  /**
   * Kept for the getter and null until set; how it affects the views is left to the implementing
   * subclass.
   */
  protected Boolean mShowNfcInstructionAnimation;

  @NonNull
  public final BridaviaToolbarEbtBinding toolbar;

  @NonNull
  public final AppCompatTextView tvDeregisterProgress;

  @NonNull
  public final AppCompatTextView tvDeregisterSubtitle;

  /**
   * A ConstraintLayout Group, so changing its visibility applies to every view it references.
   */
  @NonNull
  public final Group updateProgressGroup;

  protected BridaviaFragmentDeregisterEbtBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnCloseFramework, AppCompatButton btnTryAgain,
      ConstraintLayout holderImage, LinearLayout holderProgress,
      AppCompatImageView ivDeregisterResult, AppCompatImageView ivDeviceType, ImageView ivProgress1,
      ImageView ivProgress10, ImageView ivProgress2, ImageView ivProgress3, ImageView ivProgress4,
      ImageView ivProgress5, ImageView ivProgress6, ImageView ivProgress7, ImageView ivProgress8,
      ImageView ivProgress9, LinearLayout layoutButtonsWrapper,
      BridaviaLayoutEbtInfoBinding layoutDeregisterEbtInfo,
      BridaviaLayoutNfcInstructionBinding layoutEbtInstructions,
      BridaviaLayoutEbtTextBinding layoutEbtText, LottieAnimationView lottieInstructions,
      ProgressBar pbUpdatingTag, BridaviaToolbarEbtBinding toolbar,
      AppCompatTextView tvDeregisterProgress, AppCompatTextView tvDeregisterSubtitle,
      Group updateProgressGroup) {
    // Passes through the number of observed fields the subclass uses, so the base class can track
    // them.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCloseFramework = btnCloseFramework;
    this.btnTryAgain = btnTryAgain;
    this.holderImage = holderImage;
    this.holderProgress = holderProgress;
    this.ivDeregisterResult = ivDeregisterResult;
    this.ivDeviceType = ivDeviceType;
    // The numbered progress views arrive in parameter order 1, 10, then 2 to 9, so callers should
    // use the field names rather than rely on any order.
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
    this.layoutButtonsWrapper = layoutButtonsWrapper;
    this.layoutDeregisterEbtInfo = layoutDeregisterEbtInfo;
    this.layoutEbtInstructions = layoutEbtInstructions;
    this.layoutEbtText = layoutEbtText;
    this.lottieInstructions = lottieInstructions;
    this.pbUpdatingTag = pbUpdatingTag;
    this.toolbar = toolbar;
    this.tvDeregisterProgress = tvDeregisterProgress;
    this.tvDeregisterSubtitle = tvDeregisterSubtitle;
    this.updateProgressGroup = updateProgressGroup;
  }

  /**
   * Abstract: the subclass stores the value and decides how the layout reacts to it.
   */
  public abstract void setShowNfcInstructionAnimation(Boolean showNfcInstructionAnimation);

  public Boolean getShowNfcInstructionAnimation() {
    return mShowNfcInstructionAnimation;
  }

  @NonNull
  public static BridaviaFragmentDeregisterEbtBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component; when attachToRoot is true the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentDeregisterEbtBinding inflate(LayoutInflater inflater) {
    // Without a parent the view is inflated detached, with a null root and attachToRoot set to
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentDeregisterEbtBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentDeregisterEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_deregister_ebt, null, false, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentDeregisterEbtBinding inflate(LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentDeregisterEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_deregister_ebt, root, attachToRoot, component);
  }

  public static BridaviaFragmentDeregisterEbtBinding bind(@NonNull View view) {
    // Delegates with the default component, so the view must be the layout's root, as with the
    // overload below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentDeregisterEbtBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of bridavia_fragment_deregister_ebt, because the result is cast to
    // this type.
    return (BridaviaFragmentDeregisterEbtBinding)bind(component, view, R.layout.bridavia_fragment_deregister_ebt);
  }
}
