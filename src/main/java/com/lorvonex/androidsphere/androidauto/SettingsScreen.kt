/*
 * Shows a settings list on a car screen, with all content read from the GEMSettingsView model for
 * one viewId. Every model call runs inside GEMSdkCall.execute. onCreate registers this screen with
 * the model, and onDestroy unregisters it and reports the view closed. updateData walks each
 * chapter and item to rebuild listItemModelList, attaching handlers that carry the chapter and
 * item indices.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.ListScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.settings.GEMSettingsView
import com.lorvonex.androidsphere.settings.GEMSettingsView.TSettingItemType
import com.lorvonex.androidsphere.settings.ISettingsView
import com.lorvonex.sdk.util.EnumHelp

class SettingsScreen(
	private val viewId: Long,
	private val bridge: BridgeImpl,
	carContext: CarContext
) : ListScreen(carContext), ISettingsView {

	val modelView = GEMSettingsView

	/**
	 * The status overrides forward to ISettingsView's default implementation, which
	 * super<ISettingsView> selects explicitly.
	 */
	override fun refreshItemStatusBadge(sectionIndex: Int, itemIndex: Int, badge: String) {
		super<ISettingsView>.refreshItemStatusBadge(sectionIndex, itemIndex, badge)
	}

	override fun refreshItemStatusImage(sectionIndex: Int, itemIndex: Int) {
		super<ISettingsView>.refreshItemStatusImage(sectionIndex, itemIndex)
	}

	override fun refreshItemStatusProgress(sectionIndex: Int, itemIndex: Int, progress: Float) {
		super<ISettingsView>.refreshItemStatusProgress(sectionIndex, itemIndex, progress)
	}

	override fun onCreate() {
		super.onCreate()

		GEMSdkCall.execute {
			modelView.registerActivity(viewId, this)

			// Only chapter 0 is checked: if it has no items, the screen is marked loading.
			if (modelView.getItemsCount(viewId, 0) == 0) {
				this@SettingsScreen.isLoading = true
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()

		GEMSdkCall.execute {
			// Unregister the view
			modelView.unregisterActivity(viewId)

			modelView.onViewClosed(viewId)
		}
	}

	override fun didSelectItem(index: Int) {
		GEMSdkCall.execute {
			// Taps are always reported as chapter 0 with the list index.
			modelView.didTapItem(viewId, 0, index)
		}
	}

	override fun updateData() {
		// Rebuilds the list items from the settings model.
		GEMSdkCall.execute {
			title = modelView.getTitle(viewId)
			headerAction = UIActionModel.backModel()

			val numChapters = modelView.getChaptersCount(viewId)

			// A new list replaces the old one, so each rebuild starts empty instead of appending
			// to the previous items.
			listItemModelList = ArrayList()
			selectableList = false

			for (i in 0 until numChapters) {

				val nrItems = modelView.getItemsCount(viewId, i)

				for (j in 0 until nrItems) {

					val type: TSettingItemType = EnumHelp.fromInt<TSettingItemType>(
						modelView.getItemType(viewId, i, j)
					)
					modelView.let {
						val displayName = it.getItemText(viewId, i, j)
						val description = it.getItemDescription(viewId, i, j)
						val selectedItemIndex = it.getOptionsListSelectedItemIndex(viewId, i, j)
						val hasToggle = type == TSettingItemType.EBoolean
						// An item with at least one option becomes browsable and gets a click
						// action for those options.
						val browsable = it.getOptionsListCount(viewId, i, j) > 0
						val toggleChecked = it.getBoolValue(viewId, i, j)
						// This is assigned once per item, so the screen keeps the value from the
						// last item visited.
						this@SettingsScreen.selectedItemIndex = selectedItemIndex

						val createdItem = GenericListItemModel().apply {
							title = displayName
							this.description = description
							this.isBrowsable = browsable
							this.toggleChecked = toggleChecked
							this.hasToggle = hasToggle

							// Every item gets a toggle handler, even when hasToggle is false, and
							// it keeps i and j to address that exact setting.
							onToggleChanged = BoolValueChangeHandler(
								this@SettingsScreen,
								viewId,
								i,
								j
							)

							if (browsable) {
								onClicked = OpenSelectableSettingsAction(
									this@SettingsScreen,
									bridge,
									viewId,
									i,
									j
								)
							}
						}

						listItemModelList.add(createdItem)
					}
				}
			}
		}
	}

	/**
	 * This and each refresh callback below ignore their indices and values and invalidate the
	 * whole screen.
	 */
	override fun refresh() {
		invalidate()
	}

	override fun refreshItemState(sectionIndex: Int, itemIndex: Int, enabled: Boolean) {
		invalidate()
	}

	override fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: Boolean) {
		invalidate()
	}

	override fun refreshItemValue(sectionIndex: Int, itemIndex: Int, value: String) {
		invalidate()
	}

	override fun refreshItemDescription(sectionIndex: Int, itemIndex: Int, value: String) {
		invalidate()
	}
}
