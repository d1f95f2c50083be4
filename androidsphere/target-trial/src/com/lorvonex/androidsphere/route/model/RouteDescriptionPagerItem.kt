package com.lorvonex.androidsphere.route.model

/**
 * Data class ce reprezinta o pagina.
 * Contine o lista de [RouteDescriptionListItem] pentru afisare detaliilor apartinand unei rute calculate.
 */
data class RouteDescriptionPagerItem(var title: String = "",
                                     var pageItems: MutableList<RouteDescriptionListItem> = arrayListOf(),
                                     var noDataText: String = "",
                                     var descriptionDisplayMaxRowsCount: Int = 2
)
