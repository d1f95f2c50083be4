/*
 * Scripts a two-item route description, has the engine create it with view id 42, and opens the
 * started activity. It checks that the activity is found by id, that a leg shows its station, and
 * that a tap is reported with the leg's position. It then releases the view, destroys the
 * activity, and checks that the id no longer maps to a view and that the engine was told of the
 * close.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelio.android.mvc.PublicTransportRouteDescriptionActivity;
import com.cyvelio.android.mvc.PublicTransportRouteDescriptionViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine opens a route's description, the user taps a leg, the engine releases the screen. */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportRouteDescriptionTest {
    @Test
    public void theEngineOpensTheDescriptionAndHearsTheTapOnALeg() throws Exception {
        Class<?> data = PublicTransportRouteDescriptionViewData.class;
        // The two items match the list count checked below; one route segment is scripted
        // alongside.
        EngineScript.when(data, "jniGetItemsCount", 2);
        EngineScript.when(data, "jniGetRouteSegmentsCount", 1);
        EngineScript.when(data, "jniGetTripDuration", "32 min");
        EngineScript.when(data, "jniGetStartStationName", "Central Station");
        EngineScript.when(data, "jniGetToBLineName", "Tram 4");
        EnginePlayer.startToMap();
        // The arguments are 1 and view id 42; every later call and lookup uses 42.
        EnginePlayer.call(data, "createView", 1L, 42L);
        ActivityController<PublicTransportRouteDescriptionActivity> controller =
                EnginePlayer.openStartedController(PublicTransportRouteDescriptionActivity.class);
        PublicTransportRouteDescriptionActivity screen = controller.get();
        // A fresh data object built with the same id returns the same activity, so the lookup goes
        // by id and not by object.
        assertSame(screen, new PublicTransportRouteDescriptionViewData(42L).getView());

        ListView list = screen.findViewById(R.id.route_description_list);
        assertEquals(2, list.getCount());
        // The adapter builds position 1 directly, with no recycled view, to read the leg's title.
        View leg = list.getAdapter().getView(1, null, list);
        assertEquals("Central Station", ((TextView) leg.findViewById(R.id.route_description_item_title)).getText().toString());
        // Position 1 and id 1 are passed; the expected tap call carries 42 and index 1.
        list.performItemClick(leg, 1, 1);
        EnginePlayer.idle();
        assertTrue(EngineScript.calls.contains("PublicTransportRouteDescriptionViewData.jniDidTapItem[42, 1]"));

        // Release only makes the activity finish; destroying it is left to the controller below.
        EnginePlayer.call(data, "releasePublicTransportRouteDescriptionView", 42L);
        EnginePlayer.idle();
        assertTrue(screen.isFinishing());
        // The lifecycle must reach destroy before the id is cleared and the close is reported,
        // which the next two assertions check.
        controller.pause().stop().destroy();
        assertNull(new PublicTransportRouteDescriptionViewData(42L).getView());
        assertTrue(EngineScript.called(PublicTransportRouteDescriptionViewData.class, "jniNotifyCloseView"));
    }
}
