package com.R66.android.taskscheduler;

/**
 * Results of AlarmReceiver.getNetworkType.
 */
enum NetworkType 
{
/** No active network connection. */
NETTYPE_ANY,

/** Connected via WiFi, treated as unmetered. */
NETTYPE_UNMETERED,

/** Connected via a roaming network. */
NETTYPE_ROAMING,

/**
 * Non-WiFi connection that is not roaming.
 */
NETWORK_NOTROAMING
}
