/*
 * Shows dialogs requested by native code and reports the user's answers back to it. Native calls
 * reach open, close and refreshProgress, and each of them posts its work to the UI handler. open
 * reads the dialog's data through the external getters, and GemDialogDirector picks which
 * GemDialogBuilder steps to run for the dialog type. The chosen binding strategy inflates a layout
 * into a GemBottomSheetDialog, which is then stored in dialogsMap under its viewId and shown.
 * Button taps, checkbox taps and closes go back to native code through didTapButton,
 * didTapCheckBox and didCloseView, and a closed dialog is removed from the map first.
 */
package com.lorvonex.androidsphere.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Spanned
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.marginBottom
import androidx.core.view.marginTop
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.BottomSheetDialogBinding
import com.lorvonex.androidsphere.databinding.PrivacyFirstDialogBinding
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.web.WebActivity
import java.util.Locale

object GEMDialogView {

    /**
     * Maps native viewIds to the dialogs currently shown, and it is the only record of open
     * dialogs. close, refreshProgress and onDetachedFromWindow all look dialogs up here, so a
     * dialog that is not registered gets no updates and causes no close notification.
     */
    private val dialogsMap = HashMap<Long, IDialogView>()
    fun registerView(viewId: Long, dialog: IDialogView) {
        dialogsMap[viewId] = dialog
    }

    /**
     * Ids that are not in the map are ignored. release is called before the entry is removed, so
     * the dialog can still clean up while it is registered.
     */
    private fun unregisterView(viewId: Long) {
        if (dialogsMap.containsKey(viewId)) {
            dialogsMap[viewId]?.release()
            dialogsMap.remove(viewId)
        }
    }

    @Keep
    private fun open(viewId: Long, targetDevice: Int) {
        GEMApplication.uiHandler.post {
            // targetDevice is matched against enum ordinals: 0 shows a phone dialog. Every other
            // value, such as 1 or an out-of-range 5, goes to the Android Auto bridge.
            if (targetDevice == TTargetDevice.EPhone.ordinal) {
                // With no top activity nothing is built or registered, and native code gets no
                // close notification for this viewId.
                GEMApplication.topActivity?.let { activity ->
                    val dialogBuilder = GemDialogBuilder(activity, viewId)
                    // These locals are filled inside the execute block and read right after it
                    // returns.
                    var buttonsCount = 0
                    var dialogType: TDialogType? = null

                    GEMSdkCall.execute {
                        buttonsCount = getButtonsCount(viewId)
                        // The native type is used as an index into TDialogType.values(), so it
                        // must be 0 to 4. Any other value throws.
                        dialogType = TDialogType.values()[getType(viewId)]
                    }
                    // The director refuses to build when buttonsCount is zero or less, and in that
                    // case nothing is shown.
                    val director = GemDialogDirector(dialogBuilder, buttonsCount)

                    dialogType?.let { dtype ->
                        if (director.makeDialog(dtype)) {
                            val dialog = dialogBuilder.getDialog()
                            // Registering replaces any dialog already stored under the same
                            // viewId, and the old one is not released or dismissed.
                            dialogsMap[viewId] = dialog
                            dialog.show()
                        }
                    }
                }
            } else {
                GEMApplication.androidAutoBridge.openDialogMessageScreen(viewId)
            }
        }
    }

    @Keep
    internal fun close(viewId: Long) {
        // The check runs inside the posted block, so a close that arrives before the dialog is
        // registered, or after it is gone, does nothing.
        GEMApplication.uiHandler.post {

            if (dialogsMap.containsKey(viewId)) {
                dialogsMap[viewId]?.dismiss()
                // onViewClosed unregisters the id and notifies native code. Because the entry is
                // gone by then, a later window detach cannot report this id a second time.
                onViewClosed(viewId)
            }
        }
    }

    @Keep
    private fun refreshProgress(viewId: Long, progress: Int) {
        GEMApplication.uiHandler.post {

            // Progress for unknown ids is dropped. The value is passed unchanged to the dialog's
            // progress bar.
            if (dialogsMap.containsKey(viewId)) {
                dialogsMap[viewId]?.refreshProgress(progress)
            }
        }
    }

    @Keep
    fun close() {
        // HashMap keys have no insertion order, so when several dialogs are open, which one is
        // closed here is not specified.
        if (dialogsMap.isNotEmpty()) {
            val viewId = dialogsMap.keys.elementAt(0)
            close(viewId)
        }
    }

    /**
     * This only forwards the tap to native code and does not close anything. The button listeners
     * call close themselves after it.
     */
    @Keep
    fun onTapButton(viewId: Long, index: Int) {
        GEMSdkCall.execute {
            didTapButton(viewId, index)
        }
    }

    @Keep
    private fun onTapCheckbox(viewId: Long, isChecked: Boolean) {
        GEMSdkCall.execute {
            didTapCheckBox(viewId, isChecked)
        }
    }

    @Keep
    fun onViewClosed(viewId: Long) {
        // The id is unregistered before native code is told, so a close that follows finds no
        // entry.
        unregisterView(viewId)
        // without an SDK handler (or SDK call result), notify the native side directly under the shared lock
        GEMSdk.getHandler()?.let {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        } ?: synchronized(AppUtils.lock) {
            didCloseView(viewId)
        }
    }

    /**
     * These functions are implemented natively and keyed by viewId. The getters supply the data
     * the builder collects, and the did* calls report user actions.
     */
    internal external fun didTapButton(viewId: Long, index: Int)
    internal external fun didTapCheckBox(viewId: Long, checked: Boolean)
    external fun didCloseView(viewId: Long)

    external fun getTitle(viewId: Long): String
    external fun getMessage(viewId: Long): String
    external fun getButtonsCount(viewId: Long): Int
    external fun getButtonText(viewId: Long, index: Int): String
    external fun getCheckBoxText(viewId: Long): String
    external fun isCheckBoxChecked(viewId: Long): Boolean
    external fun getAutoCloseTimeOut(viewId: Long): Int
    external fun getImage(viewId: Long, width: Int, height: Int): ByteArray
    external fun isIndeterminate(viewId: Long): Boolean
    external fun getType(viewId: Long): Int

    /**
     * The order of the constants matters: getType returns an index into this enum.
     */
    enum class TDialogType {
        EText, EPrivacy, EPrivacyWithStamp, ENavigationDisclaimer, ETextWithProgressBar
    }

    enum class TTargetDevice {
        EPhone, EAndroidAuto
    }

    /**
     * The director chooses which builder steps to run. builder is nullable, and a null builder
     * makes makeDialog return false.
     */
    class GemDialogDirector(private val builder: GemDialogBuilder?, private val buttonsCount: Int) {
        fun makeDialog(dialogType: TDialogType): Boolean {

            builder?.let {
                // A dialog with no buttons is never built, and both strategies depend on buttons
                // holding at least one entry.
                if (buttonsCount <= 0)
                    return false

                // Buttons, title and message are read for every type. The type-specific steps that
                // follow only add to these.
                it.setButtons(buttonsCount)
                it.setTitle()
                it.setMessage()

                when (dialogType) {
                    TDialogType.EText -> {
                        // setImageSize must run before setImage, because setImage fetches a bitmap
                        // only when imageSize is above zero.
                        it.setImageSize(builder.getResourceSize(R.dimen.dialog_icon_size))
                        it.setImage()
                        it.setCheckButton()
                        it.setAutoCloseTimeOut()
                        // setStrategy comes last in each branch, but build is what uses it.
                        // Example: EPrivacy with one button gets the privacy-first layout, showing
                        // the title, the message and button 0, with no stamp.
                        it.setStrategy(TDialogStrategy.EBottomSheet)
                    }
                    TDialogType.EPrivacy -> {
                        it.setStrategy(TDialogStrategy.EPrivacyFirst)

                    }
                    TDialogType.EPrivacyWithStamp -> {
                        it.setImageSize(builder.getResourceSize(R.dimen.stamp_size))
                        it.setImage()
                        it.setStrategy(TDialogStrategy.EPrivacyFirst)

                    }
                    TDialogType.ENavigationDisclaimer -> {
                        it.setHTMLMessage()
                        it.setStrategy(TDialogStrategy.EBottomSheet)
                    }
                    TDialogType.ETextWithProgressBar -> {
                        it.setHasSeekBar(true)
                        it.setStrategy(TDialogStrategy.EBottomSheet)
                    }
                }

                // build binds the collected values into views. reset then clears the builder
                // fields, so the builder cannot carry data into a later build.
                it.build()
                it.reset()

                return true
            }
            return false
        }
    }

    /**
     * Collects a dialog's data from native code through the setters, then binds it with the chosen
     * strategy. The dialog is created as soon as the builder is, so getDialog returns the same
     * instance before and after build.
     */
    class GemDialogBuilder(private val passedContext: Context, val viewId: Long) {
        private val dialog: GemBottomSheetDialog = GemBottomSheetDialog(passedContext)
        private var dialogTitle: String? = null
        private var dialogMessage: String? = null
        private var isMessageHTMLFormat = false
        private var image: Bitmap? = null
        private var buttons: Array<String?>? = null
        private var checkButtonText: String? = null
        private var isCheckButtonChecked: Boolean? = null
        /**
         * A value of -1 means no timeout, and any positive value is in seconds, since it is
         * multiplied by 1000 later. imageSize uses -1 to mean that no image was requested.
         */
        private var autoCloseTimeOut = -1
        private var imageSize = -1
        private var hasSeekbar = false
        private var strategy: DialogBindingStrategy? = null

        fun setStrategy(s: TDialogStrategy) {
            strategy = when (s) {
                TDialogStrategy.EBottomSheet -> BottomSheetDialogBindingStrategy()
                TDialogStrategy.EPrivacyFirst -> PrivacyFirstDialogBindingStrategy()
            }
        }

        fun setImageSize(size: Int) {
            imageSize = size
        }


        /**
         * Each setter runs its native reads inside GEMSdkCall.execute and stores the results in
         * builder fields.
         */
        fun setTitle() = GEMSdkCall.execute {
            dialogTitle = getTitle(viewId)
        }

        fun setMessage() = GEMSdkCall.execute {
            dialogMessage = getMessage(viewId)
        }

        fun setHTMLMessage() = GEMSdkCall.execute {
            isMessageHTMLFormat = true
        }

        fun setButtons(buttonsCount: Int) = GEMSdkCall.execute {
            // The array length equals buttonsCount, and slot i holds the text for native button
            // index i. That index is the one reported back on a tap.
            val buttons = arrayOfNulls<String>(buttonsCount)
            for (i in 0 until buttonsCount) {
                buttons[i] = getButtonText(viewId, i)
            }
            this.buttons = buttons
        }

        fun setImage() = GEMSdkCall.execute {
            // A square bitmap of imageSize pixels per side is requested. When imageSize is -1 or
            // 0, image stays null and the layouts hide the icon.
            if (imageSize > 0) {
                image = AppUtils.createBitmap(
                    getImage(viewId, imageSize, imageSize),
                    imageSize,
                    imageSize
                )
            }
        }

        fun setCheckButton() = GEMSdkCall.execute {
            checkButtonText = getCheckBoxText(viewId)
            // When the text is empty, the checked state stays null. The bottom-sheet layout reads
            // it only when the text is not blank, and non-blank text is always non-empty, so the
            // state is set whenever it is read.
            if (checkButtonText!!.isNotEmpty()) {
                isCheckButtonChecked = isCheckBoxChecked(viewId)
            }
        }

        fun setAutoCloseTimeOut() = GEMSdkCall.execute {
            autoCloseTimeOut =
                getAutoCloseTimeOut(viewId)
            // A positive timeout turns on the progress bar, which then counts down. For example, a
            // timeout of 5 gives a 5000 ms countdown.
            if (autoCloseTimeOut > 0) {
                hasSeekbar = true
            }
        }

        fun setHasSeekBar(value: Boolean) {
            hasSeekbar = value
        }

        /**
         * Puts every collected field back to its initial value. strategy and dialog are left as
         * they are.
         */
        fun reset() {
            dialogTitle = null
            dialogMessage = null
            isMessageHTMLFormat = false
            image = null
            buttons = null
            checkButtonText = null
            isCheckButtonChecked = null
            autoCloseTimeOut = -1
            imageSize = -1
            hasSeekbar = false
        }

        fun getResourceSize(resourceId: Int): Int =
            (GEMApplication.appResources.getDimension(resourceId)).toInt()

        fun build() {
            val isDarkModeOn = AppUtils.isNightThemeOn()
            // Non-cancelable means the back key and taps outside the sheet do not dismiss it, so
            // the dialog closes through a button, the timer or native close.
            dialog.setCancelable(false)
            this.strategy?.execute()
            // The theme is applied once when the dialog is built. The callback applies the same
            // isDarkModeOn value that was read at build time.
            strategy?.setTheme(isDarkModeOn)
            dialog.setOnThemeChangedCallBack {
                strategy?.setTheme(isDarkModeOn)
            }
        }

        fun getDialog(): GemBottomSheetDialog {
            return dialog
        }

        /**
         * Inflating happens when the strategy is created, from the current top activity, so a top
         * activity must exist at that moment or the !! throws.
         */
        private inner class PrivacyFirstDialogBindingStrategy : DialogBindingStrategy {
            val dialogViewBinding =
                PrivacyFirstDialogBinding.inflate(LayoutInflater.from(GEMApplication.topActivity!!))

            override fun execute() {
                dialog.setContentView(dialogViewBinding.root)
                val parent = dialogViewBinding.root.parent as View
                val behavior = BottomSheetBehavior.from(parent)

                // The peek height is set to the content height when the dialog is shown, so the
                // sheet opens showing all of its content rather than a partial peek.
                dialog.setOnShowListener { behavior.peekHeight = dialogViewBinding.root.height }
                val paddingSize = getResourceSize(R.dimen.list_item_padding)

                // Only a null title is hidden here. An empty title still shows as a visible, empty
                // view.
                dialogTitle?.let {
                    dialogViewBinding.title.visibility = View.VISIBLE
                    dialogViewBinding.title.text = it
                    dialogViewBinding.title.setPadding(paddingSize, 0, paddingSize, 0)
                } ?: run {
                    dialogViewBinding.title.visibility = View.GONE
                }
                dialogMessage?.let {
                    // The marker "\n##\n" splits the message into two blocks with a divider
                    // between them. Example: "A\n##\nB" has the marker at index 1, so the first
                    // block is "A" and the second block starts at 1 + 4, giving "B".
                    val separatorBreakIndex = it.indexOf("\n##\n")
                    if (separatorBreakIndex == -1) {
                        dialogViewBinding.separator.visibility = View.GONE
                        // Newlines become <br> before HTML parsing, because HTML parsing would
                        // otherwise fold them into spaces.
                        dialogViewBinding.message.text =
                            HtmlCompat.fromHtml(
                                it.replace("\n", "<br>"),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        setTextViewTouchListener(dialogViewBinding.message)
                    } else {
                        // message holds two parts split by the separator marker
                        val firstMessage = it.substring(0, separatorBreakIndex)
                        // 4 is the length of the marker, so the second block starts just after it.
                        // Only the first marker splits the message, and any later marker stays in
                        // the second block.
                        val secondMessage = it.substring(separatorBreakIndex + 4, it.length)

                        dialogViewBinding.message.setPadding(paddingSize, 0, paddingSize, 0)
                        dialogViewBinding.message.text =
                            HtmlCompat.fromHtml(
                                firstMessage.replace("\n", "<br>"),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        dialogViewBinding.secondMessage.setPadding(
                            paddingSize,
                            0,
                            paddingSize,
                            0
                        )
                        dialogViewBinding.secondMessage.text =
                            HtmlCompat.fromHtml(
                                secondMessage.replace("\n", "<br>"),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        setTextViewTouchListener(dialogViewBinding.secondMessage)
                    }
                }
                // Only the first button is used in this layout. buttons must be non-empty here,
                // which the director ensures by rejecting a count of zero.
                dialogViewBinding.button.text = buttons!![0]
                dialogViewBinding.button.setOnClickListener {
                    onTapButton(viewId, 0)
                    close(viewId)
                }

                image?.let {
                    // The stamp appears 2 seconds after build. It is tilted by -15 degrees and
                    // shrinks from 2.5 times its size to full size over 300 ms around its centre,
                    // and fillAfter keeps the final scale.
                    GEMApplication.uiHandler.postDelayed({
                        dialogViewBinding.stampIcon.apply {
                            visibility = View.VISIBLE
                            setImageBitmap(it)
                            rotation = -15f
                            val scaleAnimation: Animation = ScaleAnimation(
                                2.5f, 1f, 2.5f, 1f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                            )
                            scaleAnimation.duration = 300
                            scaleAnimation.fillAfter = true
                            startAnimation(scaleAnimation)
                        }
                    }, 2000)
                } ?: run {
                    dialogViewBinding.stampIcon.visibility = View.GONE
                }
            }

            override fun setTheme(isDarkModeOn: Boolean) {
                // Title and button text use plain white or black for contrast with the surface,
                // while body text takes the configured text colour.
                val invertedColor = if (isDarkModeOn) Color.WHITE else Color.BLACK
                val surface = ContextCompat.getDrawable(
                    passedContext, if (isDarkModeOn)
                        R.drawable.bottom_sheet_surface_dark else R.drawable.bottom_sheet_surface_light
                )
                val textColor = ContextCompat.getColor(
                    passedContext, if (isDarkModeOn)
                        R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                )
                dialogViewBinding.root.background = surface
                dialogViewBinding.title.setTextColor(invertedColor)
                dialogViewBinding.message.setTextColor(textColor)
                dialogViewBinding.separator.setDividerColor(textColor)
                dialogViewBinding.secondMessage.setTextColor(textColor)
                dialogViewBinding.button.setTextColor(invertedColor)
            }
        }

        /**
         * The general layout has an optional icon, title, message, checkbox, progress bar and up
         * to three buttons. Each part is shown only when its builder field holds data.
         */
        inner class BottomSheetDialogBindingStrategy : DialogBindingStrategy {

            val dialogViewBinding: BottomSheetDialogBinding =
                BottomSheetDialogBinding.inflate(LayoutInflater.from(GEMApplication.topActivity!!))

            override fun execute() {
                dialog.setContentView(dialogViewBinding.root)
                val parent = dialogViewBinding.root.parent as View
                val behavior = BottomSheetBehavior.from(parent)

                dialog.setOnShowListener {
                    behavior.peekHeight = dialogViewBinding.root.height
                }
                image?.let {
                    dialogViewBinding.icon.visibility = View.VISIBLE
                    dialogViewBinding.icon.setImageBitmap(image)
                } ?: run {
                    dialogViewBinding.icon.visibility = View.GONE
                }

                val paddingSize = getResourceSize(R.dimen.list_item_padding)

                // Unlike the privacy layout, a blank title or message is hidden here too, not only
                // a null one.
                if (!dialogTitle.isNullOrBlank()) {
                    dialogViewBinding.title.visibility = View.VISIBLE
                    dialogViewBinding.title.text = dialogTitle
                    dialogViewBinding.title.setPadding(paddingSize, 0, paddingSize,  0)
                } else
                    dialogViewBinding.title.visibility = View.GONE
                if (!dialogMessage.isNullOrBlank()) {
                    dialogViewBinding.message.visibility = View.VISIBLE
                    dialogViewBinding.message.setPadding(paddingSize, 0, paddingSize,  0)
                    // Only HTML messages get the link touch handler. Plain text is set as it is,
                    // so its newlines stay as line breaks.
                    val message = if (!isMessageHTMLFormat)
                        dialogMessage
                    else {
                        setTextViewTouchListener(dialogViewBinding.message)
                        HtmlCompat.fromHtml(
                            dialogMessage!!,
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    }
                    dialogViewBinding.message.text = message
                } else dialogViewBinding.message.visibility = View.GONE

                if (!checkButtonText.isNullOrBlank()) {
                    val checkButton = dialogViewBinding.checkbox
                    checkButton.visibility = View.VISIBLE
                    checkButton.text = checkButtonText
                    // The !! holds because setCheckButton fills the checked state whenever the
                    // text is non-empty, and this branch needs non-blank text.
                    checkButton.isChecked = isCheckButtonChecked!!
                    checkButton.setOnClickListener {
                        onTapCheckbox(viewId, checkButton.isChecked)
                    }
                } else dialogViewBinding.checkbox.visibility = View.GONE

                if (hasSeekbar) {
                    dialogViewBinding.seekbar.apply {

                        // A null result from execute counts as determinate.
                        val indeterminate = GEMSdkCall.execute {
                            GEMDialogView.isIndeterminate(viewId)
                        } ?: false
                        isIndeterminate = indeterminate
                        visibility = View.VISIBLE
                        // The bar only displays progress and is disabled so the user cannot change
                        // it. Its default range is 0 to 100 for updates from refreshProgress.
                        isEnabled = false
                        max = 100
                        GEMApplication.uiHandler.post { progress = 0 }
                        if (autoCloseTimeOut > 0) {
                            // With a timeout, the range becomes milliseconds. The timer runs for
                            // max ms and ticks every 100 ms, and each tick sets the progress to
                            // the time left, so the bar empties. Example: a timeout of 3 gives max
                            // 3000, and the bar shows about 2000 after one second.
                            max = autoCloseTimeOut * 1000
                            GEMApplication.uiHandler.post { progress = autoCloseTimeOut * 1000 }
                            val timer =
                                object : CountDownTimer(dialogViewBinding.seekbar.max.toLong(), 100) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        GEMApplication.uiHandler.post { dialogViewBinding.seekbar.progress = millisUntilFinished.toInt() }
                                    }

                                    override fun onFinish() {
                                        // When the countdown finishes, the dialog closes the same
                                        // way a native close would.
                                        close(viewId)
                                    }
                                }
                            timer.start()
                            // Cancelling on dismiss keeps a timer that is still running from
                            // closing the viewId after the dialog is already gone.
                            dialog.setOnDismissListener { timer.cancel() }
                        }
                    }
                } else dialogViewBinding.seekbar.visibility = View.GONE

                // This runs before the first draw. measure(0, 0) measures both buttons
                // unconstrained, which gives their natural widths. minSize becomes the smaller
                // screen dimension.
                dialogViewBinding.positiveButton.doOnPreDraw {
                    dialogViewBinding.positiveButton.measure(0, 0)
                    dialogViewBinding.negativeButton.measure(0, 0)
                    var minSize =
                        GEMApplication.topActivity?.let { AppUtils.getScreenHeight(it) } ?: 0
                    val screenWidth =
                        GEMApplication.topActivity?.let { AppUtils.getScreenWidth(it) } ?: 0
                    if (screenWidth < minSize)
                        minSize = screenWidth
                    // When both buttons would take at least half the screen width, each is capped
                    // at half. Width 0 lets the constraints size them, and they are chained
                    // negative first, then positive, with padding on their outer sides.
                    if (dialogViewBinding.positiveButton.measuredWidth >= screenWidth / 2 && dialogViewBinding.negativeButton.measuredWidth >= screenWidth / 2) {
                        dialogViewBinding.positiveButton.maxWidth = screenWidth / 2
                        dialogViewBinding.negativeButton.maxWidth = screenWidth / 2
                        dialogViewBinding.positiveButton.layoutParams.width = 0
                        dialogViewBinding.negativeButton.layoutParams.width = 0
                        val set = ConstraintSet()
                        set.clone(dialogViewBinding.rootView)
                        set.connect(
                            R.id.negative_button,
                            ConstraintSet.START,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.START
                        )
                        set.connect(
                            R.id.positive_button,
                            ConstraintSet.START,
                            R.id.negative_button,
                            ConstraintSet.END
                        )
                        set.applyTo(dialogViewBinding.rootView)

                        val paddingLength =
                            GEMApplication.appResources.getDimension(R.dimen.list_item_padding)
                                .toInt()
                        dialogViewBinding.positiveButton.apply {
                            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                                0,
                                marginTop,
                                paddingLength,
                                marginBottom
                            )
                            requestLayout()
                        }
                        dialogViewBinding.negativeButton.apply {
                            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                                paddingLength,
                                marginTop,
                                0,
                                marginBottom
                            )
                            requestLayout()
                        }
                    } else if (dialogViewBinding.positiveButton.measuredWidth >= minSize / 2) {
                        dialogViewBinding.positiveButton.maxWidth = minSize / 2
                    } else if (dialogViewBinding.negativeButton.measuredWidth >= minSize / 2) {
                        dialogViewBinding.negativeButton.maxWidth = minSize / 2
                    }
                }

                // The positive button always shows text index 0. With 3 buttons, index 1 goes to
                // the second positive button and index 2 to the negative one. With 2, the second
                // positive button is hidden and the negative one shows index 1. With 1, only the
                // positive button is visible.
                setButton(dialogViewBinding.positiveButton, 0, true)
                when (buttons?.size) {
                    3 -> {
                        setButton(dialogViewBinding.secondPositiveButton, 1, true)
                        setButton(dialogViewBinding.negativeButton, 2, true)
                    }
                    2 -> {
                        setButton(dialogViewBinding.secondPositiveButton, 1, false)
                        setButton(dialogViewBinding.negativeButton, 1, true)
                    }
                    else -> {
                        setButton(dialogViewBinding.secondPositiveButton, 1, false)
                        setButton(dialogViewBinding.negativeButton, 2, false)
                    }
                }
            }

            private fun setButton(
                button: TextView,
                index: Int,
                isVisible: Boolean
            ) {
                // When buttons is null nothing is set, not even visibility. An index outside the
                // array keeps the old text but still sets visibility and the tap listener.
                buttons?.let { buttonTexts ->
                    if (index in 0 until buttonTexts.size) {
                        button.text = buttonTexts[index]?.uppercase(Locale.getDefault())
                    }
                    button.visibility = if (isVisible) View.VISIBLE else View.GONE
                    button.setOnClickListener {
                        // A tap reports the index to native code, then closes the dialog, which
                        // unregisters it and sends didCloseView.
                        onTapButton(viewId, index)
                        close(viewId)
                    }
                }
            }

            override fun setTheme(isDarkModeOn: Boolean) {
                val invertedColor = if (isDarkModeOn) Color.WHITE else Color.BLACK
                val surface = ContextCompat.getDrawable(
                    passedContext, if (isDarkModeOn)
                        R.drawable.bottom_sheet_surface_dark else R.drawable.bottom_sheet_surface_light
                )
                val textColor = ContextCompat.getColor(
                    passedContext, if (isDarkModeOn)
                        R.color.default_text_color_config_dark else R.color.default_text_color_config_light
                )
                dialogViewBinding.root.background = surface
                dialogViewBinding.icon.setColorFilter(invertedColor)
                dialogViewBinding.title.setTextColor(invertedColor)
                dialogViewBinding.message.setTextColor(textColor)
                dialogViewBinding.secondPositiveButton.setTextColor(invertedColor)
                dialogViewBinding.positiveButton.setTextColor(invertedColor)
                dialogViewBinding.negativeButton.setTextColor(invertedColor)
                dialogViewBinding.checkbox.setTextColor(textColor)
            }
        }
    }

    /**
     * The dialog type stored in dialogsMap. Through IDialogView it accepts progress updates and
     * release from GEMDialogView.
     */
    class GemBottomSheetDialog(context: Context) : BottomSheetDialog(context), IDialogView {

        private var mThemeCallback: ((isDarkModeOn: Boolean) -> Unit)? = null

        /**
         * close() has already unregistered its id. This dialog's entry is then absent here, so
         * native code is not notified twice.
         */
        override fun onDetachedFromWindow() {
            // The lookup compares references, so it finds only this exact dialog instance.
            dialogsMap.entries.firstOrNull { it.value === this }?.key?.let { viewId ->
                onViewClosed(viewId)
            }
            super.onDetachedFromWindow()
        }

        override fun release() {

        }

        override fun refreshProgress(progress: Int) {
            // When the content has no view with this id, findViewById gives null and the update
            // has no effect.
            findViewById<LinearProgressIndicator>(R.id.seekbar)?.apply {
                setProgress(progress)
            }
        }

        fun setOnThemeChangedCallBack(callBack: (isDarkModeOn: Boolean) -> Unit) {
            mThemeCallback = callBack
        }
    }

    /**
     * A strategy binds the builder's collected data into one layout and themes it. execute must
     * run before setTheme has anything to colour, because the content is set in execute.
     */
    interface DialogBindingStrategy {
        fun execute()
        fun setTextViewTouchListener(textView: TextView) {
            textView.setOnTouchListener { _, event ->
                if (event!!.action == MotionEvent.ACTION_DOWN) return@setOnTouchListener true
                val text = textView.text
                val offset = textView.getOffsetForPosition(event.x, event.y)
                // An offset equal to the text length means the touch was past the end of the text,
                // so no span is looked up.
                if (offset != text.length) {
                    // The cast requires Spanned text. Both strategies attach this listener only to
                    // text built with HtmlCompat.fromHtml.
                    val spans = (text as Spanned).getSpans(offset, offset, URLSpan::class.java)
                    if (spans.isNotEmpty()) {
                        val link = spans[0]
                        val url = link.url
                        if (url != null && url.isNotEmpty()) {
                            when (event.action) {
                                MotionEvent.ACTION_UP -> {
                                    // A link is opened in WebActivity with its URL in the "url"
                                    // extra, instead of being followed by the TextView.
                                    val intent = Intent(
                                        GEMApplication.applicationContext,
                                        WebActivity::class.java
                                    )
                                    intent.putExtra("url", url)
                                    GEMApplication.topActivity?.startActivity(intent)
                                    return@setOnTouchListener true
                                }
                            }
                        }
                    }
                }
                // Returning false leaves touches that are not on a link to the TextView's normal
                // handling.
                false
            }
        }

        fun setTheme(isDarkModeOn: Boolean)
    }

    /**
     * This enum selects the binding strategy in setStrategy: EBottomSheet picks the general layout
     * and EPrivacyFirst the privacy layout.
     */
    enum class TDialogStrategy {
        EBottomSheet, EPrivacyFirst
    }
}
