/*
 * Handles VIEW intents as a pass-through activity: onCreate turns the URI into contact data or a
 * URL stored in AppUtils and finishes at once. onDestroy then posts navigate on the UI handler 10
 * ms later when something was stored. navigate hands the action to the running app, flags it for
 * the map, or cold-starts MapActivity when the engine is not initialized.
 */
package com.cyvelio.magicearth.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapActivity;
import com.cyvelio.magicearth.search2.contacts.ContactsHelper;
import com.cyvelio.magicearth.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NavigationReceiver extends R66ActionBarActivity
{
    
    /**
     * Set only when onCreate stored an action; read in onDestroy to decide whether to navigate.
     */
    boolean navigate = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_VIEW))
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                // A host containing com.android.contacts marks a contact URI; everything else is
                // treated as a URL.
                if(uri.getHost() != null &&uri.getHost().contains("com.android.contacts"))
                {
                    AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATContactData);
                    AppUtils.setActionContactData(ContactsHelper.getInstance().getReceivedContactData(this, uri));
                    navigate = true;
                }
                else
                {
                    AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
                    // Schemes containing magicearth pass through unchanged; any other URI is
                    // normalised and percent-decoded first.
                    if(uri.getScheme() != null && uri.getScheme().contains("magicearth"))
                        AppUtils.setActionUrl(uri.toString());
                    else
                    {
                        try
                        {
                            String value = uri.toString();
                            if(value != null)
                            {
                                // Line feeds become spaces and double spaces collapse in a single
                                // pass before decoding. Example: "q=a%0A%20b" becomes
                                // "q=a%20%20b", then "q=a%20b", and decodes to "q=a b". URLDecoder
                                // also turns each plus sign into a space.
                                value = value.replace("%0A", "%20").replace("%20%20", "%20");
                                value = URLDecoder.decode(value, "UTF-8");
                                AppUtils.setActionUrl(value);
                            }
                        }
                        catch(UnsupportedEncodingException e)
                        {
                            // On failure the raw URI is stored instead of a decoded one.
                            AppUtils.setActionUrl(uri.toString());
                            e.printStackTrace();
                        }
                        catch(IllegalArgumentException e)
                        {
                            // A malformed percent sequence cannot be decoded; pass the raw URI on.
                            AppUtils.setActionUrl(uri.toString());
                            e.printStackTrace();
                        }
                    }
                    
                    navigate = true;
                }
            }
        }
        
        // Finishes whether or not the intent was usable, so this activity never stays on screen.
        finish();

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(navigate) 
        {
            // Posted on the application's UI handler, so navigate runs 10 ms after this activity's
            // destruction, reading only what onCreate stored in AppUtils.
            R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
            {   
                @Override
                public void run()
                {   
                    navigate();
                }
            }, 10);
        }
    }
    
    private void navigate()
    {
        // Reset first; only the in-foreground branch sets it back to true.
        AppUtils.foreground = false;
        if (R66Application.getInstance().isEngineInitialized())
        {
            if(R66Application.getInstance().isAppInForeground())
            {
                // With no top activity the stored action is neither handled nor flagged.
                if(Native.getTopActivity() != null)
                {
                    AppUtils.foreground = true;
                    AppUtils.handleReceivedAction();
                }
            }
            else
            {
                AppUtils.executeAction = true;
                // The executeAction flag stays set whether or not a map activity exists to bring
                // forward.
                if(Native.getMapActivity() != null)
                    MainMapActivity.showMapNavigation(this, false);
            }
        }
        else
        {
            AppUtils.executeAction = true;
            // Unlike the magnetic receiver, this always starts with MapActivity and adds no
            // car-mode extra.
            Intent mapIntent = new Intent(this, MapActivity.class);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mapIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            startActivity(mapIntent);
        }
    }
}
