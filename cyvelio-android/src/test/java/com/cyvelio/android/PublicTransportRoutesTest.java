/*
 * Scripts the engine's answers for a two-item routes list, opens the routes screen the engine
 * creates as view 48, and checks what the list shows and how a tap is reported. The first item is
 * scripted as the button row. The second is a route with two visible segments, a time interval, a
 * duration and a fare. Clicking list position 1 must reach the engine as jniDidTapItem, carrying
 * the view id and that position.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvelio.android.mvc.PublicTransportRoutesActivity;
import com.cyvelio.android.mvc.PublicTransportRoutesViewData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's public transport routes: a button row and a route with its lines; a tapped route goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportRoutesTest {
    @Test
    public void theRoutesShowTheirLinesAndReportTheTappedRoute() throws Exception {
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetItemsCount", 2);
        // The style answer is the item index itself, so item 0 gets style 0 and item 1 gets style
        // 1, which puts the button row first and the route second.
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetItemStyle", arguments -> arguments[1]);
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetButtonLabel", "Earlier departures");
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetTripTimeInterval", "08:10 - 08:42");
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetTripDuration", "32 min");
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetRouteSegmentsCount", 2);
        EngineScript.when(PublicTransportRoutesViewData.class, "jniIsRouteSegmentVisible", true);
        // arguments[2] is the segment index, so segment 0 is named Tram 4 and segment 1 Bus 12.
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetRouteSegmentName",
                arguments -> (Integer) arguments[2] == 0 ? "Tram 4" : "Bus 12");
        EngineScript.when(PublicTransportRoutesViewData.class, "jniGetFare", "2.80");
        EnginePlayer.startToMap();
        EnginePlayer.call(PublicTransportRoutesViewData.class, "createView", 1L, 48L);
        PublicTransportRoutesActivity screen = EnginePlayer.openStarted(PublicTransportRoutesActivity.class);
        // Three idle passes let the work posted while the screen opens run before the list is
        // read.
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        ListView list = screen.findViewById(R.id.routes_list);
        List<String> texts = new ArrayList<>();
        EngineExample.collect(list, texts);
        // The segment names are expected with a space on each side, as the rows show them; the
        // button label, times and fare are read from the same list.
        assertTrue(texts.toString(), texts.containsAll(List.of("Earlier departures", "08:10 - 08:42", "32 min", " Tram 4 ", " Bus 12 ", "2.80")));

        // Position 1 with id 1 picks the route row, not the button row at position 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("PublicTransportRoutesViewData.jniDidTapItem[48, 1]"));
    }
}
