/*
 * Shows a license purchase screen whose title, icon, texts, price and button label all come from
 * the engine through GenericLicensesBuyData. createView builds the launch intent with a data
 * object wrapping the engine view id and hands it to GenericViewsManager on the UI thread.
 * onCreate fills the layout from that data and registers the activity with the data and the
 * activity stack. onDestroy undoes both and tells the engine the view closed. Back, menu and
 * search key releases are offered to the engine first.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.PriceBuyButton;

public class GenericLicensesBuyActivity extends GEMGenericActivity {

    private PriceBuyButton priceBtn, buyBtn;

    boolean toogle = true;

    /**
     * Read from the intent in onCreate; stays null when onCreate returns early, which onDestroy
     * and onHardwareButtonPressed check for.
     */
    GenericLicensesBuyData data;

    /**
     * Runs the intent building at once when already on the UI handler's looper thread, otherwise
     * posts it, so display always happens on that thread.
     */
    private static void createView(long activityId, long viewId) {
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(Native.getTopActivity(), GenericLicensesBuyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The Serializable data object travels as the extra under this key, and onCreate
                // casts it back to GenericLicensesBuyData.
                intent.putExtra("r66.viewId", new GenericLicensesBuyData(viewId));
                intent.putExtra("r66.activityId", activityId);
                GenericViewsManager.getInstance().display(intent);

            }
        };
        final Handler handler = GEMApplication.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId())
            runnable.run();
        else
            handler.post(runnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an SD card or an initialized engine no layout is set and data stays null.
        if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized())
            return;

        setContentView(R.layout.buy_licenses_screen);

        data = (GenericLicensesBuyData) getIntent().getExtras().get("r66.viewId");
        if (data == null) {
            return;
        }
        data.setActivity(this);

        // Falls back to -1 when the launching intent carried no activity id.
        long activityId = getIntent().getLongExtra("r66.activityId", -1);
        addActivityToStack(activityId, this);

        setTitle(data.getTitle());

        int iconSize = UIUtils.IconSizes.headerContentImage.size;
        ((ImageView)findViewById(R.id.icon_licenses_type)).setImageBitmap(data.getIcon(iconSize, iconSize));
        ((TextView)findViewById(R.id.licenseName)).setText(data.getName());
        ((TextView)findViewById(R.id.licenseType)).setText(data.getSummary());
        TextView descriptionText = ((TextView)findViewById(R.id.descriptionText));
        // The description's default color is passed to each paragraph, so paragraphs without an
        // engine color still get an explicit font color.
        int defaultTextColor = descriptionText.getTextColors().getDefaultColor();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Each paragraph arrives as an HTML fragment; all are joined first and then parsed once by
        // Html.fromHtml.
        for (int i = 0; i < data.getParagraphsCount(); i++)
            ssb.append(data.getParagraph(i, defaultTextColor));
        System.out.println("~~~~START");
        System.out.println(ssb);
        System.out.println("~~~~END");

        descriptionText.setText(Html.fromHtml(ssb.toString()));

        // Night colors pick the dark price-button background, otherwise the light one.
        int btnBckgId =  ThemeManager.areNightColorsSet() ? R.drawable.price_button_dark: R.drawable.price_button;
        priceBtn = new PriceBuyButton(GenericLicensesBuyActivity.this,
                getResources().getDrawable(btnBckgId),
                data.getPrice(), -2, true);

        buyBtn = new PriceBuyButton(GenericLicensesBuyActivity.this,
                null, data.getSubmitButtonLabel(), -1, false);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reports the buy action to the engine through the data object.
                data.didPushBuyButton();
            }
        });

        LinearLayout buyBtnLayout = (LinearLayout)findViewById(R.id.buyButtonLayout);
        if (buyBtnLayout != null) {
            buyBtnLayout.addView(priceBtn);
            buyBtnLayout.addView(buyBtn);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setActivity(null) clears the static activity reference first, so a later
        // releaseGenericLicensesBuy does not finish this destroyed activity; then the engine is
        // told the view closed.
        if(data != null) {
            data.setActivity(null);
            data.notifyCloseView();
        }

        removeActivityFromStack(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key is consumed only when the engine returns true; otherwise the default key
        // handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
                return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal()))
                return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal()))
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean onHardwareButtonPressed(int buttonType) {
        // With no data loaded the key is never consumed.
        if(data != null)
        return data.onHardwareButtonPressed(buttonType);
        else
            return false;
    }

    @Override
    public void buyItem(String itemId, boolean isSubscriptionItem) {
        // The progress view is shown before the purchase is handed to the application.
        setProgressVisibilityState(true);
        getGEMApplication().buyItem(itemId, isSubscriptionItem);
    }

    @Override
    protected void setProgressVisibilityState(boolean isProgressVisibile) {
        setProgressViewVisibility(isProgressVisibile);
    }
}
