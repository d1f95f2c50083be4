/*
 * Builds a route preview template over the map. The title, header action and action strip are set
 * first; then, unless loading, one row is added per UIRouteModel in itemModelList. The host
 * formats each row's distance and travel time from spans, and it reports the chosen row to
 * didSelectItem, which does nothing unless overridden.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.DurationSpan;
import androidx.car.app.model.ForegroundCarColorSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate;

import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView;
import com.lorvonex.androidsphere.androidauto.model.UIActionModel;
import com.lorvonex.androidsphere.androidauto.model.UIRouteModel;

import java.util.ArrayList;

/**
 * The routes to the destination over the map, one selected (didSelectItem), each with its arrival
 * time, length and travel time in the colour of its traffic; and the button that starts navigation.
 */
public abstract class PreviewRoutesScreen extends GemScreen {
    public String noDataText = "";
    public int selectedIndex;
    public ArrayList<UIActionModel> actionStripModelList = new ArrayList<>();
    public UIActionModel navigateAction;
    public ArrayList<UIRouteModel> itemModelList = new ArrayList<>();

    protected PreviewRoutesScreen(@NonNull CarContext context) {
        super(context, true);
    }

    public void didSelectItem(int index) {
    }

    @Override
    protected Template buildTemplate() {
        RoutePreviewNavigationTemplate.Builder builder = new RoutePreviewNavigationTemplate.Builder();
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        Action header = toAction(headerAction);
        if (header != null)
            builder.setHeaderAction(header);
        ActionStrip strip = toActionStrip(actionStripModelList);
        if (strip != null)
            builder.setActionStrip(strip);
        // While loading, the template gets neither the item list nor the navigate action.
        if (loading)
            return builder.setLoading(true).build();

        ItemList.Builder list = new ItemList.Builder();
        for (UIRouteModel route : itemModelList) {
            // The single-space string only carries the span, which the host renders as a formatted
            // distance. That distance is made by GEMAndroidAutoMapView.getDistance from the
            // route's metres.
            SpannableString distance = new SpannableString(" ");
            distance.setSpan(DistanceSpan.create(GEMAndroidAutoMapView.INSTANCE.getDistance(route.getDistanceInMeters())),
                    0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString time = new SpannableString(" ");
            // The duration span takes the travel time in seconds, and the colour span tints the
            // same character with the route's traffic colour.
            time.setSpan(DurationSpan.create(route.getTimeInSeconds()), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            time.setSpan(ForegroundCarColorSpan.create(route.getTrafficColor()), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            list.addItem(new Row.Builder().setTitle(route.getEta()).addText(distance).addText(time).build());
        }
        if (noDataText != null && !noDataText.isEmpty())
            list.setNoItemsMessage(noDataText);
        // The index is clamped: selectedIndex 3 with two routes, or a negative one, selects the
        // first route.
        if (!itemModelList.isEmpty()) {
            int selected = selectedIndex >= 0 && selectedIndex < itemModelList.size() ? selectedIndex : 0;
            list.setSelectedIndex(selected);
        }
        // The selection listener is set even when the list is empty, so each selection the host
        // reports goes to didSelectItem.
        list.setOnSelectedListener(this::didSelectItem);
        builder.setItemList(list.build());
        Action navigate = toAction(navigateAction);
        // With no navigate model, or one that yields no action, the navigate action stays unset.
        if (navigate != null)
            builder.setNavigateAction(navigate);
        return builder.build();
    }
}
