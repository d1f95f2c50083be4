/*
 * Holds a W3W location in a native object, set either by a token or by a words string. The
 * one-argument constructor allocates through this() and then stores the token.
 */
package com.lorvonex.sdk.projection

class ProjectionW3W : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_WhatThreeWords

    external fun getToken(): String

    external fun getWords(): String

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun setToken(token: String)

    external fun setWords(whatThreeWords: String)

    /**
     * Only the token is written here, and setWords is not called by this constructor.
     */
    constructor(token: String) : this() { setToken(token) }
}
