package com.lorvonex.androidsphere.utils.decoration

/**
 * The Decoration can be used for any Item. The Item needs to have the same methods.
 *
 * @property sectionIndex The position of the header.
 * @property itemIndex The position of the item.
 * @property isBottomOfChapter If true, then it is at the end of this section
 * @property isTopOfChapter If true, then it is at the beginning of this section
 */
abstract class SectionedItem(open var sectionIndex: Int = 0,
                             open var itemIndex: Int = 0,
                             open var isBottomOfChapter: Boolean = false,
                             open var isTopOfChapter: Boolean = false
)
