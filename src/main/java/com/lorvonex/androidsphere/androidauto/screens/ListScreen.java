/*
 * Builds a full-screen list template without the map, with its rows made by toItemList from
 * listItemModelList once updateData has filled it.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Template;

import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel;

import java.util.ArrayList;

/**
 * A full-screen list: rows to tap, or (selectableList) options of which one is selected, the
 * selection going to didSelectItem.
 */
public abstract class ListScreen extends GemScreen {
    /**
     * Shown by the host when the list has no rows; an empty string sets no message.
     */
    public String noDataText = "";
    public boolean selectableList;
    public int selectedItemIndex;
    public ArrayList<GenericListItemModel> listItemModelList = new ArrayList<>();

    protected ListScreen(@NonNull CarContext context) {
        super(context, false);
    }

    public void didSelectItem(int index) {
    }

    @Override
    protected Template buildTemplate() {
        ListTemplate.Builder builder = new ListTemplate.Builder();
        if (toHeader() != null)
            builder.setHeader(toHeader());
        // While loading, the template carries only the header and the loading state, with no rows.
        if (loading)
            return builder.setLoading(true).build();

        ItemList.Builder list = toItemList(listItemModelList, noDataText, selectableList);
        // Selection is wired only when the list is selectable and has rows.
        if (selectableList && !listItemModelList.isEmpty()) {
            // An index outside the list falls back to the first row: selectedItemIndex 5 with
            // three items, or -1, selects index 0.
            int selected = selectedItemIndex >= 0 && selectedItemIndex < listItemModelList.size() ? selectedItemIndex : 0;
            list.setSelectedIndex(selected).setOnSelectedListener(this::didSelectItem);
        }
        return builder.setSingleList(list.build()).build();
    }
}
