/*
 * Builds a search template without the map. It holds the text field with its initial text, hint
 * and keyboard setting, a back header action by default, an optional action strip and, unless
 * loading, the result rows. The host's text callbacks are forwarded to the two abstract methods
 * that subclasses implement. Because each template request runs updateData and then buildTemplate,
 * values given to the setters take effect on the next request.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel;
import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.ArrayList;

/**
 * A search field over a list of results: each change of the text goes to onTextInputChanged, the
 * submitted text to onTextInputSubmit.
 */
public abstract class SearchScreen extends GemScreen {
    private String initialText = "";
    private String hintText = "";
    private String noDataText = "";
    private boolean showKeyboardByDefault;
    private ArrayList<UIActionModel> actionStripModelList = new ArrayList<>();
    private ArrayList<GenericListItemModel> listItemModelList = new ArrayList<>();

    protected SearchScreen(@NonNull CarContext context) {
        super(context, false);
        // The header starts as the back action. A subclass may replace headerAction, and if it is
        // null the header action is left unset.
        headerAction = UIActionModel.Companion.backModel();
    }

    public void setInitialText(String initialText) {
        this.initialText = initialText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setShowKeyboardByDefault(boolean showKeyboardByDefault) {
        this.showKeyboardByDefault = showKeyboardByDefault;
    }

    public void setActionStripModelList(ArrayList<UIActionModel> actionStripModelList) {
        this.actionStripModelList = actionStripModelList;
    }

    /**
     * Returns the list object itself, so a caller can change the rows in place.
     */
    public ArrayList<GenericListItemModel> getListItemModelList() {
        return listItemModelList;
    }

    public void setListItemModelList(ArrayList<GenericListItemModel> listItemModelList) {
        // Stores the given list object, not a copy. It must not be null, because buildTemplate
        // iterates over it.
        this.listItemModelList = listItemModelList;
    }

    public abstract void onTextInputChanged(@NonNull String value);

    public abstract void onTextInputSubmit(@NonNull String value);

    public void onListItemsVisibilityChanged(int startIndex, int endIndex) {
    }

    @Override
    protected Template buildTemplate() {
        SearchTemplate.Builder builder = new SearchTemplate.Builder(new SearchTemplate.SearchCallback() {
            @Override
            public void onSearchTextChanged(@NonNull String searchText) {
                onTextInputChanged(searchText);
            }

            @Override
            public void onSearchSubmitted(@NonNull String searchTerm) {
                onTextInputSubmit(searchTerm);
            }
        });
        // A null initial text is skipped, while an empty one is still passed to the builder.
        if (initialText != null)
            builder.setInitialSearchText(initialText);
        // The hint is set only when it is non-empty.
        if (hintText != null && !hintText.isEmpty())
            builder.setSearchHint(hintText);
        // Set on every build, so false is passed explicitly when the keyboard is not wanted.
        builder.setShowKeyboardByDefault(showKeyboardByDefault);
        Action action = toAction(headerAction);
        if (action != null)
            builder.setHeaderAction(action);
        ActionStrip strip = toActionStrip(actionStripModelList);
        if (strip != null)
            builder.setActionStrip(strip);
        // While loading, no item list is set.
        if (loading)
            return builder.setLoading(true).build();
        // The result rows are built as non-selectable, so each row gets its own toggle or tap from
        // toRow.
        return builder.setItemList(toItemList(listItemModelList, noDataText, false)
                .setOnItemsVisibilityChangedListener(this::onListItemsVisibilityChanged).build()).build();
    }
}
