/*
 * Base for generic form screens: it turns the labels in GenericFormData into action-bar buttons
 * and offers empty hooks, didUpdateValue and didUpdateAllValues, for subclasses. The public method
 * builds a LinearLayout, fills it through the private overload, then passes it with the form title
 * to addTopButtonsToActionBar.
 */
package com.cyvelio.android.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class R66GenericFormActivity extends R66GenericActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void addButtonsToActionBar(GenericFormData data, View.OnClickListener listener) {
        LinearLayout buttonsContainer = new LinearLayout(this);

        addButtonsToActionBar(data, listener, buttonsContainer);

        // With null data the private overload adds nothing, and the empty container is still
        // passed on with a null title.
        String title = (data != null) ? data.getTitle(): null;
        addTopButtonsToActionBar(buttonsContainer, title);
    }

    private void addButtonsToActionBar(GenericFormData data, View.OnClickListener listener, LinearLayout container) {
        if ((data == null) || (container == null)) {
            return;
        }

        int buttonsCount = data.getButtonsCount();

        // One button per index from 0 to count minus 1; null buttons are skipped, and all buttons
        // share the same listener.
        for (int i = 0; i < buttonsCount; i++) {
            RelativeLayout button = getActionBarButton (data.getButtonLabel (i), i);

            if (button != null) {
                button.setOnClickListener(listener);
                container.addView(button);
            }
        }
    }

    public void didUpdateValue (int rowIdx, int fieldIdx) {
    }

    public void didUpdateAllValues () {
    }
}
