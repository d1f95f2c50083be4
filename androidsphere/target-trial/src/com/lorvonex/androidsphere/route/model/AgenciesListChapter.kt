package com.lorvonex.androidsphere.route.model

import com.lorvonex.androidsphere.adapters.sectionedlist.GenericSectionedAdapter

/**
 * Item count is stored apart from itemArrayList and is never checked against its size.
 */
class AgenciesListChapter(
    index: Int,
    itemArrayList: List<AgencyListItem>,
    val nSectionItemsCount: Int
) : GenericSectionedAdapter.SectionModel(index, itemArrayList)
