package com.lorvonex.androidsphere.pager

/**
 * Every callback has an empty default body, so an implementer overrides only the events it
 * handles. Chapter variants add a chapter index between page and position.
 */
interface IPagerAdapter {
    fun didSelectItem(viewId: Long, page: Int, position: Int) {}
    fun didDeselectItem(viewId: Long, page: Int, position: Int) {}
    fun onItemClick(viewId: Long, page: Int, position: Int) {}
    fun addImageLoaderRequest(page: Int, position: Int) {}
    fun onStatusImageClick(viewId: Long, page: Int, position: Int) {}
    fun onActionClick(viewId: Long, page: Int, position: Int, action: Int) {}
    fun didSelectChapterItem(viewId: Long, page: Int, chapter: Int, position: Int) {}
    fun didDeselectChapterItem(viewId: Long, page: Int, chapter: Int, position: Int) {}
    fun onChapterItemClick(viewId: Long, page: Int, chapter: Int, position: Int) {}
    fun onChapterItemStatusImageClick(viewId: Long, page: Int, chapter: Int, position: Int) {}
    fun onChapterItemActionClick(viewId: Long, page: Int, chapter: Int, position: Int, action: Int) {}
    fun addChapterItemImageLoaderRequest(page: Int, chapter: Int, position: Int) {}
}
