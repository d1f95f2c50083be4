package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Preferences used by the guided address search.
 */
class GuidedAddressSearchPreferences private constructor(address: Long,
                                                                isReference: Boolean
) : GemNativeObj(address, isReference) {

    /**
     * There is no nativeAlloc override and only a private constructor, so code outside this class
     * cannot create an instance. Obtain one through GuidedAddressSearchService.preferences.
     */
    protected external override fun releaseNative(address: Long)

    // Private methods
    private external fun maximumMatches(): Int
    private external fun nSetMaximumMatches(matches: Int)
    private external fun searchOnlyOnboard(): Boolean
    private external fun nSetSearchOnlyOnboard(value: Boolean)
    private external fun automaticLevelSkip(): Boolean
    private external fun nSetAutomaticLevelSkip(value: Boolean)
    private external fun allowFuzzyResults(): Boolean
    private external fun nSetAllowFuzzyResults(value: Boolean)

    /**
     * Gets the maximum matches number.
     * @return the maximum matches number
     */
    fun getMaximumMatches(): Int{
        // Each getter reads from native on every call, so it reflects changes made through other
        // references to the same object.
        return maximumMatches()
    }

    /**
     * Sets the maximum matches number.
     * @param value the maximum matches
     */
    fun setMaximumMatches(value: Int) {
        // The value is passed unchanged, with no range check here, so zero or negative numbers
        // reach native as given.
        nSetMaximumMatches(value)
    }

    /**
     * Gets the search only on board option.
     * @return true if the search is only on board or false otherwise
     */
    fun getSearchOnlyOnboard(): Boolean{
        return searchOnlyOnboard()
    }

    /**
     * Sets the search only on board option.
     * @param value true to search only on board, false otherwise
     */
    fun setSearchOnlyOnboard(value: Boolean) {
        // The setters write straight through to native. No Kotlin copy is kept to restore the
        // previous setting.
        nSetSearchOnlyOnboard(value)
    }

    /**
     * Gets automatic level skip option.
     * @return true if automatic level skip is on or false otherwise
     */
    fun getAutomaticLevelSkip(): Boolean{
        return automaticLevelSkip()
    }

    /**
     * Sets automatic level skip option.
     * @param value true for automatic level skip, false otherwise
     */
    fun setAutomaticLevelSkip(value: Boolean) {
        nSetAutomaticLevelSkip(value)
    }

    /**
     * Gets allow fuzzy option.
     * @return true if allow fuzzy is on or false otherwise
     */
    fun getAllowFuzzyResults(): Boolean{
        return allowFuzzyResults()
    }

    /**
     * Sets allow fuzzy option.
     * @param value true for allow fuzzy, false otherwise
     */
    fun setAllowFuzzyResults(value: Boolean) {
        nSetAllowFuzzyResults(value)
    }
}
