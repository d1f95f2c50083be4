/*
 * Package-private enum with four network condition constants for scheduling.
 */
package com.cyvelio.android.taskscheduler;

enum NetworkType { NETTYPE_ANY, NETTYPE_UNMETERED, NETTYPE_ROAMING, NETWORK_NOTROAMING }
