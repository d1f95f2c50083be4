package com.lorvonex.androidsphere.map

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.route.GEMRouteDescriptionView
import com.lorvonex.androidsphere.route.IRouteDescriptionView
import com.lorvonex.androidsphere.route.adapters.RouteDescriptionListAdapter
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOnSnapPositionChangeListener
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.SnapOnScrollListener

/**
 * Binds the SDK route description view with this viewId to the horizontal list in MapActivity, and
 * re-lays the list out whenever the orientation changes.
 */
class RouteDescriptionListView(private val parent: MapActivity) : IRouteDescriptionView,
    IOrientationChangeListener {
    private val snapHelper: PagerSnapHelper = PagerSnapHelper()
    private var routeDescriptionAdapter: RouteDescriptionListAdapter? = null
    private var routeDescriptionViewModel: RouteDescriptionViewModel? = null
    private var viewId: Long = 0
    private var viewType: Int = 0
    private var snapOnScrollListener: SnapOnScrollListener? = null

    fun open(
        viewId: Long,
        viewType: Int
    ) {
        this.viewId = viewId
        this.viewType = viewType

        parent.addOrientationChangeListener(this)
        GEMRouteDescriptionView.registerView(viewId, this)
        // The view model's image loader starts only for presentation modes other than the
        // horizontal one.
        val startImageLoader =
            viewType != ListView.TViewPresentationMode.EHorizontalView.ordinal

        // The provider is scoped to the activity, so an existing view model is returned and this
        // factory runs only the first time. That is why setViewId is called again below with the
        // current id.
        routeDescriptionViewModel = ViewModelProvider(parent, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == RouteDescriptionViewModel::class.java) {
                    @Suppress("UNCHECKED_CAST")
                    return RouteDescriptionViewModel(viewId, startImageLoader) as T
                }
                // This factory builds only RouteDescriptionViewModel; any other class is refused.
                throw java.lang.IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
            }
        }).get(RouteDescriptionViewModel::class.java)

        // This runs before the layout manager is assigned below, so the scroll step in
        // setConstraints must stay behind its visibility check.
        setConstraints(parent.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        routeDescriptionViewModel?.apply {
            this.viewId = viewId

            routeDescriptionAdapter =
                RouteDescriptionListAdapter(viewId, viewType, this, parent)

            parent.contentMainBinding.run {
                routeDescriptionHorizontalList.apply {
                    visibility = View.VISIBLE
                    layoutManager = LinearLayoutManager(this@RouteDescriptionListView.parent, LinearLayoutManager.HORIZONTAL, false)
                    // close() detaches the helper, so attaching it again on the next open does not
                    // clash with the fling listener left by a previous attach.
                    snapHelper.attachToRecyclerView(routeDescriptionHorizontalList)
                    adapter = routeDescriptionAdapter

                    // notify the SDK when the list snaps to another item
                    snapOnScrollListener = SnapOnScrollListener(
                        snapHelper,
                        SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
                        object : IOnSnapPositionChangeListener {
                            override fun onSnapPositionChange(position: Int) {
                                // The snap position is handed to the SDK thread rather than
                                // reported from the UI thread.
                                GEMSdk.post {
                                    GEMRouteDescriptionView.didScrollToItem(
                                        viewId,
                                        position
                                    )
                                }
                            }
                        }
                    )

                    // The listener is kept in a field so that close() can remove this exact
                    // instance.
                    addOnScrollListener(snapOnScrollListener!!)
                }
            }
        }
    }

    override fun refreshItems() {
        routeDescriptionAdapter?.refresh()
    }

    override fun refreshItem(index: Int) {
        routeDescriptionAdapter?.refreshItem(index)
    }

    /**
     * Undoes open(): hides the list, drops the scroll listener, detaches the snap helper and
     * unregisters the view from the SDK.
     */
    override fun close() {
        parent.contentMainBinding.run {
            routeDescriptionHorizontalList.apply {
                visibility = View.GONE

                if (snapOnScrollListener != null) {
                    removeOnScrollListener(snapOnScrollListener!!)
                }
            }
            snapHelper.attachToRecyclerView(null)
        }
        parent.removeOrientationChangeListener(this)
        GEMRouteDescriptionView.onViewClosed(viewId)
    }

    override fun onOrientationChanged(isLandscapeOrientation: Boolean) {
        setConstraints(isLandscapeOrientation)
    }

    /**
     * The top margin is the padding in landscape and 0 in portrait, plus the status bar height
     * when the status bar is shown. Width, anchoring and background also depend on orientation.
     */
    private fun setConstraints(isLandscapeOrientation: Boolean) {
        // in landscape mode the list gets an extra top margin
        var topMargin =
            if (isLandscapeOrientation) parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding)
                .toInt() else 0

        if (isLandscapeOrientation) {
            // in landscape mode the list width follows the nav info panel width
            parent.contentMainBinding.run {
                val screenWidth = AppUtils.getScreenWidth(parent)
                val speedPanelSignPadding =
                    parent.resources.getDimension(R.dimen.nav_speed_panel_sign_padding).toInt()
                val panelFactor = NavInfoView.getNavInfoPanelFactor(parent)
                // For example, a screen width of 2000 px, a factor of 0.4 and a padding of 16 px
                // give 800 - 32 = 768 px.
                val panelWidth = screenWidth * panelFactor
                val newWidth = panelWidth.toInt() - speedPanelSignPadding*2

                // Keeps the last visible item in view after the width changes. This only runs
                // while the list is shown; on first open the layout manager is not yet set.
                if (routeDescriptionHorizontalList.isVisible) {
                    (routeDescriptionHorizontalList.layoutManager as LinearLayoutManager).also {
                        it.scrollToPosition(it.findLastVisibleItemPosition())
                    }
                }

                // The new width takes effect through the requestLayout call at the end of this
                // method.
                routeDescriptionHorizontalList.layoutParams.width = newWidth

                // move the list to the top of the parent, below the status bar plus padding
                ConstraintSet().also { constraintSet ->
                    constraintSet.clone(constraintLayoutContainer)
                    constraintSet.connect(
                        R.id.route_description_horizontal_list,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                        parent.getStatusBarHeight() + speedPanelSignPadding
                    )
                    constraintSet.connect(
                        R.id.route_description_horizontal_list,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        speedPanelSignPadding
                    )

                    constraintSet.applyTo(constraintLayoutContainer)
                }

                // show a rounded button in the corners
                routeDescriptionHorizontalList.setBackgroundResource(R.drawable.rounded_background_black)
            }
        } else {
            // in portrait mode the list width equals to the maximum screen width
            parent.contentMainBinding.run {
                if (routeDescriptionHorizontalList.isVisible) {
                    (routeDescriptionHorizontalList.layoutManager as LinearLayoutManager).also {
                        it.scrollToPosition(it.findLastVisibleItemPosition())
                    }
                }

                routeDescriptionHorizontalList.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

                // move the list to the top of the parent, below the status bar
                ConstraintSet().also { constraintSet ->
                    constraintSet.clone(constraintLayoutContainer)
                    constraintSet.connect(
                        R.id.route_description_horizontal_list,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP,
                        parent.getStatusBarHeight()
                    )
                    constraintSet.connect(
                        R.id.route_description_horizontal_list,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        0
                    )

                    constraintSet.applyTo(constraintLayoutContainer)
                }

                // show rounded corners at the bottom
                routeDescriptionHorizontalList.setBackgroundResource(R.drawable.bottom_rounded_black_button)
            }
        }

        // This runs after applyTo, so the margins set here are the ones that remain. The start,
        // end and bottom margins are kept; only the top is rewritten.
        if (GEMApplication.runInFullScreenMode || !GEMNavInfoView.statusBarIsHidden()) {
            // place the view below the status bar
            parent.contentMainBinding.run {
                routeDescriptionHorizontalList.apply {
                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    val leftMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                    val rightMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                    topMargin += this@RouteDescriptionListView.parent.getStatusBarHeight()

                    layoutParams.setMargins(
                        leftMargin,
                        topMargin,
                        rightMargin,
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                            ?: 0
                    )
                    requestLayout()
                }
            }
        } else {
            // make the view at the top of the screen
            parent.contentMainBinding.run {
                routeDescriptionHorizontalList.apply {
                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    val leftMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                    val rightMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

                    layoutParams.setMargins(
                        leftMargin,
                        topMargin,
                        rightMargin,
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                            ?: 0
                    )
                    requestLayout()
                }
            }
        }
    }
}
