/*
 * Turns report categories from SocialReportRepository into display models. It remembers the last
 * list it loaded so that a tapped uid can be mapped back to its category. Preparing and sending a
 * report, and the result events, go straight through to the repository.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.social

import androidx.lifecycle.ViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SocialReportRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.SocialReportModel
import com.lorvonex.sdk.core.SocialReportsOverlayCategory
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.flow.SharedFlow

class SocialReportViewModel(
    private val socialReportImageSize: Int
) : ViewModel() {
    /**
     * This is the repository's own flow, so every instance of this view model observes the same
     * events.
     */
    val events: SharedFlow<SocialReportEvent> = SocialReportRepository.socialReportEvents

    /**
     * getSelectedCategory searches this list, so it finds nothing until getSocialReportsList has
     * run.
     */
    private var _currentSocialReportList: List<SocialReportsOverlayCategory> = listOf()

    fun getSocialReportsList(category: SocialReportsOverlayCategory?): List<SocialReportModel> {
        val list = GemCall.execute {
            // With no category you get the root list. A category with subcategories gets its
            // subcategories, or the root list when that lookup returns null. A category without
            // subcategories gets an empty, non-null list.
            val newList: List<SocialReportsOverlayCategory> = if (category != null) {
                // Fall back to the root categories when the subcategories are unavailable
                (if (category.hasSubcategories()) {
                    SocialReportRepository.getSubcategories(category)
                } else {
                    emptyList()
                }) ?: SocialReportRepository.socialCategories
            } else {
                SocialReportRepository.socialCategories
            }
            _currentSocialReportList = newList

            _currentSocialReportList.map {
                // Each bitmap is square at the given size, a missing image stays null, and a
                // missing name becomes an empty string.
                SocialReportModel(
                    it.image?.asBitmap(
                        socialReportImageSize,
                        socialReportImageSize
                    ),
                    it.name.orEmpty(),
                    it.uid,
                    it.hasSubcategories()
                )
            }
        } ?: listOf()
        return list
    }

    fun getSelectedCategory(categoryId: Int): SocialReportsOverlayCategory? {
        return GemCall.execute {
            // Returns the first category with a matching uid, or null when there is none.
            _currentSocialReportList.find { it.uid == categoryId }
        }
    }

    fun prepareReport() = SocialReportRepository.prepareReport()
    fun sendReport(categoryId: Int) = SocialReportRepository.sendReport(categoryId)
}
