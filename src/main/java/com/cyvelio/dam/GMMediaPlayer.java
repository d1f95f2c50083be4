/*
 * Subclasses MediaPlayer without adding or overriding any members.
 */
package com.cyvelio.dam;

import android.media.MediaPlayer;

class GMMediaPlayer extends MediaPlayer
{
}
