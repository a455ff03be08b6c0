/*
 * Declares the binding type for bridavia_layout_nfc_instruction. It exposes a TextView and a
 * Lottie animation view as final fields set by the constructor. inflate and bind create or attach
 * the binding; the non-deprecated overloads supply DataBindingUtil's default component and forward
 * to the deprecated overloads, which pass R.layout.bridavia_layout_nfc_instruction to
 * ViewDataBinding.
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
 * Base type of the binding of bridavia_layout_nfc_instruction: the views with ids as final fields.
 */
public abstract class BridaviaLayoutNfcInstructionBinding extends ViewDataBinding {
  /**
   * Taken from the view with R.id.label_link; marked non-null and never reassigned.
   */
  @NonNull
  public final android.widget.TextView labelLink;

  /**
   * The animation view from R.id.lottie_instructions; this class only holds the reference and does
   * not configure the view.
   */
  @NonNull
  public final com.airbnb.lottie.LottieAnimationView lottieInstructions;

  /**
   * Both views arrive already found and cast by the implementing class and are stored unchanged.
   */
  protected BridaviaLayoutNfcInstructionBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView labelLink, com.airbnb.lottie.LottieAnimationView lottieInstructions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelLink = labelLink;
    this.lottieInstructions = lottieInstructions;
  }

  @NonNull
  public static BridaviaLayoutNfcInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutNfcInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutNfcInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; attachToRoot decides whether
    // the view is added to root.
    return ViewDataBinding.<BridaviaLayoutNfcInstructionBinding>inflateInternal(inflater, R.layout.bridavia_layout_nfc_instruction, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutNfcInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false leave the view unattached, so layout params on its root element are
    // ignored.
    return ViewDataBinding.<BridaviaLayoutNfcInstructionBinding>inflateInternal(inflater, R.layout.bridavia_layout_nfc_instruction, null, false, component);
  }

  public static BridaviaLayoutNfcInstructionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutNfcInstructionBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of this layout for the cast to hold.
    return (BridaviaLayoutNfcInstructionBinding)bind(component, view, R.layout.bridavia_layout_nfc_instruction);
  }
}
