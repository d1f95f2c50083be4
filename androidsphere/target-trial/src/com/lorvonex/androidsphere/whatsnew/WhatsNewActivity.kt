package com.lorvonex.androidsphere.whatsnew

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.databinding.WhatsNewActivityBinding
import com.lorvonex.androidsphere.native_.Native

class WhatsNewActivity : GEMActivity() {
    companion object{
        const val SHARED_PREFS_NAME = "WhatsNewVersion"
        const val VERSION = 0
        const val POSITION_ARG = "positionArg"
    }

    private lateinit var binding: WhatsNewActivityBinding
    val whatsNewViewModel: WhatsNewViewModel by viewModels()
    /**
     * The adapter asks the view model for the page count only when the pager queries it, which
     * happens after onCreate attaches it.
     */
    private val whatsNewPagerAdapter = WhatsNewPagerAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WhatsNewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The view model survives recreation, so the titles are loaded only once.
        if (whatsNewViewModel.titlesList.isEmpty()) {
            whatsNewViewModel.loadTitleDescriptions(resources)
        }

        binding.getStartedButton.text = Native.getUIString(Native.TUIString.EGetStarted.ordinal)
        binding.getStartedButton.setOnClickListener {
            finish()
        }

        binding.whatsNewPager.adapter = whatsNewPagerAdapter

        // The mediator creates one tab per page and configures nothing; setupTabLayout must run
        // after attach() or getTabAt returns null.
        TabLayoutMediator(binding.tabLayout, binding.whatsNewPager) { _, _ -> }.attach()

        setupTabLayout()
    }

    private fun setupTabLayout() {
        binding.tabLayout.apply {
            // A null tint keeps the selector drawable's own colors for selected and unselected
            // tabs.
            setTabIconTint(null)
            tabMode = TabLayout.MODE_FIXED
        }

        for (i in 0 until whatsNewViewModel.whatsNewPagesCount) {
            val tab = binding.tabLayout.getTabAt(i)
            tab?.setIcon(ContextCompat.getDrawable(this, R.drawable.whats_new_selector))
        }

        // With zero or one page there is nothing to switch between, so the tabs are hidden.
        binding.tabLayout.visibility = if (whatsNewViewModel.whatsNewPagesCount <= 1) View.GONE else View.VISIBLE
    }

    inner class WhatsNewPagerAdapter(fa: WhatsNewActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = whatsNewViewModel.whatsNewPagesCount

        override fun createFragment(position: Int): Fragment {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(
                classLoader,
                WhatsNewPagerFragment::class.java.name
            ) as WhatsNewPagerFragment
            // The page knows its position only through POSITION_ARG, which the arguments bundle
            // keeps across fragment recreation.
            fragment.arguments = Bundle().apply {
                putInt(POSITION_ARG, position)
            }
            return fragment
        }
    }
}
