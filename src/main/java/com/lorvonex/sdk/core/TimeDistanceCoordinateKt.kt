/*
 * Aliases TypeGesture to Short; it adds no new type or range checks.
 */
package com.lorvonex.sdk.core

typealias TypeGesture = Short
