/*
 * Runs a donation screen that offers three fixed price tiers and a custom amount, all priced in
 * the currency of the device locale. onCreate resolves the currency and registers the activity
 * with GEMDonateView under viewId. Once noDataText is empty, the screen asks GEMDonateView for a
 * public key, and onPublicPaymentKeyReceived then enables the buttons and initialises Stripe. A
 * button click requests a secret key through GEMSdkCall, and onSecretPaymentKeyReceived opens the
 * PaymentSheet, whose result is shown in a snackbar and reported back to GEMDonateView.
 * currencyCode is shared state: the amount helpers reset it to "USD" for any currency their tables
 * lack.
 */
package com.lorvonex.androidsphere.donate

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.DonateActivityBinding
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMViewModelFactory
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.google.android.material.snackbar.Snackbar
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToInt

class DonateActivity : GEMActivity() {

    private lateinit var binding: DonateActivityBinding

    /**
     * Set once the delayed close has run, so onViewClosed fires at most once even though
     * destroyView is reached from both onPause and onDestroy.
     */
    private var isViewDestroyed = false

    private lateinit var paymentSheet: PaymentSheet


    /**
     * Chooses the Google Pay Test or Production environment and is passed with every public-key
     * and secret-key request.
     */
    private var testMode = false

    /**
     * Read from the "viewId" intent extra (0 if absent); GEMDonateView keys registration, key
     * callbacks and close notifications by this id.
     */
    private var viewId: Long = 0

    /**
     * Lazy so the factory receives the viewId read in onCreate; touching donateViewModel before
     * that assignment would build it with 0.
     */
    private val donateViewModel: DonateViewModel by lazy { ViewModelProvider(this, GEMViewModelFactory(viewId)).get(DonateViewModel::class.java) }

    /**
     * Replaced by the locale's currency in onCreate; a code missing from the amount tables is
     * overwritten with "USD" on the first amount lookup.
     */
    private var currencyCode = "USD"
    /**
     * Read on first use, after onCreate has read the locale's currency: e.g. 49.99 for "CZK", 1.99 for "USD".
     */
    private val minPossibleAmount by lazy { getAmountEditTextFormatted(2) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DonateActivityBinding.inflate(layoutInflater)

        setContentView(binding.root)

        try {
            // Currency.getInstance throws for a locale with no supported country, for example a
            // language-only locale; "USD" then stays.
            currencyCode = Currency.getInstance(Locale.getDefault()).currencyCode
        } catch (e: Exception) {
            // keep the default currency
        }

        viewId = intent.getLongExtra("viewId", 0)

        // Registered before any key request, so GEMDonateView can route the public and secret key
        // replies to this instance.
        GEMDonateView.registerActivity(viewId, this)

        binding.viewModel = donateViewModel
        binding.activity = this


        this.setSupportActionBar(binding.toolbar)

        this.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        }

        donateViewModel.let { viewModel ->
            viewModel.noDataText.observe(this) {
                if (it != null) {

                    binding.noDataText.text = it

                    // A non-empty text shows the message and hides the donation form; an empty
                    // text means the form can be shown.
                    binding.noDataContainer.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
                    binding.scrollViewContainer.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE

                    if (it.isEmpty()) {
                        // The buttons stay disabled until onPublicPaymentKeyReceived stores a key;
                        // onPostCreate runs the same check.
                        if (viewModel.publicKey.isEmpty()) {
                            viewModel.requestPublicKey(testMode)

                            setDonateButtonsState(false)
                        } else {
                            setDonateButtonsState(true)
                        }
                    }
                }
            }

            viewModel.noDataDescription.observe(this) {
                binding.noDataDescription.text = it
            }

            viewModel.isCustomAmountDonateButtonEnabled.observe(this) {
                binding.customAmountDonateButton.isEnabled = it
            }

            viewModel.customAmountEditTextValue.observe(this) {
                val isValid = isCustomAmountValid(it)

                // The error names the minimum with its currency, e.g. "1.99 USD" or "49.99 CZK".
                binding.customAmountTextContainer.error = if (isValid) null else String.format(donateViewModel.minAmountStr, "$minPossibleAmount $currencyCode")

                // The custom-amount button needs both a valid amount and an already received
                // public key.
                viewModel.isCustomAmountDonateButtonEnabled.value = isValid && viewModel.publicKey.isNotEmpty()
            }

            // Default custom amount of 50 scaled units, e.g. "49.99" for USD or "1249.99" for CZK;
            // this is also the first lookup that may reset an unknown currency to USD.
            viewModel.customAmountEditTextValue.value = getAmountEditTextFormatted(50).toString()


            // getDimension returns pixels, which AbsoluteSizeSpan(int) also expects.
            val buttonsTextSize = resources.getDimension(R.dimen.standard_text_size_dp).toInt()

            // Two-line label such as title plus "1.99 USD"; the span sizes only the title, up to
            // the newline. getAmountFormatted runs before $currencyCode is read, so a USD fallback
            // is already applied to the suffix.
            viewModel.commendableWorkButtonText = SpannableString(String.format("%s\n%s", viewModel.commendableWorkStr, "${getAmountFormatted(PaymentType.Commendable)} $currencyCode")).apply {
                setSpan(AbsoluteSizeSpan(buttonsTextSize), 0, indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

            viewModel.remarkableWorkButtonText = SpannableString(String.format("%s\n%s", viewModel.remarkableWorkStr, "${getAmountFormatted(PaymentType.Remarkable)} $currencyCode")).apply {
                setSpan(AbsoluteSizeSpan(buttonsTextSize), 0, indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

            viewModel.exceptionalWorkButtonText = SpannableString(String.format("%s\n%s", viewModel.exceptionalWorkStr, "${getAmountFormatted(PaymentType.Exceptional)} $currencyCode")).apply {
                setSpan(AbsoluteSizeSpan(buttonsTextSize), 0, indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }


            binding.customAmountTextContainer.suffixText = currencyCode

            binding.customAmountEditText.let { editText ->

                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
                    override fun afterTextChanged(p0: Editable?) = Unit
                    override fun onTextChanged(chars: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // Each keystroke goes into customAmountEditTextValue, whose observer
                        // revalidates the amount and updates the error and button state.
                        viewModel.customAmountEditTextValue.value = chars.toString()
                    }
                })

                editText.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        AppUtils.hideKeyboard(this)
                    }
                }
            }
        }
        // Created in onCreate because PaymentSheet registers an activity-result callback, which
        // has to happen before the activity starts.
        paymentSheet = PaymentSheet(this, ::onPaymentSheetResult)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        donateViewModel.let { viewModel ->
            if (viewModel.noDataText.value?.isEmpty() == true) {
                if (viewModel.publicKey.isEmpty()) {
                    viewModel.requestPublicKey(testMode)

                    setDonateButtonsState(false)
                } else {
                    setDonateButtonsState(true)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        destroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyView()
    }

    private fun destroyView() {
        // isFinishing keeps an ordinary pause from closing anything. The activity is unregistered
        // at once, while onViewClosed is posted 200 ms later on the UI handler and guarded by the
        // flag.
        if (isFinishing && !isViewDestroyed) {
            GEMDonateView.unregisterActivity(viewId)

            val duration = 200L
            GEMApplication.uiHandler.postDelayed({
                if (!isViewDestroyed) {
                    isViewDestroyed = true

                    GEMDonateView.onViewClosed(viewId)
                }
            }, duration)
        }
    }


    private fun presentPaymentSheet(secretKey: String) {
        // Google Pay uses the fixed merchant country and the resolved currency; delayed payment
        // methods are allowed, but methods needing a shipping address are not.
        PaymentSheet.Configuration(
            merchantDisplayName = getString(R.string.app_name),
            googlePay = PaymentSheet.GooglePayConfiguration(environment = if (testMode) PaymentSheet.GooglePayConfiguration.Environment.Test else PaymentSheet.GooglePayConfiguration.Environment.Production,
                countryCode = COUNTRY_CODE,
                currencyCode = currencyCode),
            allowsDelayedPaymentMethods = true,
            allowsPaymentMethodsRequiringShippingAddress = false,
            appearance = PaymentSheet.Appearance(
                colorsLight = PaymentSheet.Colors.defaultLight,
                colorsDark = PaymentSheet.Colors.defaultDark
            ),
            shippingDetails = null).let { configuration ->
            paymentSheet.presentWithPaymentIntent(secretKey, configuration)
        }
    }

    private fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        // Cancelling needs no handling because the progress bar was already hidden before the
        // sheet opened.
        when (paymentSheetResult) {
            is PaymentSheetResult.Canceled -> {

            }
            is PaymentSheetResult.Failed -> {
                // paymentFailedWithError is a format string that takes the Stripe error message;
                // the same text is both shown and logged.
                String.format(donateViewModel.paymentFailedWithError, paymentSheetResult.error.message)
                    .let {
                        Snackbar.make(binding.root, it, Snackbar.LENGTH_SHORT).show()

                        GEMLog.error(this, it)
                    }
            }
            is PaymentSheetResult.Completed -> {
                Snackbar.make(binding.root, donateViewModel.donationCompleted, Snackbar.LENGTH_SHORT).show()

                // The completion is posted through GEMSdk.post rather than called inline from the
                // result callback.
                GEMSdk.post {
                    GEMDonateView.didCompleteDonation(viewId)
                }
            }
        }
    }

    /**
     * Selects a price tier in getAmountFormatted; in every currency the amounts rise from
     * Commendable to Exceptional.
     */
    enum class PaymentType {
        Commendable,
        Remarkable,
        Exceptional
    }

    /**
     * Shows progress and asks GEMDonateView for a secret key for the tier amount; the reply
     * arrives in onSecretPaymentKeyReceived, which hides the progress bar.
     */
    fun onCommendableWorkButtonClick() {
        binding.progressBar.visibility = View.VISIBLE

        GEMSdkCall.execute {
            GEMDonateView.requestSecretKey(viewId, testMode, getAmountFormatted(PaymentType.Commendable), currencyCode)
        }
    }

    fun onRemarkableWorkButtonClick() {
        binding.progressBar.visibility = View.VISIBLE

        GEMSdkCall.execute {
            GEMDonateView.requestSecretKey(viewId, testMode, getAmountFormatted(PaymentType.Remarkable), currencyCode)
        }
    }

    fun onExceptionalWorkButtonClick() {
        binding.progressBar.visibility = View.VISIBLE

        GEMSdkCall.execute {
            GEMDonateView.requestSecretKey(viewId, testMode, getAmountFormatted(PaymentType.Exceptional), currencyCode)
        }
    }

    fun onCustomAmountDonateButtonClick() {
        // Text that is null or not numeric does nothing; otherwise the amount is sent unchanged,
        // relying on the button being enabled only for amounts at or above the minimum.
        donateViewModel.customAmountEditTextValue.value?.toDoubleOrNull()?.let { customAmount ->
            binding.progressBar.visibility = View.VISIBLE

            GEMSdkCall.execute {
                GEMDonateView.requestSecretKey(viewId, testMode, customAmount, currencyCode)
            }
        }
    }


    /**
     * Called by GEMDonateView with the publishable key. Storing it lets later text changes enable
     * the custom button, and any exception is logged and closes the screen.
     */
    fun onPublicPaymentKeyReceived(publicKey: String) {
        try {
            donateViewModel.publicKey = publicKey

            setDonateButtonsState(true)

            // Stripe is initialised after the buttons are enabled; if initialisation throws, the
            // activity finishes anyway.
            PaymentConfiguration.init(this, publicKey)
        } catch (e: Exception) {
            GEMLog.error(this, "Error caught during onPublicPaymentKeyReceived() method with message: ${e.message}")

            finish()
        }
    }

    fun onSecretPaymentKeyReceived(secretKey: String) {
        try {
            // The progress bar is hidden before the sheet is presented, so it is gone whether or
            // not presenting succeeds.
            binding.progressBar.visibility = View.INVISIBLE

            presentPaymentSheet(secretKey)
        } catch (e: Exception) {
            GEMLog.error(this, "Error caught during onSecretPaymentKeyReceived() method with message: ${e.message}")

            finish()
        }
    }

    /**
     * Passing an empty noDataText reveals the form and triggers the public-key request through the
     * observer in onCreate.
     */
    fun refreshNoDataSection(noDataText: String, noDataDescription: String) {
        donateViewModel.noDataText.value = noDataText

        donateViewModel.noDataDescription.value = noDataDescription

    }


    private fun isCustomAmountValid(customAmount: String?): Boolean {
        // Null or non-numeric text gives false; in USD, "49.99" passes (at least 1.99) and "1.5"
        // fails.
        return customAmount != null && customAmount.toDoubleOrNull()?.let { it >= minPossibleAmount } ?: false
    }

    private fun setDonateButtonsState(isEnabled: Boolean) {

        binding.commendableWorkButton.isEnabled = isEnabled

        binding.remarkableWorkButton.isEnabled = isEnabled

        binding.exceptionalWorkButton.isEnabled = isEnabled

        donateViewModel.let {
            // The three tier buttons follow isEnabled directly, but the custom button also needs
            // the current text to be valid.
            it.isCustomAmountDonateButtonEnabled.value = isEnabled && isCustomAmountValid(it.customAmountEditTextValue.value)
        }
    }


    /**
     * Scales whole units by a per-currency factor, rounds to an integer and subtracts 0.01 for a
     * .99 price. For example, DKK with 2 gives 15.0, then 15, then 14.99, and HUF with 50 gives
     * 19000, then 18999.99.
     */
    private fun getAmountEditTextFormatted(editTextValue: Int): Double {
        return when (currencyCode) {
            "BGN" -> editTextValue * 2.0
            "BRL" -> editTextValue * 5.0
            "CZK" -> editTextValue * 25.0
            "DKK" -> editTextValue * 7.5
            "EUR" -> editTextValue * 1.0
            "GBP" -> editTextValue * 1.0
            "HUF" -> editTextValue * 380.0
            "PLN" -> editTextValue * 4.5
            "RON" -> editTextValue * 5.0
            "SEK" -> editTextValue * 11.5
            "UAH" -> editTextValue * 42.0
            else -> {
                // Side effect: an unknown currency becomes USD everywhere afterwards, including
                // the suffix, labels, error text, Google Pay and key requests.
                currencyCode = "USD"
                editTextValue * 1.0
            }
        }.toDouble().roundToInt() - 0.01
    }

    /**
     * Fixed tier prices per currency, e.g. CZK Remarkable is 122.99 and SEK Exceptional is 111.99;
     * they are hand-set rather than derived from the custom-amount factors.
     */
    private fun getAmountFormatted(type: PaymentType): Double {
        return when (currencyCode) {
            "BGN" -> {
                when (type) {
                    PaymentType.Commendable -> 3.99
                    PaymentType.Remarkable -> 9.99
                    PaymentType.Exceptional -> 19.99
                }
            }
            "BRL" -> {
                when (type) {
                    PaymentType.Commendable -> 9.99
                    PaymentType.Remarkable -> 26.99
                    PaymentType.Exceptional -> 53.99
                }
            }
            "CZK" -> {
                when (type) {
                    PaymentType.Commendable -> 49.99
                    PaymentType.Remarkable -> 122.99
                    PaymentType.Exceptional -> 245.99
                }
            }
            "DKK" -> {
                when (type) {
                    PaymentType.Commendable -> 14.99
                    PaymentType.Remarkable -> 37.99
                    PaymentType.Exceptional -> 75.99
                }
            }
            "EUR" -> {
                when (type) {
                    PaymentType.Commendable -> 1.99
                    PaymentType.Remarkable -> 4.99
                    PaymentType.Exceptional -> 9.99
                }
            }
            "GBP" -> {
                when (type) {
                    PaymentType.Commendable -> 1.99
                    PaymentType.Remarkable -> 4.99
                    PaymentType.Exceptional -> 9.99
                }
            }
            "HUF" -> {
                when (type) {
                    PaymentType.Commendable -> 759.99
                    PaymentType.Remarkable -> 1899.99
                    PaymentType.Exceptional -> 3799.99
                }
            }
            "PLN" -> {
                when (type) {
                    PaymentType.Commendable -> 8.99
                    PaymentType.Remarkable -> 21.99
                    PaymentType.Exceptional -> 43.99
                }
            }
            "RON" -> {
                when (type) {
                    PaymentType.Commendable -> 9.99
                    PaymentType.Remarkable -> 24.99
                    PaymentType.Exceptional -> 49.99
                }
            }
            "SEK" -> {
                when (type) {
                    PaymentType.Commendable -> 22.99
                    PaymentType.Remarkable -> 56.99
                    PaymentType.Exceptional -> 111.99
                }
            }
            "UAH" -> {
                when (type) {
                    PaymentType.Commendable -> 79.99
                    PaymentType.Remarkable -> 199.99
                    PaymentType.Exceptional -> 399.99
                }
            }
            else -> {
                // Same USD fallback as the custom-amount helper, so whichever helper runs first
                // settles the currency.
                currencyCode = "USD"

                when (type) {
                    PaymentType.Commendable -> 1.99
                    PaymentType.Remarkable -> 4.99
                    PaymentType.Exceptional -> 9.99
                }
            }
        }
    }

    companion object {
        /**
         * Merchant country passed to Google Pay, independent of the device locale.
         */
        private const val COUNTRY_CODE = "NL"
    }
}
