/*
 * Checks that the 16-character code from the engine is split into four 4-character fields. It also
 * checks that the button sends the fields joined back together, with view handle 9.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvelio.android.mvc.VoucherActivity;
import com.cyvelio.android.mvc.VoucherViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's voucher screen splits its code into four fields; the user's code goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    @Test
    public void theVoucherCodeGoesToTheEngine() throws Exception {
        EngineScript.when(VoucherViewData.class, "jniGetVoucherCode", "ABCD1234EFGH5678");
        EngineScript.when(VoucherViewData.class, "jniGetButtonLabel", "Continue");
        EnginePlayer.startToMap();
        EnginePlayer.call(VoucherViewData.class, "createView", 1L, 9L);
        VoucherActivity screen = EnginePlayer.openStarted(VoucherActivity.class);
        // The third field holds characters 9 to 12 of ABCD|1234|EFGH|5678.
        assertEquals("EFGH", ((EditText) screen.findViewById(R.id.voucher_code3)).getText().toString());

        ((EditText) screen.findViewById(R.id.voucher_code4)).setText("9999");
        // Only the fourth field changes, so the joined code is ABCD1234EFGH9999.
        screen.findViewById(R.id.continue_button).performClick();
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(),
                EngineScript.calls.contains("VoucherViewData.jniDidPushButton[9, ABCD1234EFGH9999]"));
    }
}
