/*
 * Enums shared by UI code: sort criteria, navigation phases, confirmation choices, and connection
 * methods with int codes.
 */
package com.cyvelio.android.util;

public class CommonUIConstants {

    public static enum TSortCriteria {
        ENone, EByName, EByDescription, EByDistance, EByTimestamp
    }

    public static enum TNavigationPhase {
        ERouting, ESimulation, ENavigation
    }

    public static enum TConfirmationType {
        ECTNegative, ECTPositive, ECTFastest, ECTShortest
    }

    public static enum TConnectionMethod {
        /**
         * EUnknownConnection reuses EWifiConnection's code 1, so fromValue(1) returns
         * EWifiConnection, the first match in declaration order.
         */
        ENone(0), EWifiConnection(1), E3GConnection(2), EUnknownConnection(EWifiConnection.VALUE);

        public final int VALUE;

        TConnectionMethod(final int _value) {
            this.VALUE = _value;
        }

        public static final TConnectionMethod fromValue(final int _value) {
            for (TConnectionMethod method : values())
                if (method.VALUE == _value)
                    return method;

            // Codes with no matching constant give null.
            return null;
        }
    }
}
