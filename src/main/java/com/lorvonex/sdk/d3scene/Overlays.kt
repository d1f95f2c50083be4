/*
 * Maps language choices to fixed integer codes, and toString yields the code as decimal text.
 */
package com.lorvonex.sdk.d3scene

enum class ELaguageTextPointXmlFlags(val value: Int) {
    Auto(0),
    English(1),
    German(2),
    Corean(10),
    Arabic(11),
    NorwegianNynorsk(16),
    Hungarian(18);

    override fun toString(): String {
        return Integer.valueOf(value).toString()
    }
}
