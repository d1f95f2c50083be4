/*
 * Exposes account operations for a single current user as a singleton whose members are all
 * external calls, so no account state lives in Kotlin. Operations taking an optional
 * ProgressListener return an Int, as does logout, which takes none. The getters and isLoggedIn
 * read details of the current login.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

object Login : GemNativeObj() {

    /*
    * FUNCTIONS
    */

    external fun deleteAccount(listener: ProgressListener?): Int

    external fun getLoginTime(): Time

    external fun getUserId(): Long

    external fun getUserName(): String

    external fun getUserLastName(): String

    external fun getUserFirstName(): String

    external fun getUserPhone(): String

    external fun getUserEmail(): String

    external fun getUserImageId(): Int

    external fun getUserImage(): Image

    external fun getUserSocialCredibility(): Float

    external fun getLoginIconList(): ArrayList<Image>

    /**
     * Only name and pwd are required: profile strings default to "" and iconId to -1. Because
     * listener has no default, callers that skip the defaults must pass it by name.
     */
    external fun registerAccount(
        name: String, pwd: String, firstName: String = "",
        lastName: String = "", phone: String = "", mail: String = "",
        iconId: Int = -1, listener: ProgressListener?
    ): Int

    external fun registerExternalLogin(loginId: String?, listener: ProgressListener?): Int

    external fun checkNameAvailability(name: String, listener: ProgressListener?): Int

    /**
     * Unlike registerAccount, the profile strings here are nullable and iconId has no default.
     */
    external fun setUserLoginData(
        firstName: String?,
        lastName: String?,
        phone: String?,
        mail: String?,
        iconId: Int,
        listener: ProgressListener?
    ): Int

    external fun login(name: String, pwd: String, listener: ProgressListener?): Int

    external fun logout(): Int

    external fun isLoggedIn(): Boolean

    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    /* INTERNAL NATIVE METHODS */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)
}
