/*
 * Pairs a language code with the text of one translated alert string.
 */
package com.lorvonex.sdk.d3scene

class PTAlertTranslation(val language: String,
                         val text: String)
