package com.cyvelio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.JNI_Callbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine opens its generic list screen, updates it and releases it (JNI_Callbacks). */
@RunWith(RobolectricTestRunner.class)
public class GenericScreenTest {
    @Test
    public void theEngineOpensUpdatesAndReleasesAListScreen() throws Exception {
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 77L);
        GenericActivity screen = EnginePlayer.openStarted(GenericActivity.class);
        assertNotNull(screen.findViewById(R.id.generic_activity_custom_list));

        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_didUpdateAllItems", 77L);
        EnginePlayer.idle();
        EnginePlayer.call(JNI_Callbacks.class, "JNICallback_releaseGenericView", 77L);
        EnginePlayer.idle();
        assertTrue(screen.isFinishing());
    }
}
