package com.cyvelio.android.util;

import com.cyvelio.android.R;

/**
 * 
 * This enum's values represent the engine error codes.
 * Every value has intValue, representing the error code (should not be changed)
 * and description representing the string resource id in R.java (fields eStrErrMsgK.. and others)
 * This is used for converting error code to human readable error message.
 * 
 * WARNING: DON'T change the value of intValue and also WHEN ADDING OTHER VALUES to the enum
 * use overlapping values for description if possible
 *
 */
public enum R66Error
{
	//name,     int value, description
	KNoError               (     0,     R.string.eStrOk),
	
	// Unable to identify the nature of the error, or the error is generic
	KGeneral               (     -1,     R.string.eStrErrMsgKGeneral),
	// A component is not properly activated
	KActivation            (     -2,     R.string.eStrTempLicenseRequiredHighlight),
	KCancel                (     -3,     R.string.eStrErrMsgKCancel),
	KNotSupported          (     -4,     R.string.eStrErrMsgKNotSupported),
	// File or path already exists
	KExist                 (     -5,     R.string.eStrErrMsgKExist),
	// Disk I/O error
	KIo                    (     -6,     R.string.eStrErrMsgKIo),
	KAccessDenied          (     -7,     R.string.eStrErrMsgKAccessDenied),
	KReadonlyDrive         (     -8,     R.string.eStrErrMsgKReadonlyDrive),
	KNoDiskSpace           (     -9,     R.string.eStrErrMsgKNoDiskSpace),
	KInUse                 (     -10,     R.string.eStrErrMsgKInUse),
	KNotFound              (     -11,     R.string.eStrErrMsgKNotFound),
	KOutOfRange            (     -12,     R.string.eStrErrMsgKOutOfRange),
	// A handle or index was no longer valid when API function is called
	KInvalidated           (     -13,     R.string.eStrErrMsgKInvalidated),
	KNoMemory              (     -14,     R.string.eStrErrMsgKNoMemory),
	// Unexpected or out of range argument has been used as input for API function call
	KInvalidInput          (     -15,     R.string.eStrErrMsgKInvalidInput),
	// The call returned less data than expected
	KReducedResult         (     -16,     R.string.eStrErrMsgKReducedResult),
	// Functionality requires a license, the Network or a file
	KRequired              (     -17,     R.string.eStrErrMsgKRequired),
	// Generic error code raised by a routing component
	KNoRoute               (     -18,     R.string.eStrErrMsgKNoRoute),
	// One or more specified by-pass waypoints are not accessible, thus a route cannot be computed
	KWaypointAccess		   (     -19,     R.string.eStrErrMsgKWaypointAccess),
	// Exceeded the maximum length supported for Route
	KRouteTooLong		   (     -20,     R.string.eStrErrMsgKRouteTooLong),
	// An operation was aborted internally
	KInternalAbort         (     -21,     R.string.eStrErrMsgKInternalAbort),

	// Generic error for networking APIs
	KConnection            (     -22,     R.string.eStrErrMsgKNoConnection),
	/**
	 * Every networking code shares the same no-connection message.
	 */
	KNetworkFailed         (     -23,     R.string.eStrErrMsgKNoConnection),
	// A request was performed while the device is not connected
	KNoConnection          (     -24,     R.string.eStrErrMsgKNoConnection),
	// An operation can be performed only when the device network is available
	KConnectionRequired	   (     -25,     R.string.eStrErrMsgKNoConnection),
	// An error occurred while sending data to the network
	KSendFailed	           (     -26,     R.string.eStrErrMsgKNoConnection),
	// An error occurred while receiving data from the network
	KRecvFailed            (     -27,     R.string.eStrErrMsgKNoConnection),
	KCouldNotStart         (     -28,     R.string.eStrErrMsgKCouldNotStart), 
	// A network operation did not complete within the timeout period
	KNetworkTimeout        (     -29,     R.string.eStrErrMsgKNoConnection),
	// DNS resolution failed for the remote host to be contacted
	KNetworkCouldntResolveHost (     -30,     R.string.eStrErrMsgKNoConnection),
	// DNS resolution failed for the proxy host specified
	KNetworkCouldntResolveProxy (     -31,     R.string.eStrErrMsgKNoConnection),
	// An attempt to resume an operation failed
	KNetworkCouldntResume  (     -32,     R.string.eStrErrMsgKNetworkCouldntResume), 
	// An attempt to open the content store failed
	KContentStoreNotOpened (     -33,     R.string.eStrErrMsgKContentStoreNotOpened),
	KSuspended			   (     -34,     R.string.eStrErrMsgKSuspended),
	// Database already up to date
	KUpToDate			   (     -35,     R.string.eStrErrMsgKUpToDate),
	// Resources are missing
	KResourcesMissing	   (     -36,     R.string.eStrErrResourceMissingReinstall),
	// Timeout while performing an operation
	KOperationTimeout	   (     -37,     R.string.eStrErrMsgKNetworkTimeout),
	// Activation failed
	KActivationFailed	   (     -38,     R.string.eNStrActivationFailed),
	;
	
	/**
	 * Must match the engine's numeric codes exactly. Changing it breaks fromInt() and isError().
	 */
	public final int intValue;
	/**
	 * A string resource id, not text. Several codes may share one id.
	 */
	public final int description;

	R66Error(int value, int description) {
		this.intValue = value;
		this.description = description;
	}
    
    /**
     * Linear scan with the first match winning. Codes not listed here return null, so callers must
     * handle null.
     */
    public static R66Error fromInt(int i)
    {
        // values() returns a fresh array on every call.
        for (R66Error r66Error : R66Error.values()) {
            if (r66Error.intValue == i) {
                return r66Error;
            }
        }
        return null;
    }

	/**
	 * Only KCancel and KNoError count as non-errors. Every other value, including positive or
	 * unlisted codes, is treated as an error.
	 */
	public static boolean isError(int errNo)
	{
		return ((errNo != KCancel.intValue) && (errNo != KNoError.intValue));
	}
}
