/*
 * Builds a navigation template that carries no routing info, shown with the map visible.
 * updateData fills the two action lists and buildTemplate turns each list into its own action
 * strip.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;

import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.ArrayList;

/**
 * The map alone, with its buttons: the horizontal ones in the action strip, the vertical ones
 * beside the map.
 */
public abstract class FreeNavigationScreen extends GemScreen {
    public ArrayList<UIActionModel> horizontalActions = new ArrayList<>();
    public ArrayList<UIActionModel> verticalActions = new ArrayList<>();

    protected FreeNavigationScreen(@NonNull CarContext context) {
        super(context, true);
    }

    @Override
    protected Template buildTemplate() {
        NavigationTemplate.Builder builder = new NavigationTemplate.Builder();
        ActionStrip strip = toActionStrip(horizontalActions);
        // When no horizontal model yields an action, this falls back to a strip holding only the
        // app icon action, so setActionStrip is called on every build.
        builder.setActionStrip(strip != null ? strip : new ActionStrip.Builder().addAction(toAction(UIActionModel.Companion.appIconModel())).build());
        ActionStrip mapStrip = toActionStrip(verticalActions);
        // The map strip is left off when no vertical model yields an action.
        if (mapStrip != null)
            builder.setMapActionStrip(mapStrip);
        return builder.build();
    }
}
