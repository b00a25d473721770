/*
 * Turns an inflated root view into its typed binding object for 18 layouts, and answers reverse
 * lookups from tags and variable ids. A layout resource id is first translated into a small local
 * number through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then checks the root view's tag against
 * the one tag string accepted for that layout before building the binding. getLayoutId maps a tag
 * back to its resource id, convertBrIdToString maps a variable id to its name, and
 * collectDependencies supplies one mapper from the base adapters library. All tables are filled
 * once in static initializers and only read afterwards.
 */
package com.veltania.connect3;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veltania.connect3.databinding.ActivityAdminPasswordBindingImpl;
import com.veltania.connect3.databinding.ActivityChangeDevicePasswordBindingImpl;
import com.veltania.connect3.databinding.ActivityHomeBindingImpl;
import com.veltania.connect3.databinding.ActivityInfoBindingImpl;
import com.veltania.connect3.databinding.ActivityLoginBindingImpl;
import com.veltania.connect3.databinding.ActivityScannerBindingImpl;
import com.veltania.connect3.databinding.ActivitySelectionBindingImpl;
import com.veltania.connect3.databinding.ActivityWebViewBindingImpl;
import com.veltania.connect3.databinding.AlertDialogCommonBindingImpl;
import com.veltania.connect3.databinding.AlertErrorDialogCommonBindingImpl;
import com.veltania.connect3.databinding.DialogScannedDataBindingImpl;
import com.veltania.connect3.databinding.FragmentAdvanceConfigBindingImpl;
import com.veltania.connect3.databinding.FragmentMcuConfigBindingImpl;
import com.veltania.connect3.databinding.FragmentMeasurementBindingImpl;
import com.veltania.connect3.databinding.FragmentSensorConfigBindingImpl;
import com.veltania.connect3.databinding.FragmentWebViewBindingImpl;
import com.veltania.connect3.databinding.LayoutPasswordBindingImpl;
import com.veltania.connect3.databinding.PbDialogCommonBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can only
   * mean the layout id is not one of these 18. These constants must stay distinct and positive.
   */
  private static final int LAYOUT_ACTIVITYADMINPASSWORD = 1;

  private static final int LAYOUT_ACTIVITYCHANGEDEVICEPASSWORD = 2;

  private static final int LAYOUT_ACTIVITYHOME = 3;

  private static final int LAYOUT_ACTIVITYINFO = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYSCANNER = 6;

  private static final int LAYOUT_ACTIVITYSELECTION = 7;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 8;

  private static final int LAYOUT_ALERTDIALOGCOMMON = 9;

  private static final int LAYOUT_ALERTERRORDIALOGCOMMON = 10;

  private static final int LAYOUT_DIALOGSCANNEDDATA = 11;

  private static final int LAYOUT_FRAGMENTADVANCECONFIG = 12;

  private static final int LAYOUT_FRAGMENTMCUCONFIG = 13;

  private static final int LAYOUT_FRAGMENTMEASUREMENT = 14;

  private static final int LAYOUT_FRAGMENTSENSORCONFIG = 15;

  private static final int LAYOUT_FRAGMENTWEBVIEW = 16;

  private static final int LAYOUT_LAYOUTPASSWORD = 17;

  private static final int LAYOUT_PBDIALOGCOMMON = 18;

  /**
   * Keyed by R.layout resource id and valued by the local constants above. The capacity of 18 is
   * the number of entries the static block adds, and the array would still grow if more were put.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Each resource id gets its own local number. A new layout needs an entry here, a case in the
    // first getDataBinder switch and a tag in InnerLayoutIdLookup; otherwise it is treated as
    // unknown and getDataBinder returns null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_admin_password, LAYOUT_ACTIVITYADMINPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_device_password, LAYOUT_ACTIVITYCHANGEDEVICEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_info, LAYOUT_ACTIVITYINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scanner, LAYOUT_ACTIVITYSCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_selection, LAYOUT_ACTIVITYSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_view, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_dialog_common, LAYOUT_ALERTDIALOGCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_error_dialog_common, LAYOUT_ALERTERRORDIALOGCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_scanned_data, LAYOUT_DIALOGSCANNEDDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_advance_config, LAYOUT_FRAGMENTADVANCECONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mcu_config, LAYOUT_FRAGMENTMCUCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_measurement, LAYOUT_FRAGMENTMEASUREMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sensor_config, LAYOUT_FRAGMENTSENSORCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web_view, LAYOUT_FRAGMENTWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_password, LAYOUT_LAYOUTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pb_dialog_common, LAYOUT_PBDIALOGCOMMON);
  }

  /**
   * Builds the binding for a single root view in two steps: resource id to local number, then a
   * tag check inside the matching case. For example, a view inflated from activity_home has local
   * number 3 and must carry the tag "layout/activity_home_0" to get an ActivityHomeBindingImpl. A
   * layout id not in the table gives null rather than an exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Absent ids read as 0, which fails the positive check below and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is only read once the id is known to be one of these layouts. A known layout with
      // an untagged root view is an error, so this throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name with the _0 suffix. Any other non-null
      // tag for a recognized layout throws IllegalArgumentException naming the layout and the tag
      // received, and no case ever returns null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADMINPASSWORD: {
          if ("layout/activity_admin_password_0".equals(tag)) {
            return new ActivityAdminPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_admin_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEDEVICEPASSWORD: {
          if ("layout/activity_change_device_password_0".equals(tag)) {
            return new ActivityChangeDevicePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_device_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINFO: {
          if ("layout/activity_info_0".equals(tag)) {
            return new ActivityInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANNER: {
          if ("layout/activity_scanner_0".equals(tag)) {
            return new ActivityScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTION: {
          if ("layout/activity_selection_0".equals(tag)) {
            return new ActivitySelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_web_view_0".equals(tag)) {
            return new ActivityWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTDIALOGCOMMON: {
          if ("layout/alert_dialog_common_0".equals(tag)) {
            return new AlertDialogCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTERRORDIALOGCOMMON: {
          if ("layout/alert_error_dialog_common_0".equals(tag)) {
            return new AlertErrorDialogCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_error_dialog_common is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSCANNEDDATA: {
          if ("layout/dialog_scanned_data_0".equals(tag)) {
            return new DialogScannedDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_scanned_data is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADVANCECONFIG: {
          if ("layout/fragment_advance_config_0".equals(tag)) {
            return new FragmentAdvanceConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_advance_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMCUCONFIG: {
          if ("layout/fragment_mcu_config_0".equals(tag)) {
            return new FragmentMcuConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mcu_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEASUREMENT: {
          if ("layout/fragment_measurement_0".equals(tag)) {
            return new FragmentMeasurementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_measurement is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSENSORCONFIG: {
          if ("layout/fragment_sensor_config_0".equals(tag)) {
            return new FragmentSensorConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sensor_config is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBVIEW: {
          if ("layout/fragment_web_view_0".equals(tag)) {
            return new FragmentWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPASSWORD: {
          if ("layout/layout_password_0".equals(tag)) {
            return new LayoutPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_password is invalid. Received: " + tag);
        }
        case  LAYOUT_PBDIALOGCOMMON: {
          if ("layout/pb_dialog_common_0".equals(tag)) {
            return new PbDialogCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pb_dialog_common is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the lookup table, since every case either returns or
    // throws.
    return null;
  }

  /**
   * Overload for layouts whose binding spans several root views. A null or empty array returns
   * null before any lookup, and only the first view's tag is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here is bound from several root views, so the switch has no cases. A known
      // layout with a tagged first view ends at return null, while one whose first view has no tag
      // has already thrown above.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: "layout/activity_login_0" gives
   * R.layout.activity_login, while a null or unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for tags not in the table. The test below turns that into 0 instead
    // of unboxing null, which would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only variable id 0 is registered, as "_all"; any other id comes back null from
   * SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list on each call holding a fresh mapper from the androidx base
   * adapters package, so callers get a separate list and mapper every time.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class so its table is built on first access to sKeys rather than when
   * DataBinderMapperImpl itself is initialized. Its single entry matches BR._all.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps each accepted tag string to its layout resource id. The keys must match the strings
   * compared in getDataBinder character for character, or getLayoutId and getDataBinder disagree
   * about which tags are valid.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_admin_password_0", R.layout.activity_admin_password);
      sKeys.put("layout/activity_change_device_password_0", R.layout.activity_change_device_password);
      sKeys.put("layout/activity_home_0", R.layout.activity_home);
      sKeys.put("layout/activity_info_0", R.layout.activity_info);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_scanner_0", R.layout.activity_scanner);
      sKeys.put("layout/activity_selection_0", R.layout.activity_selection);
      sKeys.put("layout/activity_web_view_0", R.layout.activity_web_view);
      sKeys.put("layout/alert_dialog_common_0", R.layout.alert_dialog_common);
      sKeys.put("layout/alert_error_dialog_common_0", R.layout.alert_error_dialog_common);
      sKeys.put("layout/dialog_scanned_data_0", R.layout.dialog_scanned_data);
      sKeys.put("layout/fragment_advance_config_0", R.layout.fragment_advance_config);
      sKeys.put("layout/fragment_mcu_config_0", R.layout.fragment_mcu_config);
      sKeys.put("layout/fragment_measurement_0", R.layout.fragment_measurement);
      sKeys.put("layout/fragment_sensor_config_0", R.layout.fragment_sensor_config);
      sKeys.put("layout/fragment_web_view_0", R.layout.fragment_web_view);
      sKeys.put("layout/layout_password_0", R.layout.layout_password);
      sKeys.put("layout/pb_dialog_common_0", R.layout.pb_dialog_common);
    }
  }
}
