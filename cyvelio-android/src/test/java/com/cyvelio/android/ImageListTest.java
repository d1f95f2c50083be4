/*
 * Checks the image list screen with two scripted images. Opening view 51 must ask the engine for
 * image 0. After the engine reports image 0's description, the first item shows it, and the exit
 * button finishes the screen.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.android.mvc.ImageListActivity;
import com.cyvelio.android.mvc.ImageListViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's pictures: the screen asks for each image it shows, shows its description, and closes on exit. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {
    @Test
    public void theImagesAreAskedForAndTheirDescriptionsShown() throws Exception {
        EngineScript.when(ImageListViewData.class, "jniGetImagesCount", 2);
        // The second argument is the image index, so image 0 is described as Photo 0.
        EngineScript.when(ImageListViewData.class, "jniGetImageDescription", arguments -> "Photo " + arguments[1]);
        EnginePlayer.startToMap();
        EnginePlayer.call(ImageListViewData.class, "createView", 1L, 51L);
        ImageListActivity pictures = EnginePlayer.openStarted(ImageListActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The request for image 0 must be made on opening, before any description is reported.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("ImageListViewData.jniRequestImage[51, 0]"));

        EnginePlayer.call(ImageListViewData.class, "didReceiveImageDescription", 51L, 0);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        RecyclerView list = pictures.findViewById(R.id.image_list);
        // Child 0 of the recycler is the item for image 0.
        assertEquals("Photo 0", ((TextView) list.getChildAt(0).findViewById(R.id.image_description)).getText().toString());

        pictures.findViewById(R.id.exit_button).performClick();
        assertTrue(pictures.isFinishing());
    }
}
