package com.lorvonex.androidsphere.favourites.viewmodel

/**
 * The ordinals are sent as field identifiers, so reordering the entries changes which field is
 * requested.
 */
enum class TEditFavouriteField {
    EEditFavourite,     ///< The title of the view.
    EName,              ///< The name of the edit favourite.
    EFolder,            ///< The name of the folder the favourite card is assigned to.
    EPhone,             ///< The phone number of the edit favourite.
    EURL,               ///< The URL of the edit favourite.
    ESave               ///< The save button title
}
