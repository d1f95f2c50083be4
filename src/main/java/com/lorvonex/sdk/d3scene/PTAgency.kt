package com.lorvonex.sdk.d3scene

/**
 * Represents a public transport agency.
 * @property id Unique identifier of the agency.
 * @property name Full name.
 * @property url Agency website.
 * @property fareUrl Fare information URL.
 * @property phone Phone of the agency.
 */
class PTAgency
{
    // Only id and name are required. The contact fields default to null, and @JvmOverloads gives
    // Java callers the shorter constructors.
    val id: Long
    val name: String
    val url: String?
    val fareUrl: String?
    val phone: String?

    @JvmOverloads
    constructor(id: Long, name: String, url: String? = null, fareUrl: String? = null, phone: String? = null)
    {
        this.id = id
        this.name = name
        this.url = url
        this.fareUrl = fareUrl
        this.phone = phone
    }
}
