package com.lorvonex.sdk.core

import android.content.Context
import com.lorvonex.sdk.R

/**
 * GemError object
 */
object GemError {
    /// General code error.
    const val General = -1

    /// Activation error – no valid activation found.
    const val Activation = -2

    /// Operation canceled.
    const val Cancel = -3

    /// Operation not supported.
    const val NotSupported = -4

    /// The resource already exists.
    const val Exist = -5

    /// Input / output error.
    const val Io = -6

    /// Access denied – permissions.
    const val AccessDenied = -7

    /// Read only drive.
    const val ReadonlyDrive = -8

    /// Not enough disk space free.
    const val NoDiskSpace = -9

    /// Resource is in use.
    const val InUse = -10

    /// Resource not found.
    const val NotFound = -11

    /// A value is out of range.
    const val OutOfRange = -12

    /// The main object was invalidated.
    const val Invalidated = -13

    /// Not enough memory to perform operation.
    const val NoMemory = -14

    /// Invalid input data passed to function.
    const val InvalidInput = -15

    /// Function executed successfully but not all input was processed.
    const val ReducedResult = -16

    /// Operation required.
    const val Required = -17

    /// No road connection between current and requested position(s).
    const val NoRoute = -18

    /// No access to a specified route waypoint.
    const val WaypointAccess = -19

    /// Route parameter(s) specified raise a too long error.
    const val RouteTooLong = -20

    /// Internal operation was aborted.
    const val InternalAbort = -21

    /// General connection error.
    const val Connection = -22

    /// Connection attempt failed, replies with an error message.
    const val NetworkFailed = -23

    /// There is no network connection.
    const val NoConnection = -24

    /// No internet connection to send or get data from a web server.
    const val ConnectionRequired = -25

    /// Remote host did not accept our data
    const val SendFailed = -26

    /// Failure receiving network data.
    const val ReceivingFailed = -27

    /// (Non-fatal) Failed to start the connect.
    const val CouldNotStart = -28

    /// Network operation timed out.
    const val NetworkTimeout = -29

    /// Failed to resolve the host name.
    const val NetworkCouldntResolveHost = -30

    /// Could not resolve address of the proxy host.
    const val NetworkCouldntResolveProxy = -31

    /// Could not continue downloading a specified file.
    const val NetworkCouldntResume = -32

    /// The server login has not been successfully achieved.
    const val NotLoggedIn = -33

    /// The API calls has been temporary suspended.
    const val Suspended = -34

    /// Local resources are already much newer.
    const val UpToDate = -35

    /// Mandatory resources are missing.
    const val ResourceMissing = -36

    /// Operation timed out.
    const val OperationTimeout = -37

    /// Operation Busy.
    const val Busy = -38

    /// Operation Expired.
    const val Expired = -39

    /// Engine not Initialized.
    const val EngineNotInitialized = -40

    /// Operation Scheduled.
    const val Scheduled = -41

    const val SSLConnectFail = -42

    const val LowBattery = -43

    const val Overheated = -44

    const val MissingCapability = -45

    const val RecordedLogTooShort = -46

    const val NoEVPlan = -47

    /**
     * NoError is the only non-negative code defined here; every failure code is below zero.
     */
    const val NoError = 0


    fun getMessage(
        error: Int,
        context: Context? = null
    ): String {
        // Details from GemSdk take precedence over the bundled strings. The localized resource is
        // used only when they come back empty.
        val errorInfo = GemSdk.getErrorDetails(error)
        if (errorInfo.isNotEmpty()) return errorInfo

        return try {
            // Without a Context the result is an empty string. Any exception from the resource
            // lookup is swallowed and also gives an empty string, so callers must handle "".
            context?.getString(getIdRStringMapped(error)) ?: ""
        } catch (exp: Exception) {
            ""
        }
    }

    private fun getIdRStringMapped(value: Int): Int {
        // MissingCapability, RecordedLogTooShort, NoEVPlan and any positive code reach the else
        // branch and get the general message. A new code needs its own branch here to get a
        // specific string.
        return when (value) {
            General -> R.string.eStrErrMsgKGeneral
            Activation -> R.string.eStrTempLicenseRequiredHighlight
            Cancel -> R.string.eStrErrMsgKCancel
            NotSupported -> R.string.eStrErrMsgKNotSupported
            Exist -> R.string.eStrErrMsgKExist
            Io -> R.string.eStrErrMsgKIo
            AccessDenied -> R.string.eStrErrMsgKAccessDenied
            ReadonlyDrive -> R.string.eStrErrMsgKReadonlyDrive
            NoDiskSpace -> R.string.eStrErrMsgKNoDiskSpace
            InUse -> R.string.eStrErrMsgKInUse
            NotFound -> R.string.eStrErrMsgKNotFound
            OutOfRange -> R.string.eStrErrMsgKOutOfRange
            Invalidated -> R.string.eStrErrMsgKInvalidated
            NoMemory -> R.string.eStrErrMsgKNoMemory
            InvalidInput -> R.string.eStrErrMsgKInvalidInput
            ReducedResult -> R.string.eStrErrMsgKReducedResult
            Required -> R.string.eStrErrMsgKRequired
            NoRoute -> R.string.eStrErrMsgKNoRoute
            WaypointAccess -> R.string.eStrErrMsgKWaypointAccess
            RouteTooLong -> R.string.eStrErrMsgKRouteTooLong
            InternalAbort -> R.string.eStrErrMsgKInternalAbort
            // Most connection and network codes share one generic no-connection message, so the
            // exact cause is lost in the text. Only CouldNotStart and NetworkCouldntResume keep
            // their own strings.
            Connection -> R.string.eStrErrMsgKNoConnection
            NetworkFailed -> R.string.eStrErrMsgKNoConnection
            NoConnection -> R.string.eStrErrMsgKNoConnection
            ConnectionRequired -> R.string.eStrErrMsgKNoConnection
            SendFailed -> R.string.eStrErrMsgKNoConnection
            ReceivingFailed -> R.string.eStrErrMsgKNoConnection
            CouldNotStart -> R.string.eStrErrMsgKCouldNotStart
            NetworkTimeout -> R.string.eStrErrMsgKNoConnection
            NetworkCouldntResolveHost -> R.string.eStrErrMsgKNoConnection
            NetworkCouldntResolveProxy -> R.string.eStrErrMsgKNoConnection
            NetworkCouldntResume -> R.string.eStrErrMsgKNetworkCouldntResume
            NotLoggedIn -> R.string.eStrErrMsgKContentStoreNotOpened
            Scheduled -> R.string.eStrErrMsgKGeneral
            Suspended -> R.string.eStrErrMsgKSuspended
            UpToDate -> R.string.eStrErrMsgKUpToDate
            ResourceMissing -> R.string.eStrErrResourceMissingReinstall
            // OperationTimeout uses the network-timeout string, while NetworkTimeout above uses
            // the no-connection string.
            OperationTimeout -> R.string.eStrErrMsgKNetworkTimeout
            Busy -> R.string.eStrErrMsgKGeneral
            Expired -> R.string.eStrErrMsgKGeneral
            EngineNotInitialized -> R.string.eStrErrMsgKGeneral
            Overheated -> R.string.eStrErrMsgKGeneral
            LowBattery -> R.string.eStrErrMsgKGeneral
            SSLConnectFail -> R.string.eStrErrMsgKGeneral
            // NoError maps to the OK string, so getMessage(0, context) returns that text rather
            // than an empty string.
            NoError -> R.string.eStrOk
            else -> R.string.eStrErrMsgKGeneral
        }
    }

    /**
     * Any positive code and NoError (0) are treated as non-errors.
     */
    fun isError(errorCode: Int): Boolean {
        if (errorCode > 0)
            return false
        else if (errorCode == NoError)
            return false
        // Cancel counts as success here, so a user-canceled operation is not reported as a
        // failure. Only other negative codes are errors; for example isError(-3) is false but
        // isError(-11) is true.
        if (errorCode == Cancel)
            return false
        return true
    }
}
