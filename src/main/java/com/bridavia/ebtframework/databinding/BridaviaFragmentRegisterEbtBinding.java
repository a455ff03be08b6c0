/*
 * Gives typed access to the views of the bridavia_fragment_register_ebt layout and holds its one
 * variable, showNfcInstructionAnimation. The fields cover buttons, image and progress holders, ten
 * separate progress images, result and subtitle text, a progress bar, a ConstraintLayout Group and
 * four included layouts, which are reached through their own binding objects. All are passed to
 * and fixed by the constructor. The variable is read through getShowNfcInstructionAnimation and
 * changed through the abstract setter that a concrete binding implements. inflate builds the tree
 * from the layout resource, bind wraps one already inflated, and the short overloads forward
 * DataBindingUtil.getDefaultComponent().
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
 * Base type of the binding of bridavia_fragment_register_ebt: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaFragmentRegisterEbtBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnCloseFramework;

  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnTryAgain;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout holderImage;

  @NonNull
  public final android.widget.LinearLayout holderProgress;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivDeviceType;

  /**
   * ivProgress1 to ivProgress10 are separate fields rather than an array, so code that steps
   * through them must name each one.
   */
  @NonNull
  public final android.widget.ImageView ivProgress1;

  /**
   * Sits between ivProgress1 and ivProgress2 because fields and constructor parameters run in text
   * order of their names, where 10 sorts before 2. A caller must pass it in that position.
   */
  @NonNull
  public final android.widget.ImageView ivProgress10;

  @NonNull
  public final android.widget.ImageView ivProgress2;

  @NonNull
  public final android.widget.ImageView ivProgress3;

  @NonNull
  public final android.widget.ImageView ivProgress4;

  @NonNull
  public final android.widget.ImageView ivProgress5;

  @NonNull
  public final android.widget.ImageView ivProgress6;

  @NonNull
  public final android.widget.ImageView ivProgress7;

  @NonNull
  public final android.widget.ImageView ivProgress8;

  @NonNull
  public final android.widget.ImageView ivProgress9;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivRegisterResult;

  @NonNull
  public final android.widget.LinearLayout layoutButtonsWrapper;

  /**
   * Like layoutEbtText, layoutRegisterEbtInfo and toolbar, this is the binding of an included
   * layout, so its views are reached through its own fields.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding layoutEbtInstructions;

  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaLayoutEbtTextBinding layoutEbtText;

  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding layoutRegisterEbtInfo;

  @NonNull
  public final android.widget.ProgressBar pbUpdatingTag;

  /**
   * This toolbar is a BridaviaToolbarEbtBinding, a different type from the BridaviaToolbarBinding
   * used by the other fragment bindings here.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarEbtBinding toolbar;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvRegisterProgress;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvRegisterSubtitle;

  /**
   * A ConstraintLayout Group, so a visibility change on it applies to all the views it references.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Group updateProgressGroup;

  /**
   * Backing field of the layout variable. It is boxed, so null is a valid value, and it starts as
   * null in this class.
   */
  @Nullable
  protected java.lang.Boolean mShowNfcInstructionAnimation;

  /**
   * Takes all 25 views and included bindings in field order, with ivProgress10 right after
   * ivProgress1. Passing two views of the same type in swapped positions would compile and bind
   * the wrong fields.
   */
  protected BridaviaFragmentRegisterEbtBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnCloseFramework, androidx.appcompat.widget.AppCompatButton btnTryAgain, androidx.constraintlayout.widget.ConstraintLayout holderImage, android.widget.LinearLayout holderProgress, androidx.appcompat.widget.AppCompatImageView ivDeviceType, android.widget.ImageView ivProgress1, android.widget.ImageView ivProgress10, android.widget.ImageView ivProgress2, android.widget.ImageView ivProgress3, android.widget.ImageView ivProgress4, android.widget.ImageView ivProgress5, android.widget.ImageView ivProgress6, android.widget.ImageView ivProgress7, android.widget.ImageView ivProgress8, android.widget.ImageView ivProgress9, androidx.appcompat.widget.AppCompatImageView ivRegisterResult, android.widget.LinearLayout layoutButtonsWrapper, com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBinding layoutEbtInstructions, com.bridavia.ebtframework.databinding.BridaviaLayoutEbtTextBinding layoutEbtText, com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBinding layoutRegisterEbtInfo, android.widget.ProgressBar pbUpdatingTag, com.bridavia.ebtframework.databinding.BridaviaToolbarEbtBinding toolbar, androidx.appcompat.widget.AppCompatTextView tvRegisterProgress, androidx.appcompat.widget.AppCompatTextView tvRegisterSubtitle, androidx.constraintlayout.widget.Group updateProgressGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCloseFramework = btnCloseFramework;
    this.btnTryAgain = btnTryAgain;
    this.holderImage = holderImage;
    this.holderProgress = holderProgress;
    this.ivDeviceType = ivDeviceType;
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
    this.ivRegisterResult = ivRegisterResult;
    this.layoutButtonsWrapper = layoutButtonsWrapper;
    this.layoutEbtInstructions = layoutEbtInstructions;
    this.layoutEbtText = layoutEbtText;
    this.layoutRegisterEbtInfo = layoutRegisterEbtInfo;
    this.pbUpdatingTag = pbUpdatingTag;
    this.toolbar = toolbar;
    this.tvRegisterProgress = tvRegisterProgress;
    this.tvRegisterSubtitle = tvRegisterSubtitle;
    this.updateProgressGroup = updateProgressGroup;
  }

  /**
   * Abstract, so a concrete binding decides how a new value reaches the views. null is accepted.
   */
  public abstract void setShowNfcInstructionAnimation(@Nullable java.lang.Boolean showNfcInstructionAnimation);

  @Nullable
  public java.lang.Boolean getShowNfcInstructionAnimation() {
    // Returns the stored field as is, including null.
    return mShowNfcInstructionAnimation;
  }

  @NonNull
  public static BridaviaFragmentRegisterEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; attachToRoot decides whether the new tree is added under root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentRegisterEbtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentRegisterEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentRegisterEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_register_ebt, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentRegisterEbtBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // root is null and attachToRoot is false, so the tree is returned detached.
    return ViewDataBinding.<BridaviaFragmentRegisterEbtBinding>inflateInternal(inflater, R.layout.bridavia_fragment_register_ebt, null, false, component);
  }

  public static BridaviaFragmentRegisterEbtBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentRegisterEbtBinding bind(@NonNull View view, @Nullable Object component) {
    // Passing this layout's id makes the created binding one for bridavia_fragment_register_ebt,
    // which the cast relies on.
    return (BridaviaFragmentRegisterEbtBinding)bind(component, view, R.layout.bridavia_fragment_register_ebt);
  }
}
