/*
 * Reacts to cell location changes by printing a cell identifier to standard output: the cell ID
 * for GSM or the base station ID for CDMA.
 */
package com.cyvelio.dam;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

class AreaAlertListener extends PhoneStateListener {

    @Override
    public void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        // Stays 0 for any other location type; a null location prints nothing.
        int id = 0;
        if(location != null) {
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) location;
                id = gsm.getCid();
                gsm.getLac();
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                id = cdma.getBaseStationId();
                cdma.getSystemId();
            }
            System.out.println("AreaAlert id: " + id);
        }
    }
}
