package com.lorvonex.androidsphere.androidauto.screens;

import androidx.activity.OnBackPressedCallback;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.Header;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.Toggle;
import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.LifecycleEventObserver;

import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView;
import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel;
import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.List;

/**
 * A car screen whose template is rebuilt from its fields: each time the host asks, updateData fills
 * the fields from the engine, then the screen's kind turns them into its template.
 * It tells whether the map shows behind it, hands its creation and destruction to onCreate and
 * onDestroy, and the car's back button to onBackPressed.
 */
public abstract class GemScreen extends Screen {
    public final CarContext context;
    private final boolean mapVisible;

    public String title = "";
    public UIActionModel headerAction;
    public boolean loading;

    protected GemScreen(@NonNull CarContext context, boolean mapVisible) {
        super(context);
        this.context = context;
        this.mapVisible = mapVisible;

        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE)
                onCreate();
            else if (event == Lifecycle.Event.ON_DESTROY)
                onDestroy();
        });
        context.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        });
    }

    public boolean isMapVisible() {
        return mapVisible;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** Back leaves this screen. */
    public void onBackPressed() {
        finish();
    }

    /** Fills the screen's fields; called each time the host asks for the template. */
    public abstract void updateData();

    /** The screen's template, from the fields that updateData has just filled. */
    protected abstract Template buildTemplate();

    @NonNull
    @Override
    public final Template onGetTemplate() {
        updateData();
        return buildTemplate();
    }

    protected Action toAction(UIActionModel model) {
        return model == null ? null : model.toAction(context);
    }

    /** The actions that have something to show, or null when none has. */
    protected ActionStrip toActionStrip(List<UIActionModel> models) {
        if (models == null)
            return null;
        ActionStrip.Builder builder = new ActionStrip.Builder();
        boolean any = false;
        for (UIActionModel model : models) {
            Action action = toAction(model);
            if (action != null) {
                builder.addAction(action);
                any = true;
            }
        }
        return any ? builder.build() : null;
    }

    protected Header toHeader() {
        Header.Builder builder = new Header.Builder();
        Action action = toAction(headerAction);
        if (action != null)
            builder.setStartHeaderAction(action);
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        return action == null && (title == null || title.isEmpty()) ? null : builder.build();
    }

    /**
     * A row with the item's title, distance, description and icon; in a selectable list the
     * selection stands for the tap, else it has its toggle, or its tap (and opens a further list
     * when browsable).
     */
    protected Row toRow(GenericListItemModel item, boolean selectable) {
        Row.Builder builder = new Row.Builder().setTitle(item.getTitle() == null ? "" : item.getTitle());
        if (item.getDistanceInMeters() > 0) {
            SpannableString distance = new SpannableString(" ");
            distance.setSpan(DistanceSpan.create(GEMAndroidAutoMapView.INSTANCE.getDistance(item.getDistanceInMeters())),
                    0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.addText(distance);
        }
        if (item.getDescription() != null && !item.getDescription().isEmpty())
            builder.addText(item.getDescription());
        if (item.getIcon() != null)
            builder.setImage(new CarIcon.Builder(IconCompat.createWithBitmap(item.getIcon())).build());
        if (selectable)
            return builder.build();

        if (item.getHasToggle()) {
            builder.setToggle(new Toggle.Builder(checked -> {
                if (item.getOnToggleChanged() != null)
                    item.getOnToggleChanged().invoke(checked);
            }).setChecked(item.getToggleChecked()).build());
        } else if (item.getOnClicked() != null) {
            builder.setOnClickListener(() -> item.getOnClicked().invoke());
            builder.setBrowsable(item.getBrowsable());
        }
        return builder.build();
    }

    protected ItemList.Builder toItemList(List<GenericListItemModel> items, String noDataText, boolean selectable) {
        ItemList.Builder builder = new ItemList.Builder();
        for (GenericListItemModel item : items)
            builder.addItem(toRow(item, selectable));
        if (noDataText != null && !noDataText.isEmpty())
            builder.setNoItemsMessage(noDataText);
        return builder;
    }
}
