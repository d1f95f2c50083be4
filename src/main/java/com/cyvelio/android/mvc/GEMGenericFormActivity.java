/*
 * Form screen that turns a GenericFormData's button labels into action bar buttons. Each label
 * goes through getActionBarButton, all buttons share one click listener, and the row plus the form
 * title go to addTopButtonsToActionBar. The value-update methods are empty hooks for subclasses.
 */
package com.cyvelio.android.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GEMGenericFormActivity extends GEMGenericActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    protected void addButtonsToActionBar(GenericFormData data,
            View.OnClickListener listener)
    {
        final LinearLayout topButtonsLayout = new LinearLayout(this);
        addButtonsToActionBar(data, listener, topButtonsLayout);
        // Null data still hands an empty layout and a null title on.
        final String formTitle = (data != null ? data.getTitle() : null);
        addTopButtonsToActionBar(topButtonsLayout, formTitle);
    }
    
    private void addButtonsToActionBar(GenericFormData data,
            View.OnClickListener listener, LinearLayout topButtonsLayout)
    {
        if (data == null || topButtonsLayout == null)
        {
            return;
        }
        
        int actionsCount = data.getButtonsCount();
        for (int anI = 0; anI < actionsCount; anI++)
        {
            final String name = data.getButtonLabel(anI);
            RelativeLayout actionBarItem = 
                    getActionBarButton(name, anI);
            // Labels for which no button is produced are skipped.
            if (actionBarItem == null) continue;
            
            actionBarItem.setOnClickListener(listener);
            topButtonsLayout.addView(actionBarItem);
        } // for anI
    }
    
    /**
     * Empty hooks; subclasses override them to react to changed form values.
     */
    public void didUpdateValue(final int valueIndex, final int subView)
    {
        
    }
    
    public void didUpdateAllValues()
    {
        
    }
}
