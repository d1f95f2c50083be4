/*
 * Listener tied to one social network type, receiving a yes/no confirmation with a data id.
 */
package com.cyvelio.magicearth.app;

import com.cyvelio.magicearth.util.AppUtils;

public interface ISocialNetworkListener
{
    public AppUtils.SocialNetworkType getType();

    public void onSocialNetworkConfirmation(boolean facebookConfirmation, String dataId);
}
