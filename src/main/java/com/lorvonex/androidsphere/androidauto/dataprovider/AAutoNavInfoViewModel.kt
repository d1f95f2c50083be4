package com.lorvonex.androidsphere.androidauto.dataprovider

import com.lorvonex.androidsphere.map.GEMNavInfoView.TNavInfoType
import com.lorvonex.androidsphere.map.viewmodel.NavInfoViewModel

/**
 * The navigation info of the car's navigation view: one model, read in the Android Auto mode.
 */
object AAutoNavInfoViewModel {
    val model = NavInfoViewModel().apply {
        navInfoType = TNavInfoType.EAndroidAuto.ordinal
    }
}
