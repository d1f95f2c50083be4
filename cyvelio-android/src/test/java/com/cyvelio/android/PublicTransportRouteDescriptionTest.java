package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvelio.android.mvc.PublicTransportRouteDescriptionActivity;
import com.cyvelio.android.mvc.PublicTransportRouteDescriptionViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine opens a route's description, updates it and releases it. */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportRouteDescriptionTest {
    @Test
    public void theEngineOpensUpdatesAndReleasesTheDescription() throws Exception {
        EnginePlayer.startToMap();
        EnginePlayer.call(PublicTransportRouteDescriptionViewData.class, "createView", 1L, 42L);
        ActivityController<PublicTransportRouteDescriptionActivity> controller =
                EnginePlayer.openStartedController(PublicTransportRouteDescriptionActivity.class);
        PublicTransportRouteDescriptionActivity screen = controller.get();
        PublicTransportRouteDescriptionViewData data = new PublicTransportRouteDescriptionViewData(42L);
        assertSame(screen, data.getView());
        // The stand-in engine counts no rows.
        assertEquals(0, ((android.widget.ListView) screen.findViewById(R.id.route_description_list)).getCount());

        EnginePlayer.call(PublicTransportRouteDescriptionViewData.class, "didUpdateAllItems", 42L);
        EnginePlayer.idle();
        EnginePlayer.call(PublicTransportRouteDescriptionViewData.class, "releasePublicTransportRouteDescriptionView", 42L);
        EnginePlayer.idle();
        assertTrue(screen.isFinishing());

        controller.pause().stop().destroy();
        assertNull(data.getView());
    }
}
