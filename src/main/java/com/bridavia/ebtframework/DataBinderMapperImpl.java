/*
 * Resolves a layout resource id, or a root-view tag, to the data-binding class of one of the
 * framework's 36 layouts. A static block maps each R.layout id to a private index from 1 to 36,
 * and getDataBinder switches on that index to construct the matching binding for the view.
 * getLayoutId goes the other way, from a "layout/<name>_0" tag to the R.layout id, and
 * convertBrIdToString names a BR id. Ids from other modules find nothing and give null or 0.
 * collectDependencies names the androidx base adapters mapper as the other mapper to consult.
 */
package com.bridavia.ebtframework;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.bridavia.ebtframework.databinding.BridaviaActivityDeregisterBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaActivityFirmwareBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaActivityImageBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaActivityRegisterBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaActivityUpdateBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentBluetoothDisabledBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentBluetoothPermissionDisabledBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentCheckingBagInBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentDangerousGoodsBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentDeregisterEbtBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentEnablePermissionsBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentFirmwareEbtBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentImageEbtBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentLocationDisabledBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentLocationPermissionDisabledBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentNoDevicesFoundBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentReadyToCheckInBagBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentReadyToCheckInBoardingPassesBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentRegisterEbtBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentStartBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaFragmentUpdateEbtBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutBagCheckInErrorBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutBagCheckInLoadingBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutBagCheckInSuccessBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutBarcodeBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutEbtInfoBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutEbtTextBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutNfcInstructionBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerBagBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerBagLoadingBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerNameBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerNoBagsBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerUnableToGetFlightsBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaPopupProfileBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaToolbarBindingImpl;
import com.bridavia.ebtframework.databinding.BridaviaToolbarEbtBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each layout of the framework to its binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean "not
   * a framework layout". The order is alphabetical by resource name and carries no other meaning.
   * What matters is that each index is distinct and that the static block and the switch pair it
   * with the same layout.
   */
  private static final int LAYOUT_BRIDAVIAACTIVITYDEREGISTER = 1;

  private static final int LAYOUT_BRIDAVIAACTIVITYFIRMWARE = 2;

  private static final int LAYOUT_BRIDAVIAACTIVITYIMAGE = 3;

  private static final int LAYOUT_BRIDAVIAACTIVITYREGISTER = 4;

  private static final int LAYOUT_BRIDAVIAACTIVITYUPDATE = 5;

  private static final int LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHDISABLED = 6;

  private static final int LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHPERMISSIONDISABLED = 7;

  private static final int LAYOUT_BRIDAVIAFRAGMENTCHECKINGBAGIN = 8;

  private static final int LAYOUT_BRIDAVIAFRAGMENTDANGEROUSGOODS = 9;

  private static final int LAYOUT_BRIDAVIAFRAGMENTDEREGISTEREBT = 10;

  private static final int LAYOUT_BRIDAVIAFRAGMENTENABLEPERMISSIONS = 11;

  private static final int LAYOUT_BRIDAVIAFRAGMENTFIRMWAREEBT = 12;

  private static final int LAYOUT_BRIDAVIAFRAGMENTIMAGEEBT = 13;

  private static final int LAYOUT_BRIDAVIAFRAGMENTLOCATIONDISABLED = 14;

  private static final int LAYOUT_BRIDAVIAFRAGMENTLOCATIONPERMISSIONDISABLED = 15;

  private static final int LAYOUT_BRIDAVIAFRAGMENTNODEVICESFOUND = 16;

  private static final int LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBAG = 17;

  private static final int LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBOARDINGPASSES = 18;

  private static final int LAYOUT_BRIDAVIAFRAGMENTREGISTEREBT = 19;

  private static final int LAYOUT_BRIDAVIAFRAGMENTSTART = 20;

  private static final int LAYOUT_BRIDAVIAFRAGMENTUPDATEEBT = 21;

  private static final int LAYOUT_BRIDAVIALAYOUTBAGCHECKINERROR = 22;

  private static final int LAYOUT_BRIDAVIALAYOUTBAGCHECKINLOADING = 23;

  private static final int LAYOUT_BRIDAVIALAYOUTBAGCHECKINSUCCESS = 24;

  private static final int LAYOUT_BRIDAVIALAYOUTBARCODE = 25;

  private static final int LAYOUT_BRIDAVIALAYOUTEBTINFO = 26;

  private static final int LAYOUT_BRIDAVIALAYOUTEBTTEXT = 27;

  private static final int LAYOUT_BRIDAVIALAYOUTNFCINSTRUCTION = 28;

  private static final int LAYOUT_BRIDAVIALAYOUTPASSENGERBAG = 29;

  private static final int LAYOUT_BRIDAVIALAYOUTPASSENGERBAGLOADING = 30;

  private static final int LAYOUT_BRIDAVIALAYOUTPASSENGERNAME = 31;

  private static final int LAYOUT_BRIDAVIALAYOUTPASSENGERNOBAGS = 32;

  private static final int LAYOUT_BRIDAVIALAYOUTPASSENGERUNABLETOGETFLIGHTS = 33;

  private static final int LAYOUT_BRIDAVIAPOPUPPROFILE = 34;

  private static final int LAYOUT_BRIDAVIATOOLBAR = 35;

  /**
   * The highest index equals the layout count of 36, the same count used as the capacity of both
   * lookups; another layout would need a new index, a put, a case and a tag entry.
   */
  private static final int LAYOUT_BRIDAVIATOOLBAREBT = 36;

  /**
   * Keyed by resource ids, which are large, scattered ints, hence a sparse array rather than a
   * plain array. The capacity of 36 gives one slot per layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // Pairs each R.layout id with its index. A layout left out here can never be bound by this
    // mapper, even though its case exists below.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_activity_deregister, LAYOUT_BRIDAVIAACTIVITYDEREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_activity_firmware, LAYOUT_BRIDAVIAACTIVITYFIRMWARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_activity_image, LAYOUT_BRIDAVIAACTIVITYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_activity_register, LAYOUT_BRIDAVIAACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_activity_update, LAYOUT_BRIDAVIAACTIVITYUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_bluetooth_disabled, LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_bluetooth_permission_disabled, LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHPERMISSIONDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_checking_bag_in, LAYOUT_BRIDAVIAFRAGMENTCHECKINGBAGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_dangerous_goods, LAYOUT_BRIDAVIAFRAGMENTDANGEROUSGOODS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_deregister_ebt, LAYOUT_BRIDAVIAFRAGMENTDEREGISTEREBT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_enable_permissions, LAYOUT_BRIDAVIAFRAGMENTENABLEPERMISSIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_firmware_ebt, LAYOUT_BRIDAVIAFRAGMENTFIRMWAREEBT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_image_ebt, LAYOUT_BRIDAVIAFRAGMENTIMAGEEBT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_location_disabled, LAYOUT_BRIDAVIAFRAGMENTLOCATIONDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_location_permission_disabled, LAYOUT_BRIDAVIAFRAGMENTLOCATIONPERMISSIONDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_no_devices_found, LAYOUT_BRIDAVIAFRAGMENTNODEVICESFOUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_ready_to_check_in_bag, LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_ready_to_check_in_boarding_passes, LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBOARDINGPASSES);
    // The order of these puts does not matter, because SparseIntArray keeps its keys sorted for
    // binary search.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_register_ebt, LAYOUT_BRIDAVIAFRAGMENTREGISTEREBT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_start, LAYOUT_BRIDAVIAFRAGMENTSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_fragment_update_ebt, LAYOUT_BRIDAVIAFRAGMENTUPDATEEBT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_error, LAYOUT_BRIDAVIALAYOUTBAGCHECKINERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_loading, LAYOUT_BRIDAVIALAYOUTBAGCHECKINLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_success, LAYOUT_BRIDAVIALAYOUTBAGCHECKINSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_barcode, LAYOUT_BRIDAVIALAYOUTBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_ebt_info, LAYOUT_BRIDAVIALAYOUTEBTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_ebt_text, LAYOUT_BRIDAVIALAYOUTEBTTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_nfc_instruction, LAYOUT_BRIDAVIALAYOUTNFCINSTRUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_bag, LAYOUT_BRIDAVIALAYOUTPASSENGERBAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_bag_loading, LAYOUT_BRIDAVIALAYOUTPASSENGERBAGLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_name, LAYOUT_BRIDAVIALAYOUTPASSENGERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_no_bags, LAYOUT_BRIDAVIALAYOUTPASSENGERNOBAGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_unable_to_get_flights, LAYOUT_BRIDAVIALAYOUTPASSENGERUNABLETOGETFLIGHTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_popup_profile, LAYOUT_BRIDAVIAPOPUPPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_toolbar, LAYOUT_BRIDAVIATOOLBAR);
    // This is the 36th put, so every index from 1 to 36 is used exactly once, and the switch has a
    // case for every value the lookup can return apart from 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.bridavia.ebtframework.R.layout.bridavia_toolbar_ebt, LAYOUT_BRIDAVIATOOLBAREBT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Worked example: the fragment_start layout's id gives 20, and case 20 builds its
    // FragmentStart binding. A layout id from the app gives 0, skips the switch and ends at null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Each case builds a new binding for the given view on every call; the mapper keeps no
      // instances.
      switch(localizedLayoutId) {
        case  LAYOUT_BRIDAVIAACTIVITYDEREGISTER: {
          // The index and the binding class here must name the same layout as the static block.
          // Swapping two constants would bind one layout with another layout's class.
          return new BridaviaActivityDeregisterBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAACTIVITYFIRMWARE: {
          return new BridaviaActivityFirmwareBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAACTIVITYIMAGE: {
          return new BridaviaActivityImageBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAACTIVITYREGISTER: {
          return new BridaviaActivityRegisterBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAACTIVITYUPDATE: {
          return new BridaviaActivityUpdateBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHDISABLED: {
          return new BridaviaFragmentBluetoothDisabledBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTBLUETOOTHPERMISSIONDISABLED: {
          // Index 7, not 6: the permission variant is a separate layout with its own binding,
          // distinct from the Bluetooth-disabled one above.
          return new BridaviaFragmentBluetoothPermissionDisabledBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTCHECKINGBAGIN: {
          return new BridaviaFragmentCheckingBagInBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTDANGEROUSGOODS: {
          return new BridaviaFragmentDangerousGoodsBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTDEREGISTEREBT: {
          return new BridaviaFragmentDeregisterEbtBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTENABLEPERMISSIONS: {
          return new BridaviaFragmentEnablePermissionsBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTFIRMWAREEBT: {
          return new BridaviaFragmentFirmwareEbtBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTIMAGEEBT: {
          return new BridaviaFragmentImageEbtBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTLOCATIONDISABLED: {
          return new BridaviaFragmentLocationDisabledBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTLOCATIONPERMISSIONDISABLED: {
          // Index 15 is the location permission layout, kept apart from the location-disabled
          // layout at 14 despite the similar names.
          return new BridaviaFragmentLocationPermissionDisabledBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTNODEVICESFOUND: {
          return new BridaviaFragmentNoDevicesFoundBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBAG: {
          return new BridaviaFragmentReadyToCheckInBagBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTREADYTOCHECKINBOARDINGPASSES: {
          // Index 18 is the boarding-passes variant, separate from the bag variant at 17; each
          // builds its own binding class.
          return new BridaviaFragmentReadyToCheckInBoardingPassesBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTREGISTEREBT: {
          return new BridaviaFragmentRegisterEbtBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTSTART: {
          return new BridaviaFragmentStartBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAFRAGMENTUPDATEEBT: {
          return new BridaviaFragmentUpdateEbtBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTBAGCHECKINERROR: {
          return new BridaviaLayoutBagCheckInErrorBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTBAGCHECKINLOADING: {
          return new BridaviaLayoutBagCheckInLoadingBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTBAGCHECKINSUCCESS: {
          return new BridaviaLayoutBagCheckInSuccessBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTBARCODE: {
          return new BridaviaLayoutBarcodeBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTEBTINFO: {
          return new BridaviaLayoutEbtInfoBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTEBTTEXT: {
          return new BridaviaLayoutEbtTextBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTNFCINSTRUCTION: {
          return new BridaviaLayoutNfcInstructionBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTPASSENGERBAG: {
          return new BridaviaLayoutPassengerBagBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTPASSENGERBAGLOADING: {
          // Index 30 is the loading layout of a passenger bag, separate from the passenger bag
          // layout at 29.
          return new BridaviaLayoutPassengerBagLoadingBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTPASSENGERNAME: {
          return new BridaviaLayoutPassengerNameBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTPASSENGERNOBAGS: {
          return new BridaviaLayoutPassengerNoBagsBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIALAYOUTPASSENGERUNABLETOGETFLIGHTS: {
          return new BridaviaLayoutPassengerUnableToGetFlightsBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIAPOPUPPROFILE: {
          return new BridaviaPopupProfileBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIATOOLBAR: {
          return new BridaviaToolbarBindingImpl(component, view);
        }
        case  LAYOUT_BRIDAVIATOOLBAREBT: {
          // Index 36, the EBT toolbar, is the last case and is distinct from the plain toolbar at
          // 35.
          return new BridaviaToolbarEbtBindingImpl(component, view);
        }
      }
    }
    // Reached for any id not in the lookup (index 0) or any index without a case; null tells the
    // caller that this mapper has no binding for the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null rather than reaching views[0], which would throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // No layout of the framework has a merge root, so a binding spans one view.
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets 0, the same answer as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Tags have the form "layout/<resource name>_0", as carried by the root view of a framework
    // layout. The toolbar layout's tag yields its R.layout id. A tag without the _0 suffix, or one
    // from another module, misses and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for a missing key, so any id outside 0 to 13 converts to null;
    // BR.title, 13, converts to "title".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A list of one: the androidx base adapters mapper, which the data-binding runtime then
    // consults alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse of BR, from id to name, for convertBrIdToString. As a nested static class it is loaded
   * on first access to sKeys, not with the outer class.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 14, one slot per BR constant from _all to title.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(14);

    static {
      // _all at 0 is a real entry, so id 0 converts to "_all" rather than null.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.acceptedTerms, "acceptedTerms");
      sKeys.put(BR.bag, "bag");
      sKeys.put(BR.bagCheckInState, "bagCheckInState");
      sKeys.put(BR.checkBoxChecked, "checkBoxChecked");
      sKeys.put(BR.description, "description");
      sKeys.put(BR.emailAddress, "emailAddress");
      sKeys.put(BR.nfcSupported, "nfcSupported");
      sKeys.put(BR.nfcSupportedByEbt, "nfcSupportedByEbt");
      sKeys.put(BR.nfcSupportedByPhone, "nfcSupportedByPhone");
      sKeys.put(BR.showNfcInstructionAnimation, "showNfcInstructionAnimation");
      sKeys.put(BR.showProfile, "showProfile");
      sKeys.put(BR.showStateIndicators, "showStateIndicators");
      // A new BR variable needs a line here too, or its id converts to null.
      sKeys.put(BR.title, "title");
    }
  }

  /**
   * Maps a root-view tag to the layout's resource id for getLayoutId; like InnerBrLookup, it is
   * filled only on first use.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the capacity of 36 up to 64 buckets. At the default load factor of 0.75 that
     * gives a resize threshold of 48, so the 36 entries fit without rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(36);

    static {
      // Each key is "layout/" plus the resource name plus "_0". The value is the same R.layout id
      // used as a key in INTERNAL_LAYOUT_ID_LOOKUP, so a resolved tag always yields an id that
      // getDataBinder accepts.
      sKeys.put("layout/bridavia_activity_deregister_0", com.bridavia.ebtframework.R.layout.bridavia_activity_deregister);
      sKeys.put("layout/bridavia_activity_firmware_0", com.bridavia.ebtframework.R.layout.bridavia_activity_firmware);
      sKeys.put("layout/bridavia_activity_image_0", com.bridavia.ebtframework.R.layout.bridavia_activity_image);
      sKeys.put("layout/bridavia_activity_register_0", com.bridavia.ebtframework.R.layout.bridavia_activity_register);
      sKeys.put("layout/bridavia_activity_update_0", com.bridavia.ebtframework.R.layout.bridavia_activity_update);
      sKeys.put("layout/bridavia_fragment_bluetooth_disabled_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_bluetooth_disabled);
      sKeys.put("layout/bridavia_fragment_bluetooth_permission_disabled_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_bluetooth_permission_disabled);
      sKeys.put("layout/bridavia_fragment_checking_bag_in_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_checking_bag_in);
      sKeys.put("layout/bridavia_fragment_dangerous_goods_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_dangerous_goods);
      sKeys.put("layout/bridavia_fragment_deregister_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_deregister_ebt);
      sKeys.put("layout/bridavia_fragment_enable_permissions_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_enable_permissions);
      sKeys.put("layout/bridavia_fragment_firmware_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_firmware_ebt);
      sKeys.put("layout/bridavia_fragment_image_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_image_ebt);
      sKeys.put("layout/bridavia_fragment_location_disabled_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_location_disabled);
      sKeys.put("layout/bridavia_fragment_location_permission_disabled_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_location_permission_disabled);
      sKeys.put("layout/bridavia_fragment_no_devices_found_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_no_devices_found);
      sKeys.put("layout/bridavia_fragment_ready_to_check_in_bag_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_ready_to_check_in_bag);
      // The two ready_to_check_in tags differ only in their last words, and each maps to its own
      // layout id.
      sKeys.put("layout/bridavia_fragment_ready_to_check_in_boarding_passes_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_ready_to_check_in_boarding_passes);
      sKeys.put("layout/bridavia_fragment_register_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_register_ebt);
      sKeys.put("layout/bridavia_fragment_start_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_start);
      sKeys.put("layout/bridavia_fragment_update_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_fragment_update_ebt);
      sKeys.put("layout/bridavia_layout_bag_check_in_error_0", com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_error);
      sKeys.put("layout/bridavia_layout_bag_check_in_loading_0", com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_loading);
      sKeys.put("layout/bridavia_layout_bag_check_in_success_0", com.bridavia.ebtframework.R.layout.bridavia_layout_bag_check_in_success);
      sKeys.put("layout/bridavia_layout_barcode_0", com.bridavia.ebtframework.R.layout.bridavia_layout_barcode);
      sKeys.put("layout/bridavia_layout_ebt_info_0", com.bridavia.ebtframework.R.layout.bridavia_layout_ebt_info);
      sKeys.put("layout/bridavia_layout_ebt_text_0", com.bridavia.ebtframework.R.layout.bridavia_layout_ebt_text);
      sKeys.put("layout/bridavia_layout_nfc_instruction_0", com.bridavia.ebtframework.R.layout.bridavia_layout_nfc_instruction);
      sKeys.put("layout/bridavia_layout_passenger_bag_0", com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_bag);
      sKeys.put("layout/bridavia_layout_passenger_bag_loading_0", com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_bag_loading);
      sKeys.put("layout/bridavia_layout_passenger_name_0", com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_name);
      sKeys.put("layout/bridavia_layout_passenger_no_bags_0", com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_no_bags);
      sKeys.put("layout/bridavia_layout_passenger_unable_to_get_flights_0", com.bridavia.ebtframework.R.layout.bridavia_layout_passenger_unable_to_get_flights);
      sKeys.put("layout/bridavia_popup_profile_0", com.bridavia.ebtframework.R.layout.bridavia_popup_profile);
      sKeys.put("layout/bridavia_toolbar_0", com.bridavia.ebtframework.R.layout.bridavia_toolbar);
      // Every key, this last one included, ends in _0. This map and INTERNAL_LAYOUT_ID_LOOKUP must
      // list the same 36 layouts; otherwise a layout found by tag would have no binding, or a
      // bindable layout could not be found by tag.
      sKeys.put("layout/bridavia_toolbar_ebt_0", com.bridavia.ebtframework.R.layout.bridavia_toolbar_ebt);
    }
  }
}
