/*
 * Pairs a setting key with a value; T is not tied to the key's type.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

data class SettingsWithValue<T>(val setting: Settings, val value: T)
