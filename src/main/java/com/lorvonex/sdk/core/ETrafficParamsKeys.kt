/*
 * Pairs each traffic parameter entry with its key string, which toString returns.
 */
package com.lorvonex.sdk.core

enum class ETrafficParamsKeys(val value: String) {
    Id("id"),
    AlertC("alertc"),
    Icon("icon"),
    Description("description"),
    Delay("delay"),
    Distance("distance"),
    From("from"),
    To("to"),
    StartStamp("start_stamp"),
    EndStamp("end_stamp"),
    Transport("transport");

    /**
     * For example, StartStamp prints as start_stamp.
     */
    override fun toString(): String {
        return value
    }
}
