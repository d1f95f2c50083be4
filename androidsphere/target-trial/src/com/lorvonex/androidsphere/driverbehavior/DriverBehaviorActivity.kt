package com.lorvonex.androidsphere.driverbehavior

import android.os.Bundle
import android.view.View
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.chart.GEMChartView
import com.lorvonex.androidsphere.databinding.DriverBehaviorActivityBinding

class DriverBehaviorActivity : GEMActivity() {
    var viewId: Long = 0

    lateinit var binding: DriverBehaviorActivityBinding
    private lateinit var driverBehaviorFragment: DriverBehaviorFragment
    private var isFullScreenView = false
    private var hasClearButton = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = DriverBehaviorActivityBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // viewId keys every GEMChartView call and is 0 when the extra is absent.
        viewId = intent.getLongExtra("viewId", 0)
        isFullScreenView = intent.getBooleanExtra("isFullScreenView", false)
        hasClearButton = intent.getBooleanExtra("hasClearButton", false)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true); //显示返回案件
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);

        driverBehaviorFragment =
            DriverBehaviorFragment.newInstance(viewId, isFullScreenView, hasClearButton, null)
        // commitAllowingStateLoss lets the replace go through after state is saved, but then the
        // change can be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, driverBehaviorFragment)
            .commitAllowingStateLoss()


        if (hasClearButton) {
            binding.clearButton.visibility = View.VISIBLE
            binding.clearButton.setOnClickListener() {
                // The chart call is posted through GEMSdk rather than made directly from the click
                // handler.
                GEMSdk.post { GEMChartView.didTapClearButton(viewId) }
            }
        } else {
            binding.clearButton.visibility = View.GONE
        }

        // Focus reaching the toolbar is handed to the clear button. When the button is gone, the
        // request has no effect.
        binding.toolbar.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                binding.clearButton.requestFocus()
            }
        }
    }

}
