package com.lorvonex.sdk.d3scene

/**
 * Only cause, effect and the url, header and description lists are required; detail lists default
 * to empty and severity to null, so causeDetailFor and effectDetailFor then return null.
 */
class PTAlertInfo(
    val cause: PTAlertCause,
    val effect: PTAlertEffect,
    val activePeriods: List<PTAlertActivePeriod>,
    val urls: List<PTAlertTranslation>,
    val headerTexts: List<PTAlertTranslation>,
    val descriptionTexts: List<PTAlertTranslation>,
    val causeDetails: List<PTAlertTranslation> = listOf(),
    val effectDetails: List<PTAlertTranslation> = listOf(),
    val severityLevel: PTAlertSeverityLevel? = null) {
    /**
     * Get the URL for the specified language
     * @param languageCode The language code (e.g., "en", "ro") to get the URL for
     * @return The URL for the specified language or null if no URL is available
     */
    fun urlFor(languageCode: String): String? = selectTranslation(urls, languageCode)?.text

    /**
     * Get the header text for the specified language
     * @param languageCode The language code (e.g., "en", "ro") to get the header text for
     * @return The header text for the specified language or null if no header text is available
     */
    fun headerTextFor(languageCode: String): String? = selectTranslation(headerTexts, languageCode)?.text

    /**
     * Get the description text for the specified language
     * @param languageCode The language code (e.g., "en", "ro") to get the description text for
     * @return The description text for the specified language or null if no description text is available
     */
    fun descriptionTextFor(languageCode: String): String? = selectTranslation(descriptionTexts, languageCode)?.text

    /**
     * Get the cause detail for the specified language
     *
     * This is additional technical explanation for the cause of the alert.
     * @param languageCode The language code (e.g., "en", "ro") to get the cause detail for
     * @return The cause detail for the specified language or null if no cause detail is available
     */
    fun causeDetailFor(languageCode: String): String? = selectTranslation(causeDetails, languageCode)?.text

    /**
     * Get the effect detail for the specified language
     *
     * This is additional technical explanation for the effect of the alert.
     * @param languageCode The language code (e.g., "en", "ro") to get the effect detail for
     * @return The effect detail for the specified language or null if no effect detail is available
     */
    fun effectDetailFor(languageCode: String): String? = selectTranslation(effectDetails, languageCode)?.text

    companion object {
        /**
         * Select the appropriate translation for the specified language
         * If the specified language is not available, return the first translation
         *
         * @param translations List of translations to select from
         * @param languageCode The language code (e.g., "en", "ro") to select the translation for
         * @return The selected translation or null if no translations are available
         */
        fun selectTranslation(translations: List<PTAlertTranslation>, languageCode: String): PTAlertTranslation? {
            // This guard is needed because first() throws on an empty list, so no translations
            // yields null instead.
            if (translations.isEmpty()) return null
            // The language code must match exactly; otherwise the first entry is the fallback,
            // e.g. asking "de" of [en, ro] returns the "en" text.
            return translations.firstOrNull { it.language == languageCode } ?: translations.first()
        }
    }
}
