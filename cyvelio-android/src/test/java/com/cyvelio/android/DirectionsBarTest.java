/*
 * Scripts the engine's field texts, hint and enabled flag, and has the engine start the generic
 * activity as its directions screen. The departure field must show the scripted text and the
 * destination field the hint. Text typed into the destination must go back to the engine as a
 * field change.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvelio.android.mvc.GenericActivity;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.mvc.UIGenericViewData.TField;
import com.cyvelio.android.widgets.DirectionsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine opens its directions screen: the departure and destination fields show its texts, and what the user types goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsBarTest {
    @Test
    public void theFieldsShowTheEnginesPlacesAndReportTheTypedOne() throws Exception {
        // Only the departure field, matched by its TField ordinal in arguments[1], gets text;
        // every other field gets an empty string and so shows its hint.
        EngineScript.when(UIGenericViewData.class, "JNIGetFieldText",
                arguments -> (Integer) arguments[1] == TField.EFDeparture.ordinal() ? "Central Station" : "");
        EngineScript.when(UIGenericViewData.class, "JNIGetFieldHint", "Destination");
        EngineScript.when(UIGenericViewData.class, "JNIIsDirectionsFieldEnabled", true);
        EnginePlayer.startToMap();
        EnginePlayer.call(GenericActivity.class, "startGenericActivity", 1L, 53L, 1); // the directions screen
        GenericActivity screen = EnginePlayer.openStarted(GenericActivity.class);
        for (int i = 0; i < 3; i++) EnginePlayer.idle();

        DirectionsEditText departure = screen.findViewById(TField.EFDeparture.ordinal());
        DirectionsEditText destination = screen.findViewById(TField.EFDestination.ordinal());
        assertEquals("Central Station", departure.getText().toString());
        assertEquals("Destination", destination.getHint().toString());

        destination.setText("Harbour");
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        // 53 is the view id handed to startGenericActivity, so the change is reported for this
        // screen.
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains("UIGenericViewData.JNIOnChangeFieldValue[53, 2, Harbour]"));
    }
}
