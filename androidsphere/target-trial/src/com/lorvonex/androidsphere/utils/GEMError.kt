package com.lorvonex.androidsphere.utils

/**
 * 0 means success; every failure has a negative code.
 */
enum class GEMError(val intValue: Int, val description: String) {
    KNoError(0, "OK"),
    KGeneral(-1, "General error"),
    KActivation(-2, "Activation required to perform the request"),
    KCancel(-3, "Operation canceled"),
    KNotSupported(-4, "Feature not supported"),
    KExist(-5, "Item already exists"),
    KIo(-6, "I/O error"),
    KAccessDenied(-7, "Access denied"),
    KReadonlyDrive(-8, "Read-only drive"),
    KNoDiskSpace(-9, "Not enough disk space"),
    KInUse(-10, "Item in use"),
    KNotFound(-11, "Required item not found"),
    KOutOfRange(-12, "Index out of range"),
    KInvalidated(-13, "Content was updated"),
    KNoMemory(-14, "Not enough memory to complete the request"),
    KInvalidInput(-15, "Invalid input provided"),
    KReducedResult(-16, "Reduced results returned"),
    KRequired(-17, "Additional data required"),
    KNoRoute(-18, "No route possible."),
    KWaypointAccess(-19, "One or more waypoints are not accessible."),
    KRouteTooLong(-20, "The requested route is too long. Please define intermediate waypoints."),
    KInternalAbort(-21, "Operation internally aborted"),
    KConnection(-22, "Connection failed"),
    KNetworkFailed(-23, "Network connection failed"),
    KNoConnection(-24, "No connection available."),
    KConnectionRequired(-25, "Connection required to perform the request"),
    KSendFailed(-26, "Data sending failed"),
    KRecvFailed(-27, "Data receiving failed"),
    KCouldNotStart(-28, "Operation could not start"),
    KNetworkTimeout(-29, "Network operation timeout."),
    KNetworkCouldntResolveHost(-30, "Network couldn't resolve host"),
    KNetworkCouldntResolveProxy(-31, "Network couldn't resolve proxy"),
    KNetworkCouldntResume(-32, "Network couldn't resume download"),
    KContentStoreNotOpened(-33, "Content store not opened."),
    KSuspended(-34, "Operation suspended/paused."),
    KUpToDate(-35, "Content is up-to-date"),
    KResourcesMissing(-36, "One of the files is missing. Please reinstall the application."),
    KOperationTimeout(-37, "Network operation timeout. The current online operation cannot be completed. Please check your Internet connection and retry.."),
    KActivationFailed(-38, "Activation failed")

    ;

    companion object {
        /**
         * Returns null for any code not listed, such as -39 or a positive value.
         */
        fun fromInt(value: Int): GEMError? = GEMError.values().find { it.intValue == value }

        /**
         * Only KCancel and KNoError are not errors; every other code counts as an error, including
         * KUpToDate and unlisted values.
         */
        fun isError(errorCode: Int): Boolean =
            !(errorCode == KCancel.intValue || errorCode == KNoError.intValue)
    }
}
