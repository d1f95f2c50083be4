package com.lorvonex.androidsphere.search

/**
 * This is a public top-level constant, so it can be used outside this file and package.
 */
const val SCREEN_ROTATED_TAG = "SCREEN_ROTATED"
