/*
 * Maps the signed integer result codes passed around as plain ints to enum constants, each pairing
 * a code with an Android string resource ID for its user-facing message. Callers turn a raw code
 * into a constant with fromInt and test whether it counts as a failure with isError.
 */
package com.cyvelio.android.util;

import com.cyvelio.android.R;

public enum GEMError {
    KNoError (0, R.string.eStrOk),
    KGeneral (-1, R.string.eStrErrMsgKGeneral),
    KActivation (-2, R.string.eStrTempLicenseRequiredHighlight),
    KCancel (-3, R.string.eStrErrMsgKCancel),
    KNotSupported (-4, R.string.eStrErrMsgKNotSupported),
    KExist (-5, R.string.eStrErrMsgKExist),
    KIo (-6, R.string.eStrErrMsgKIo),
    KAccessDenied (-7, R.string.eStrErrMsgKAccessDenied),
    KReadonlyDrive (-8, R.string.eStrErrMsgKReadonlyDrive),
    KNoDiskSpace (-9, R.string.eStrErrMsgKNoDiskSpace),
    KInUse (-10, R.string.eStrErrMsgKInUse),
    KNotFound (-11, R.string.eStrErrMsgKNotFound),
    KOutOfRange (-12, R.string.eStrErrMsgKOutOfRange),
    KInvalidated (-13, R.string.eStrErrMsgKInvalidated),
    KNoMemory (-14, R.string.eStrErrMsgKNoMemory),
    KInvalidInput (-15, R.string.eStrErrMsgKInvalidInput),
    KReducedResult (-16, R.string.eStrErrMsgKReducedResult),
    KRequired (-17, R.string.eStrErrMsgKRequired),
    KNoRoute (-18, R.string.eStrErrMsgKNoRoute),
    KWaypointAccess (-19, R.string.eStrErrMsgKWaypointAccess),
    KRouteTooLong (-20, R.string.eStrErrMsgKRouteTooLong),
    KInternalAbort (-21, R.string.eStrErrMsgKInternalAbort),
    /**
     * Codes -22 through -27 and -29 through -31 all share the no-connection message, so
     * description alone cannot tell these failures apart; compare intValue instead.
     */
    KConnection (-22, R.string.eStrErrMsgKNoConnection),
    KNetworkFailed (-23, R.string.eStrErrMsgKNoConnection),
    KNoConnection (-24, R.string.eStrErrMsgKNoConnection),
    KConnectionRequired (-25, R.string.eStrErrMsgKNoConnection),
    KSendFailed (-26, R.string.eStrErrMsgKNoConnection),
    KRecvFailed (-27, R.string.eStrErrMsgKNoConnection),
    KCouldNotStart (-28, R.string.eStrErrMsgKCouldNotStart),
    KNetworkTimeout (-29, R.string.eStrErrMsgKNoConnection),
    KNetworkCouldntResolveHost (-30, R.string.eStrErrMsgKNoConnection),
    KNetworkCouldntResolveProxy (-31, R.string.eStrErrMsgKNoConnection),
    KNetworkCouldntResume (-32, R.string.eStrErrMsgKNetworkCouldntResume),
    KContentStoreNotOpened (-33, R.string.eStrErrMsgKContentStoreNotOpened),
    KSuspended (-34, R.string.eStrErrMsgKSuspended),
    KUpToDate (-35, R.string.eStrErrMsgKUpToDate),
    KResourcesMissing (-36, R.string.eStrErrResourceMissingReinstall),
    KOperationTimeout (-37, R.string.eStrErrMsgKNetworkTimeout),
    KActivationFailed (-38, R.string.eNStrActivationFailed);

    public final int intValue;
    /**
     * Holds an R.string resource ID, not text; resolve it through a Context or Resources to get
     * the message.
     */
    public final int description;

    GEMError(int intValue, int description) {
        this.intValue = intValue;
        this.description = description;
    }

    /**
     * Scans every constant in turn; any code not listed, such as 1 or -39, returns null, so
     * callers must check for null.
     */
    public static GEMError fromInt(int intVal) {
        for(GEMError error : values()) {
            if(error.intValue == intVal) return error;
        }
        return null;
    }

    /**
     * Works on the raw int, so unlisted codes count as errors: 0 and -3 give false, while -1 or 5
     * give true, which keeps cancellation from being reported as a failure.
     */
    public static boolean isError(int code ) {
        return  ( code != GEMError.KCancel.intValue) && (code != GEMError.KNoError.intValue);
    }
}
