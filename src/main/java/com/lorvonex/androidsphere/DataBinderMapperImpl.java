/*
 * Maps this module's layout resources to their generated data-binding classes. A layout resource
 * id is first turned into a small local id through a SparseIntArray. The root view's tag string
 * then picks the exact binding class, so portrait and landscape files of one layout can resolve to
 * different classes. getLayoutId runs the reverse path, from tag to resource id, and
 * convertBrIdToString turns bindable property ids into names. collectDependencies hands back the
 * base adapters mapper. The lookup tables are filled by static initializers, which Java runs
 * before a table is first read.
 */
package com.lorvonex.androidsphere;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvonex.androidsphere.databinding.AboutActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.AlertActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.ChooseRouteTypeItemBindingImpl;
import com.lorvonex.androidsphere.databinding.CoordinatesActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.CoordinatesActivityBindingLandImpl;
import com.lorvonex.androidsphere.databinding.DonateActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.DonateActivityBindingLandImpl;
import com.lorvonex.androidsphere.databinding.EditFavouriteActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.GpxTracksActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.MapLayersActivityBindingImpl;
// off while the range finder stays out of the build (README, "Out of the build"): its binding needs RangeFinderViewModel
//import com.lorvonex.androidsphere.databinding.RangeFinderViewBindingImpl;
import com.lorvonex.androidsphere.databinding.RenameFolderActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.SearchAddressItemBindingImpl;
import com.lorvonex.androidsphere.databinding.SearchAddressViewBindingImpl;
import com.lorvonex.androidsphere.databinding.SearchAddressViewBindingLandImpl;
import com.lorvonex.androidsphere.databinding.SeekbarLayoutBindingImpl;
import com.lorvonex.androidsphere.databinding.SetFileNameActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.SetRoadblockActivityBindingImpl;
import com.lorvonex.androidsphere.databinding.SimpleButtonWithTextBindingImpl;
import com.lorvonex.androidsphere.databinding.UploadActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 17 with no gaps or repeats. 0 is left out because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as a layout this mapper does not own. A
   * new layout needs a new number here, a put in the static block below and a case in the switch.
   */
  private static final int LAYOUT_ABOUTACTIVITY = 1;

  private static final int LAYOUT_ALERTACTIVITY = 2;

  private static final int LAYOUT_CHOOSEROUTETYPEITEM = 3;

  private static final int LAYOUT_COORDINATESACTIVITY = 4;

  private static final int LAYOUT_EDITFAVOURITEACTIVITY = 5;

  private static final int LAYOUT_GPXTRACKSACTIVITY = 6;

  private static final int LAYOUT_MAPLAYERSACTIVITY = 7;

  private static final int LAYOUT_RANGEFINDERVIEW = 8;

  private static final int LAYOUT_RENAMEFOLDERACTIVITY = 9;

  private static final int LAYOUT_SEARCHADDRESSITEM = 10;

  private static final int LAYOUT_SEARCHADDRESSVIEW = 11;

  private static final int LAYOUT_SEEKBARLAYOUT = 12;

  private static final int LAYOUT_SETFILENAMEACTIVITY = 13;

  private static final int LAYOUT_SETROADBLOCKACTIVITY = 14;

  private static final int LAYOUT_SIMPLEBUTTONWITHTEXT = 15;

  private static final int LAYOUT_UPLOADACTIVITY = 16;

  private static final int LAYOUT_DONATEACTIVITY = 17;

  /**
   * Sized for the 17 layouts put below, so the static block needs no growth.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Each put is keyed by the generated resource id, so a layout with both landscape and default
    // files still takes one entry. The tag check in getDataBinder tells those variants apart.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.about_activity, LAYOUT_ABOUTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_activity, LAYOUT_ALERTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.choose_route_type_item, LAYOUT_CHOOSEROUTETYPEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.coordinates_activity, LAYOUT_COORDINATESACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_favourite_activity, LAYOUT_EDITFAVOURITEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gpx_tracks_activity, LAYOUT_GPXTRACKSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_layers_activity, LAYOUT_MAPLAYERSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.range_finder_view, LAYOUT_RANGEFINDERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rename_folder_activity, LAYOUT_RENAMEFOLDERACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_address_item, LAYOUT_SEARCHADDRESSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_address_view, LAYOUT_SEARCHADDRESSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.seekbar_layout, LAYOUT_SEEKBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.set_file_name_activity, LAYOUT_SETFILENAMEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.set_roadblock_activity, LAYOUT_SETROADBLOCKACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.simple_button_with_text, LAYOUT_SIMPLEBUTTONWITHTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upload_activity, LAYOUT_UPLOADACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.donate_activity, LAYOUT_DONATEACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id that is absent from the table yields 0, which skips the whole block and
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The expected tag is a string such as layout/about_activity_0. A view with no tag at all is
      // a hard error here rather than a null result, but only once the layout id is known to
      // belong to this mapper.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ABOUTACTIVITY: {
          // Matching calls equals on the literal, so only a String with exactly this text passes.
          // Any other tag object or text, including a different numeric suffix, falls through to
          // the throw below.
          if ("layout/about_activity_0".equals(tag)) {
            return new AboutActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for about_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTACTIVITY: {
          if ("layout/alert_activity_0".equals(tag)) {
            return new AlertActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alert_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CHOOSEROUTETYPEITEM: {
          if ("layout/choose_route_type_item_0".equals(tag)) {
            return new ChooseRouteTypeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for choose_route_type_item is invalid. Received: " + tag);
        }
        // coordinates_activity has a layout-land file, so the tag decides the class.
        // layout-land/coordinates_activity_0 builds the Land binding,
        // layout/coordinates_activity_0 builds the default one, and any other tag throws.
        case  LAYOUT_COORDINATESACTIVITY: {
          if ("layout-land/coordinates_activity_0".equals(tag)) {
            return new CoordinatesActivityBindingLandImpl(component, view);
          }
          if ("layout/coordinates_activity_0".equals(tag)) {
            return new CoordinatesActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for coordinates_activity is invalid. Received: " + tag);
        }
        // Same two-way choice as coordinates_activity. The landscape tag gives
        // DonateActivityBindingLandImpl, and the default tag gives DonateActivityBindingImpl.
        case  LAYOUT_DONATEACTIVITY: {
          if ("layout-land/donate_activity_0".equals(tag)) {
            return new DonateActivityBindingLandImpl(component, view);
          }
          if ("layout/donate_activity_0".equals(tag)) {
            return new DonateActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for donate_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_EDITFAVOURITEACTIVITY: {
          if ("layout/edit_favourite_activity_0".equals(tag)) {
            return new EditFavouriteActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for edit_favourite_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_GPXTRACKSACTIVITY: {
          if ("layout/gpx_tracks_activity_0".equals(tag)) {
            return new GpxTracksActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gpx_tracks_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_MAPLAYERSACTIVITY: {
          if ("layout/map_layers_activity_0".equals(tag)) {
            return new MapLayersActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for map_layers_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_RANGEFINDERVIEW: {
          if ("layout/range_finder_view_0".equals(tag)) {
            // off while the range finder stays out of the build (README, "Out of the build"): its binding needs RangeFinderViewModel
            //return new RangeFinderViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for range_finder_view is invalid. Received: " + tag);
        }
        case  LAYOUT_RENAMEFOLDERACTIVITY: {
          if ("layout/rename_folder_activity_0".equals(tag)) {
            return new RenameFolderActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rename_folder_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHADDRESSITEM: {
          if ("layout/search_address_item_0".equals(tag)) {
            return new SearchAddressItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_address_item is invalid. Received: " + tag);
        }
        // Third layout with a landscape variant; each of its two tags builds its own binding
        // class.
        case  LAYOUT_SEARCHADDRESSVIEW: {
          if ("layout-land/search_address_view_0".equals(tag)) {
            return new SearchAddressViewBindingLandImpl(component, view);
          }
          if ("layout/search_address_view_0".equals(tag)) {
            return new SearchAddressViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_address_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SEEKBARLAYOUT: {
          if ("layout/seekbar_layout_0".equals(tag)) {
            return new SeekbarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for seekbar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SETFILENAMEACTIVITY: {
          if ("layout/set_file_name_activity_0".equals(tag)) {
            return new SetFileNameActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for set_file_name_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SETROADBLOCKACTIVITY: {
          if ("layout/set_roadblock_activity_0".equals(tag)) {
            return new SetRoadblockActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for set_roadblock_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SIMPLEBUTTONWITHTEXT: {
          if ("layout/simple_button_with_text_0".equals(tag)) {
            return new SimpleButtonWithTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for simple_button_with_text is invalid. Received: " + tag);
        }
        case  LAYOUT_UPLOADACTIVITY: {
          if ("layout/upload_activity_0".equals(tag)) {
            return new UploadActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upload_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the resource id has no entry in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Variant for a layout that inflates to several root views. Only the first view's tag is read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout in this mapper has a case here. A known id whose first view carries a tag
      // therefore still ends in null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for "no layout" in both the null and the unknown-tag case.
    if (tag == null) {
      return 0;
    }
    // A landscape tag and its default tag map to one resource id. For example,
    // layout-land/donate_activity_0 and layout/donate_activity_0 both give
    // R.layout.donate_activity. The null check before unboxing makes a miss return 0 instead of
    // throwing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 6 map to bindable property names. Any other id gives null, because SparseArray.get
    // returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single entry, the data binding library's base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested so that the name table is built only when convertBrIdToString first reads sKeys, not
   * when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 7 matches the seven ids put below, 0 through 6.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(7);

    static {
      // _all is the name the data binding library uses for an id that means every bindable
      // property changed at once.
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "addressItem");
      sKeys.put(3, "model");
      sKeys.put(4, "routeTypeItem");
      sKeys.put(5, "stringText");
      sKeys.put(6, "viewModel");
    }
  }

  /**
   * Also nested, so this table is built on the first call to getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * 20 entries: 17 layouts plus 3 landscape tags. Capacity 20 gives a 32-slot table with a
     * resize threshold of 24 (32 × 0.75), so filling never resizes.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      sKeys.put("layout/about_activity_0", R.layout.about_activity);
      sKeys.put("layout/alert_activity_0", R.layout.alert_activity);
      sKeys.put("layout/choose_route_type_item_0", R.layout.choose_route_type_item);
      // Both tags of a landscape layout point at the same resource id. getLayoutId cannot tell the
      // variants apart; only getDataBinder can, by comparing the tag itself.
      sKeys.put("layout-land/coordinates_activity_0", R.layout.coordinates_activity);
      sKeys.put("layout/coordinates_activity_0", R.layout.coordinates_activity);
      sKeys.put("layout/edit_favourite_activity_0", R.layout.edit_favourite_activity);
      sKeys.put("layout/gpx_tracks_activity_0", R.layout.gpx_tracks_activity);
      sKeys.put("layout/map_layers_activity_0", R.layout.map_layers_activity);
      sKeys.put("layout/range_finder_view_0", R.layout.range_finder_view);
      sKeys.put("layout/rename_folder_activity_0", R.layout.rename_folder_activity);
      sKeys.put("layout/search_address_item_0", R.layout.search_address_item);
      sKeys.put("layout-land/search_address_view_0", R.layout.search_address_view);
      sKeys.put("layout/search_address_view_0", R.layout.search_address_view);
      sKeys.put("layout/seekbar_layout_0", R.layout.seekbar_layout);
      sKeys.put("layout/set_file_name_activity_0", R.layout.set_file_name_activity);
      sKeys.put("layout/set_roadblock_activity_0", R.layout.set_roadblock_activity);
      sKeys.put("layout/simple_button_with_text_0", R.layout.simple_button_with_text);
      sKeys.put("layout/upload_activity_0", R.layout.upload_activity);
      sKeys.put("layout-land/donate_activity_0", R.layout.donate_activity);
      sKeys.put("layout/donate_activity_0", R.layout.donate_activity);
    }
  }
}
