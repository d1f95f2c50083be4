/*
 * Pairs each content parameter entry with its key string, and toString yields that string rather
 * than the entry name.
 */
package com.lorvonex.sdk.core

enum class EContentParamsKeys(val value: String) {
    Id("Id"),
    /**
     * CountryIso - ISO 3166-1 standard country/region code
     *
     */
    CountryIso("Iso3"),
    Version("Ver"),
    Language("Lang"),
    MapChapter("Chapter"),
    MapDefaultName("Default name"),
    MapReleaseDate("Release date"),
    MapProvider("MapData provider"),
    MapCopyright("Copyright"),
    StylesBackgroundColor("Background-Color");

    /**
     * For example, MapDefaultName prints as Default name, with the space, not as MapDefaultName.
     */
    override fun toString(): String {
        return value
    }
}
