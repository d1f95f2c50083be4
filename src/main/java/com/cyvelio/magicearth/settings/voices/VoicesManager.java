/*
 * Lazily creates one shared manager and, through it, one shared PicoPlayer handed out as the
 * TTSPlayer.
 */
package com.cyvelio.magicearth.settings.voices;

import com.cyvelio.magicearth.tts.PicoPlayer;
import com.cyvelio.magicearth.tts.TTSPlayer;

public class VoicesManager
{
    private static VoicesManager instance;

    private TTSPlayer ttsPlayer;

    private VoicesManager()
    {

    }

    public synchronized static VoicesManager getInstance()
    {
        if ( instance == null )
            instance = new VoicesManager();

        return instance;
    }

    /**
     * Synchronized like getInstance, so concurrent first calls cannot create two players.
     */
    public final synchronized TTSPlayer getTTSPlayer()
    {
        if ( ttsPlayer == null )
            ttsPlayer = new PicoPlayer();
        
        return ttsPlayer;
    }
}
