package com.lorvonex.sdk.content

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EContentStoreItemStatus(val value: Int) {
    Unavailable(0),
    Completed(1),
    Paused(2),
    DownloadQueued(3),
    DownloadWaiting(4),
    DownloadWaitingFreeNetwork(5),
    DownloadRunning(6),
    UpdateWaiting(7);

    override fun toString(): String = value.toString()
}
