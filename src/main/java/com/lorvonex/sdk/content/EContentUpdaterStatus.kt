package com.lorvonex.sdk.content

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EContentUpdaterStatus(val value: Int) {
    Idle(0),
    WaitConnection(1),
    WaitWIFIConnection(2),
    CheckForUpdate(3),
    Download(4),
    FullyReady(5),
    PartiallyReady(6),
    DownloadRemainingContent(7),
    DownloadPendingContent(8),
    Complete(9),
    Error(10);

    override fun toString(): String = value.toString()
}
