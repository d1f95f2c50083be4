package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Every property is a native read on each access. type converts the native Int through
 * EnumHelp.fromInt each time it is read.
 */
class Voice : GemNativeObj {

    /**
     * Returns the name for the voice.
     */
    val name: String
        get() = name()

    /**
     * Returns the language for the voice.
     */
    val language: Language
        get() = language()

    /**
     * Returns the file name for the voice.
     *
     * It must not be used as a user interface element. Instead, the name property should be used.
     */
    val filename: String
        get() = filename()

    /**
     * Returns the EVoiceType for the voice.
     */
    val type: EVoiceType
        get() = EnumHelp.fromInt(nGetType())

    /**
     * Returns the identifier assigned to the voice.
     */
    val id: Long
        get() = id()


    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    /**
     * Neither private constructor is called from Kotlin here. They let native code hand over an
     * existing address, with or without the isRef flag.
     */
    private constructor(refAddress: Long, isRef: Boolean) : super(refAddress, isRef)

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long

    private external fun name(): String

    private external fun language(): Language

    private external fun filename(): String

    private external fun nGetType(): Int

    private external fun id(): Long
}
