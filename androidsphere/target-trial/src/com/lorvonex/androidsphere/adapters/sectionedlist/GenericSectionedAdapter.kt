package com.lorvonex.androidsphere.adapters.sectionedlist

/**
 * Lists made of sections; a section is its index and its items.
 */
abstract class GenericSectionedAdapter {
    open class SectionModel(val index: Int, val itemArrayList: List<*>)
}
