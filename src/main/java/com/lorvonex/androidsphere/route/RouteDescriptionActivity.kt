/*
 * Shows the route description screen for the viewId and viewType taken from the launching intent,
 * with the list itself in a RouteDescriptionFragment. onCreate registers the activity with
 * GEMRouteDescriptionView, so calls to refreshItems, refreshItem and close are then forwarded to
 * the fragment or end the activity. The view model is built lazily from viewId and viewType, so
 * those fields must be read from the intent before its first use. Only a real finish, not a
 * configuration change, reports the close to the view model and GEMRouteDescriptionView.
 */
package com.lorvonex.androidsphere.route

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.RouteDescriptionActivityBinding
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionViewModel

class RouteDescriptionActivity : GEMActivity(), IRouteDescriptionView {
     private lateinit var binding: RouteDescriptionActivityBinding
     /**
      * The factory reads viewId and viewType when the provider first builds the model, which is
      * the loadTitle call after the intent extras are read. An earlier access would bake in the
      * default 0 values. A recreated activity gets back the existing model and the factory does
      * not run again.
      */
     private val routeDescriptionViewModel: RouteDescriptionViewModel by lazy{
        ViewModelProvider(this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if(modelClass == RouteDescriptionViewModel::class.java)
                        // The second argument is true for every viewType except the
                        // EHorizontalView ordinal, e.g. viewType 0 gives false only when
                        // EHorizontalView is the first enum constant.
                        return RouteDescriptionViewModel(viewId, viewType != ListView.TViewPresentationMode.EHorizontalView.ordinal) as T
                    throw IllegalArgumentException("Factory cannot make ViewModel of type "+modelClass.simpleName)
                }
            }
        ).get(RouteDescriptionViewModel::class.java)
    }
    private var viewId : Long = 0
    private var viewType : Int = 0
    private lateinit var routeDescriptionFragment : RouteDescriptionFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RouteDescriptionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewId = intent.getLongExtra("viewId", 0)
        viewType = intent.getIntExtra("viewType", 0)
        // Registration comes before the fragment exists, so a refresh arriving in between would
        // reach an uninitialized routeDescriptionFragment.
        GEMRouteDescriptionView.registerView(viewId, this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
        routeDescriptionViewModel.loadTitle()
        binding.toolbarTitle.visibility = View.VISIBLE
        binding.toolbarTitle.text = routeDescriptionViewModel.title
        routeDescriptionFragment = RouteDescriptionFragment.newInstance(viewId, viewType, this)
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id,routeDescriptionFragment).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for recreation, so the native view
        // stays open across rotations.
        if(isFinishing){
            routeDescriptionViewModel.onViewClosed()
            GEMRouteDescriptionView.onViewClosed(viewId)
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate assigns the fragment.
     */
    override fun refreshItems() {
        routeDescriptionFragment.refreshItems()
    }

    override fun refreshItem(index: Int) {
        routeDescriptionFragment.refreshItem(index)
    }

    override fun close() {
        finish()
    }

}
