package com.lorvonex.androidsphere.list

/**
 * Every method defaults to a no-op, so an implementer overrides only the events it handles.
 */
interface IListAdapter
{
	fun onItemClick(viewId: Long, itemIndex: Int) {}

	fun onActionClick(viewId: Long, itemIndex: Int, buttonIndex: Int) {}

	fun onStatusImageClick(viewId: Long, itemIndex: Int) {}

	fun onChapterItemClick(viewId: Long, chapterIndex: Int, itemIndex: Int) {}

	fun onChapterItemActionClick(viewId: Long, chapterIndex: Int, itemIndex: Int, buttonIndex: Int) {}

	fun onChapterItemStatusImageClick(viewId: Long, chapterIndex: Int, itemIndex: Int) {}

	fun addImageLoaderRequest(index: Int) {}

	fun addChapterItemImageLoaderRequest(chapterIndex: Int, index: Int){}
}
