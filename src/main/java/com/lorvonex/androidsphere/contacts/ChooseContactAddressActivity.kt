/*
 * Lists the postal addresses of one contact and, when the user taps one, posts a search for that
 * address text to the native SDK and closes the screen. onCreate reads the "contactId" extra,
 * loads the contact through ContactsHelper and passes its address list to the inner adapter. Each
 * view holder builds one display string, and the click handler searches for that same string, so
 * what the row shows is what gets searched. The toolbar title comes from the SDK's UI strings.
 */
package com.lorvonex.androidsphere.contacts

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.ChooseContactAddressActivityBinding
import com.lorvonex.androidsphere.native_.Native

class ChooseContactAddressActivity : GEMActivity() {
    private lateinit var binding: ChooseContactAddressActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChooseContactAddressActivityBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)

        this.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            title = ""
        }

        binding.apply {
            chooseContactList.layoutManager = LinearLayoutManager(this@ChooseContactAddressActivity)
            // A missing extra becomes "", and that empty id is still passed to getContactData.
            val contactId = intent.getStringExtra("contactId") ?: ""
            val contactData: ContactDataField = ContactsHelper.getContactData(this@ChooseContactAddressActivity, contactId)
            val chooseContactAdapter = ChooseContactAdapter().apply {
                setItems(contactData.address)
            }
            chooseContactList.adapter = chooseContactAdapter
            chooseContactList.addItemDecoration(
                DividerItemDecoration(this@ChooseContactAddressActivity, DividerItemDecoration.VERTICAL)
            )

            // The SDK call returns a nullable result; a null or missing string becomes "",
            // and then toolbarTitle's visibility is left unchanged.
            val toolbarTitleText = GEMSdkCall.execute {
                Native.getUIString(Native.TUIString.EChooseContactAddress.ordinal)
            } ?: ""

            if (toolbarTitleText.isNotEmpty()) {
                toolbarTitle.visibility = View.VISIBLE
                toolbarTitle.text = toolbarTitleText
            }
        }
    }

    /**
     * This is an inner class so that the view holder's click handler can call the activity's
     * finish().
     */
    inner class ChooseContactAdapter : GEMGenericAdapter<AddressField>() {
        override fun getLayoutId(position: Int): Int {
            return R.layout.choose_contact_list_item
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<AddressField> {
            return ChooseContactViewHolder(view)
        }

        inner class ChooseContactViewHolder(view: View) : GEMGenericViewHolder<AddressField>(view) {
            private val text: TextView = view.findViewById(R.id.text)

            override fun bind(data: AddressField?, position: Int) {
                // A null item skips all of this, so the row keeps whatever text and click listener
                // an earlier bind gave it.
                data?.apply {
                    // A non-empty formattedAddress is used as it is. Otherwise the non-empty parts
                    // are joined with ", " in the order number, street, city, county, settlement,
                    // postal code. For example, number "12", a null street and city "Paris" give
                    // "12, Paris". If every part is empty, the result is "".
                    var formatted: String = ""
                    if (!formattedAddress.isNullOrEmpty()) {
                        formatted = formattedAddress!!
                    } else {
                        if (!number.isNullOrEmpty()) {
                            // The separator is added only when text already exists, so the string
                            // never starts with a comma.
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += number
                        }
                        if (!street.isNullOrEmpty()) {
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += street
                        }
                        if (!city.isNullOrEmpty()) {
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += city
                        }
                        if (!county.isNullOrEmpty()) {
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += county
                        }
                        if (!settlement.isNullOrEmpty()) {
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += settlement
                        }
                        if (!postalCode.isNullOrEmpty()) {
                            if (formatted.isNotEmpty()) formatted += ", "
                            formatted += postalCode
                        }
                    }
                    text.text = formatted
                    itemView.setOnClickListener {
                        // The search is posted to the SDK rather than run here, and finish()
                        // follows immediately without waiting for it.
                        GEMSdk.post {
                            Native.searchContact(formatted)
                        }
                        finish()
                    }
                }
            }
        }
    }
}
