/*
 * Base binding for the start fragment layout. It keeps one final reference per id'd view,
 * including the nested toolbar binding, and declares two Boolean variables, acceptedTerms and
 * checkBoxChecked. Callers get an instance through the static inflate or bind methods, which pass
 * the layout resource to the library; they never call the constructor. The views are fixed at
 * construction, while the two variables start out null and may change at any time.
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
 * Base type of the binding of bridavia_fragment_start: the views with ids as final fields, and its variables.
 */
public abstract class BridaviaFragmentStartBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnMoreInfo;

  @NonNull
  public final androidx.appcompat.widget.AppCompatButton btnProceed;

  @NonNull
  public final androidx.appcompat.widget.AppCompatEditText etEmail;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivAcceptTerms;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivHeader;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout layoutAcceptTerms;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout layoutInputEmail;

  @NonNull
  public final androidx.core.widget.NestedScrollView scrollView;

  /**
   * The included toolbar layout is held as its own binding, not as a view, so its views are
   * reached through that binding's fields.
   */
  @NonNull
  public final com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvEmailError;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvInfoLabel;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvMoreInfoDescription;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvStartDescription;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvTermsOfService;

  /**
   * Protected so the subclass's setter can store into it; the getter returns it unchanged.
   */
  @Nullable
  protected java.lang.Boolean mAcceptedTerms;

  /**
   * Same pattern as mAcceptedTerms: null until a value is stored.
   */
  @Nullable
  protected java.lang.Boolean mCheckBoxChecked;

  /**
   * Receives the views already found by the subclass, in the parameter order listed.
   * _localFieldCount tells ViewDataBinding how many observable fields to track.
   */
  protected BridaviaFragmentStartBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatButton btnMoreInfo, androidx.appcompat.widget.AppCompatButton btnProceed, androidx.appcompat.widget.AppCompatEditText etEmail, androidx.appcompat.widget.AppCompatImageView ivAcceptTerms, androidx.appcompat.widget.AppCompatImageView ivHeader, androidx.constraintlayout.widget.ConstraintLayout layoutAcceptTerms, androidx.constraintlayout.widget.ConstraintLayout layoutInputEmail, androidx.core.widget.NestedScrollView scrollView, com.bridavia.ebtframework.databinding.BridaviaToolbarBinding toolbar, androidx.appcompat.widget.AppCompatTextView tvEmailError, androidx.appcompat.widget.AppCompatTextView tvInfoLabel, androidx.appcompat.widget.AppCompatTextView tvMoreInfoDescription, androidx.appcompat.widget.AppCompatTextView tvStartDescription, androidx.appcompat.widget.AppCompatTextView tvTermsOfService) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMoreInfo = btnMoreInfo;
    this.btnProceed = btnProceed;
    this.etEmail = etEmail;
    this.ivAcceptTerms = ivAcceptTerms;
    this.ivHeader = ivHeader;
    this.layoutAcceptTerms = layoutAcceptTerms;
    this.layoutInputEmail = layoutInputEmail;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.tvEmailError = tvEmailError;
    this.tvInfoLabel = tvInfoLabel;
    this.tvMoreInfoDescription = tvMoreInfoDescription;
    this.tvStartDescription = tvStartDescription;
    this.tvTermsOfService = tvTermsOfService;
  }

  public abstract void setAcceptedTerms(@Nullable java.lang.Boolean acceptedTerms);

  @Nullable
  public java.lang.Boolean getAcceptedTerms() {
    // Returns the stored value, which is null before any set.
    return mAcceptedTerms;
  }

  public abstract void setCheckBoxChecked(@Nullable java.lang.Boolean checkBoxChecked);

  @Nullable
  public java.lang.Boolean getCheckBoxChecked() {
    return mCheckBoxChecked;
  }

  @NonNull
  public static BridaviaFragmentStartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default component. With attachToRoot true the inflated view is added to
    // root; with false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaFragmentStartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a view
    // tree.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentStartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Takes an explicit component. inflateInternal inflates the layout resource and returns the
    // binding for its root.
    return ViewDataBinding.<BridaviaFragmentStartBinding>inflateInternal(inflater, R.layout.bridavia_fragment_start, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaFragmentStartBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaFragmentStartBinding>inflateInternal(inflater, R.layout.bridavia_fragment_start, null, false, component);
  }

  /**
   * For a view already inflated from this layout, such as a fragment's view; returns the binding
   * for it.
   */
  public static BridaviaFragmentStartBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaFragmentStartBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from this layout resource.
    return (BridaviaFragmentStartBinding)bind(component, view, R.layout.bridavia_fragment_start);
  }
}
