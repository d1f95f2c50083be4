/*
 * Builds the navigation template shown over the map while a route is followed. updateData fills
 * navigationData and the two action lists, and buildTemplate reads the routing info and the
 * destination estimate from navigationData.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.car.app.navigation.model.RoutingInfo;

import com.lorvonex.androidsphere.androidauto.model.CarNavigationData;
import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.ArrayList;

/**
 * The map while navigating: the next turn and the one after it, the arrival estimate, and the
 * map's buttons.
 */
public abstract class NavigationScreen extends GemScreen {
    public ArrayList<UIActionModel> actionStripModelList = new ArrayList<>();
    public ArrayList<UIActionModel> mapActionStripModelList = new ArrayList<>();
    public CarNavigationData navigationData;

    protected NavigationScreen(@NonNull CarContext context) {
        super(context, true);
    }

    @Override
    protected Template buildTemplate() {
        NavigationTemplate.Builder builder = new NavigationTemplate.Builder();
        ActionStrip strip = toActionStrip(actionStripModelList);
        // Falls back to a strip holding only the app icon action when no model yields one, so an
        // action strip is set on every build.
        builder.setActionStrip(strip != null ? strip : new ActionStrip.Builder().addAction(toAction(UIActionModel.Companion.appIconModel())).build());
        ActionStrip mapStrip = toActionStrip(mapActionStripModelList);
        // The map strip is added only when one of its models yields an action.
        if (mapStrip != null)
            builder.setMapActionStrip(mapStrip);

        RoutingInfo routingInfo = navigationData != null ? navigationData.getRoutingInfo() : null;
        // With no navigation data, or data without routing info, a loading routing info is shown
        // instead and no destination estimate is set.
        if (routingInfo != null) {
            builder.setNavigationInfo(routingInfo);
            // navigationData cannot be null here, because routingInfo was taken from it.
            builder.setDestinationTravelEstimate(navigationData.getDestinationEstimate());
        } else {
            builder.setNavigationInfo(new RoutingInfo.Builder().setLoading(true).build());
        }
        return builder.build();
    }
}
