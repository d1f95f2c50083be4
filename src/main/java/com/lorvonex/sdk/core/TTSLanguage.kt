/*
 * Pairs a mutable name with a code; equality and hashing compare both fields.
 */
package com.lorvonex.sdk.core

data class TTSLanguage(var name: String, var code: String)
