/*
 * Lists the agencies of a public transport route. onCreate inflates the layout and sets up the
 * toolbar with a back arrow. It then reads the title and the list of agencies from a view model
 * built by the default provider, without a view id. Each row of the list is filled from one agency
 * item.
 */
package com.lorvonex.androidsphere.route

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.AgenciesActivityBinding
import com.lorvonex.androidsphere.databinding.AgenciesInfoItemBinding
import com.lorvonex.androidsphere.route.model.AgencyListItem
import com.lorvonex.androidsphere.route.viewmodel.PublicTransportAgenciesViewModel

/**
 * The agencies that run the described public transport route, opened from its agency info row: one card each
 * with its name, web page, fare page and phone.
 */
class AgenciesActivity : GEMActivity() {
    private lateinit var binding: AgenciesActivityBinding
    private lateinit var publicTransportAgenciesViewModel: PublicTransportAgenciesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AgenciesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The home button is shown as the white back arrow set below.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        // The default factory builds the model with its no-argument constructor. The model is
        // scoped to this activity, so it is kept across configuration changes.
        publicTransportAgenciesViewModel =
            ViewModelProvider(this).get(PublicTransportAgenciesViewModel::class.java)

        binding.toolbarTitle.text = publicTransportAgenciesViewModel.title
        binding.agenciesList.layoutManager = LinearLayoutManager(this)
        // The adapter is handed the view model's list itself, not a copy made here.
        binding.agenciesList.adapter = AgenciesAdapter(publicTransportAgenciesViewModel.publicTransportAgenciesList)
    }

    inner class AgenciesAdapter(listItems: MutableList<AgencyListItem>) : GEMGenericAdapter<AgencyListItem>(listItems) {

        /**
         * Every row uses the same layout, whatever its position.
         */
        override fun getLayoutId(position: Int): Int = R.layout.agencies_info_item

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<AgencyListItem> =
            AgencyViewHolder(view)

        inner class AgencyViewHolder(view: View) : GEMGenericViewHolder<AgencyListItem>(view) {
            // The row binding is made once per holder and reused each time the holder is bound
            // again.
            private val item = AgenciesInfoItemBinding.bind(view)

            override fun bind(data: AgencyListItem?, position: Int) {
                // A null item returns without touching the views, so a recycled row keeps the
                // texts it showed before.
                data ?: return
                item.agencyName.text = data.name
                item.agencyUrl.text = data.url
                item.agencyFareUrl.text = data.fareUrl
                item.agencyPhone.text = data.phone
            }
        }
    }
}
