/*
 * Feeds the engine's reference time to the travel-time screen created as view 49, checks the date
 * and time pickers, then presses Done and checks the time sent back. The reference time arrives as
 * five native-order ints. The pickers use Android's zero-based months, so the engine's 3 shows as
 * month 2. Done sends the picked moment as the milliseconds of a GMT calendar and closes the
 * screen.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cyvelio.android.mvc.PublicTransportTimeActivity;
import com.cyvelio.android.mvc.PublicTransportTimeViewData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine asks when to travel: the pickers show its reference time, and Done sends the arrival time back. */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportTimeTest {
    @Test
    public void thePickersShowTheEnginesTimeAndDoneSendsTheArrival() throws Exception {
        // 20 bytes hold exactly five 4-byte ints: year, month, day, hour and minute, in that
        // order.
        ByteBuffer reference = ByteBuffer.allocate(20).order(ByteOrder.nativeOrder());
        reference.putInt(2026).putInt(3).putInt(5).putInt(8).putInt(30);
        EngineScript.when(PublicTransportTimeViewData.class, "jniGetReferenceTime", reference.array());
        EngineScript.when(PublicTransportTimeViewData.class, "jniGetSelectedItem", 1);
        EngineScript.when(PublicTransportTimeViewData.class, "jniGetItemLabel",
                arguments -> new String[] { "Now", "Depart", "Arrive", "Last" }[(Integer) arguments[1]]);
        EngineScript.when(PublicTransportTimeViewData.class, "jniGetRightButtonLabel", "Done");
        EnginePlayer.startToMap();
        EnginePlayer.call(PublicTransportTimeViewData.class, "createView", 1L, 49L);
        PublicTransportTimeActivity screen = EnginePlayer.openStarted(PublicTransportTimeActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        DatePicker date = screen.findViewById(R.id.pt_date_picker);
        TimePicker time = screen.findViewById(R.id.pt_time_picker);
        assertEquals(2026, date.getYear());
        // DatePicker months start at 0, so the engine's month 3 shows as 2.
        assertEquals(2, date.getMonth());
        assertEquals(5, date.getDayOfMonth());
        assertEquals(8, (int) time.getCurrentHour());
        assertEquals(30, (int) time.getCurrentMinute());

        ArrayList<View> done = new ArrayList<>();
        // Done sits in the action bar's custom view; the click is performed on the parent of the
        // view that shows the text.
        screen.getSupportActionBar().getCustomView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        ((View) done.get(0).getParent()).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // The picker values are set on a cleared GMT calendar, with month index 2 at 8:30. Seconds
        // and milliseconds are therefore zero, and the device's zone plays no part in the expected
        // millis.
        Calendar expected = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        expected.clear();
        expected.set(2026, 2, 5, 8, 30);
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains(
                "PublicTransportTimeViewData.jniSetArrivalTime[49, " + expected.getTimeInMillis() + ", false]"));
        assertTrue(screen.isFinishing());
    }
}
