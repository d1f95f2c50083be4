package com.lorvonex.androidsphere.map

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel
import com.lorvonex.androidsphere.utils.AppUtils

interface IDriverAssistanceView {
    fun closeDriverAssistanceView()

    fun setDriverAssistanceText(text: String, adasText: TextView) {
        if (text.isNotEmpty()) {
            adasText.visibility = View.VISIBLE
            adasText.text = text
        } else adasText.visibility = View.GONE
    }

    fun setDriverAssistanceImage(viewModel: NavInfoViewModel, adasContainer: ViewGroup, adasImage: ImageView, adasInfoHasText: Boolean?) {
        // View.foreground, used for the second image, needs API 23. On older versions this method
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (viewModel.navInfo.nADASImagesCount > 0) {
                // The top alignment is set only when the container first becomes visible. A null
                // adasInfoHasText leaves the existing rule alone. The layoutParams cast requires a
                // RelativeLayout parent.
                if (adasContainer.visibility != View.VISIBLE) {
                    adasContainer.visibility = View.VISIBLE

                    adasInfoHasText?.let {
                        if (adasInfoHasText == true)
                            (adasContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        else (adasContainer.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                }
                if (adasImage.visibility != View.VISIBLE) adasImage.visibility = View.VISIBLE

                if (viewModel.navInfo.nADASImagesCount == 1) {
                    // With one image, a transparent colour removes the background entirely instead
                    // of tinting it.
                    if (viewModel.nAdasBackgroundColor == Color.TRANSPARENT) adasContainer.background = null
                    else {
                        adasContainer.background = ContextCompat.getDrawable(GEMApplication.applicationContext, R.drawable.rounded_white_button)
                        AppUtils.setLayerColor(adasContainer.background, viewModel.nAdasBackgroundColor,1)
                    }
                    adasImage.setImageBitmap(viewModel.navInfo.adasImage0)
                    adasImage.foreground = null
                } else if (viewModel.navInfo.nADASImagesCount == 2) {
                    adasContainer.background = ContextCompat.getDrawable(GEMApplication.applicationContext, R.drawable.rounded_white_button)
                    AppUtils.setLayerColor(adasContainer.background, viewModel.nAdasBackgroundColor,1)

                    adasImage.setImageBitmap(viewModel.navInfo.adasImage0)
                    adasImage.foreground = BitmapDrawable(viewModel.resources, viewModel.navInfo.adasImage1)
                }
            } else closeDriverAssistanceView()
        }
    }
}
