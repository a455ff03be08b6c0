/*
 * Base binding for the barcode layout: seventeen final references to its id'd views, and no
 * variables. The views form three parallel groups, first, second and third. Each group has a
 * label, a LinearLayout and text views for destination, flight code and flight date. Name and
 * booking-provider text views sit outside the groups. An instance is created only through the
 * static inflate and bind methods, each of which ends in the library with this layout resource.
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
 * Base type of the binding of bridavia_layout_barcode: the views with ids as final fields.
 */
public abstract class BridaviaLayoutBarcodeBinding extends ViewDataBinding {
  /**
   * Fields are grouped by the ordinal in their names: labelFirst, layoutFirst and the tvFirst
   * views form the first group, and likewise for second and third.
   */
  @NonNull
  public final android.widget.TextView labelFirst;

  @NonNull
  public final android.widget.TextView labelSecond;

  @NonNull
  public final android.widget.TextView labelThird;

  @NonNull
  public final android.widget.LinearLayout layoutFirst;

  @NonNull
  public final android.widget.LinearLayout layoutSecond;

  @NonNull
  public final android.widget.LinearLayout layoutThird;

  /**
   * tvBookingProvider and tvName belong to none of the three groups.
   */
  @NonNull
  public final android.widget.TextView tvBookingProvider;

  @NonNull
  public final android.widget.TextView tvFirstDestination;

  @NonNull
  public final android.widget.TextView tvFirstFlightCode;

  @NonNull
  public final android.widget.TextView tvFirstFlightDate;

  @NonNull
  public final android.widget.TextView tvName;

  @NonNull
  public final android.widget.TextView tvSecondDestination;

  @NonNull
  public final android.widget.TextView tvSecondFlightCode;

  @NonNull
  public final android.widget.TextView tvSecondFlightDate;

  @NonNull
  public final android.widget.TextView tvThirdDestination;

  @NonNull
  public final android.widget.TextView tvThirdFlightCode;

  @NonNull
  public final android.widget.TextView tvThirdFlightDate;

  /**
   * Parameters follow the alphabetical order of the field names, not their position in the layout.
   * The subclass must pass views in exactly this order, because most share the TextView type and a
   * swapped pair would still compile.
   */
  protected BridaviaLayoutBarcodeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView labelFirst, android.widget.TextView labelSecond, android.widget.TextView labelThird, android.widget.LinearLayout layoutFirst, android.widget.LinearLayout layoutSecond, android.widget.LinearLayout layoutThird, android.widget.TextView tvBookingProvider, android.widget.TextView tvFirstDestination, android.widget.TextView tvFirstFlightCode, android.widget.TextView tvFirstFlightDate, android.widget.TextView tvName, android.widget.TextView tvSecondDestination, android.widget.TextView tvSecondFlightCode, android.widget.TextView tvSecondFlightDate, android.widget.TextView tvThirdDestination, android.widget.TextView tvThirdFlightCode, android.widget.TextView tvThirdFlightDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.labelFirst = labelFirst;
    this.labelSecond = labelSecond;
    this.labelThird = labelThird;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.tvBookingProvider = tvBookingProvider;
    this.tvFirstDestination = tvFirstDestination;
    this.tvFirstFlightCode = tvFirstFlightCode;
    this.tvFirstFlightDate = tvFirstFlightDate;
    this.tvName = tvName;
    this.tvSecondDestination = tvSecondDestination;
    this.tvSecondFlightCode = tvSecondFlightCode;
    this.tvSecondFlightDate = tvSecondFlightDate;
    this.tvThirdDestination = tvThirdDestination;
    this.tvThirdFlightCode = tvThirdFlightCode;
    this.tvThirdFlightDate = tvThirdFlightDate;
  }

  @NonNull
  public static BridaviaLayoutBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BridaviaLayoutBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach getRoot() to a view tree.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Takes an explicit component. inflateInternal inflates the resource and returns the binding
    // for its root.
    return ViewDataBinding.<BridaviaLayoutBarcodeBinding>inflateInternal(inflater, R.layout.bridavia_layout_barcode, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BridaviaLayoutBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<BridaviaLayoutBarcodeBinding>inflateInternal(inflater, R.layout.bridavia_layout_barcode, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static BridaviaLayoutBarcodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BridaviaLayoutBarcodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from this layout resource.
    return (BridaviaLayoutBarcodeBinding)bind(component, view, R.layout.bridavia_layout_barcode);
  }
}
