/*
 * Wraps a list template in a map-with-content template, so a short list shows over the visible
 * map. updateData fills the list models and the action strip models before buildTemplate runs. The
 * rows are not selectable, and the host's reports of which rows are on screen go to
 * onListItemsVisibilityChanged.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.MapWithContentTemplate;

import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel;
import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.ArrayList;

/**
 * A short list over the map, with the map's buttons in an action strip; tells which rows show.
 */
public abstract class QuickListGEMScreen extends GemScreen {
    public String noDataText = "";
    public ArrayList<UIActionModel> actionStripModelList = new ArrayList<>();
    public ArrayList<GenericListItemModel> listItemModelList = new ArrayList<>();

    protected QuickListGEMScreen(@NonNull CarContext context) {
        super(context, true);
    }

    /**
     * Receives the first and last visible row indices reported by the host, and does nothing
     * unless overridden.
     */
    public void onListItemsVisibilityChanged(int startIndex, int endIndex) {
    }

    @Override
    protected Template buildTemplate() {
        ListTemplate.Builder list = new ListTemplate.Builder();
        if (toHeader() != null)
            list.setHeader(toHeader());
        // While loading, the inner list template holds only its header and the loading state.
        if (loading) {
            list.setLoading(true);
        } else {
            list.setSingleList(toItemList(listItemModelList, noDataText, false)
                    .setOnItemsVisibilityChangedListener(this::onListItemsVisibilityChanged).build());
        }

        MapWithContentTemplate.Builder builder = new MapWithContentTemplate.Builder().setContentTemplate(list.build());
        // The action strip belongs to the outer map template, and it is set only when one of its
        // models yields an action.
        ActionStrip strip = toActionStrip(actionStripModelList);
        if (strip != null)
            builder.setActionStrip(strip);
        return builder.build();
    }
}
