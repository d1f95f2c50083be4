package com.lorvonex.androidsphere.social

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.adapters.GEMGenericAdapter
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.SocialReportsActivityBinding

import kotlin.math.min

class SocialReportsActivity : GEMActivity() {

    private lateinit var binding: SocialReportsActivityBinding
    private lateinit var socialReportsViewModel: SocialReportsViewModel
    private lateinit var socialReportsAdapter: SocialReportsAdapter
    private var viewId: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SocialReportsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        // If the extra is absent, viewId falls back to 0.
        viewId = intent.getLongExtra("viewId" , 0)
        // Registration happens before the view model exists; the first registration of an id posts
        // didCreateView.
        GEMSocialReportsView.registerActivity(viewId, this)
        // The factory builds only SocialReportsViewModel, bound to this viewId, and throws for any
        // other class. The provider hands back the same instance while this owner's store is kept.
        socialReportsViewModel = ViewModelProvider(this,object: ViewModelProvider.Factory{
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass != SocialReportsViewModel::class.java)
                {
                    throw IllegalArgumentException("Factory cannot make ViewModel of type ${modelClass.simpleName}")
                }
                @Suppress("UNCHECKED_CAST")
                return SocialReportsViewModel(viewId) as T
            }

        })[SocialReportsViewModel::class.java]


        // The title and the list are read right after load returns. They hold loaded data only
        // once execute has run the block.
        socialReportsViewModel.load()
        // The toolbar title is shown only for a non-empty title; otherwise it keeps its layout
        // visibility.
        if(!socialReportsViewModel.title.isNullOrEmpty())
        {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = socialReportsViewModel.title
        }

        val landscapeCols = 4
        val portraitCols = 3
        // Landscape shows 4 columns and portrait shows 3.
        val columns = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscapeCols else portraitCols

        binding.socialReportsList.layoutManager = GridLayoutManager(this, columns)
        socialReportsAdapter = SocialReportsAdapter()
        binding.socialReportsList.adapter = socialReportsAdapter
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        val landscapeCols = 4
        val portraitCols = 3
        val columns = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            landscapeCols else portraitCols

        // A new layout manager is set so the column count follows the new orientation.
        binding.socialReportsList.layoutManager = GridLayoutManager(this, columns)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {

        super.onDestroy()
        // This runs only when finishing, not on recreation. Unregistering first lets onViewClosed
        // pass its check and send didCloseView 200 ms later.
        if (isFinishing) {
            GEMSocialReportsView.unregisterActivity(viewId)
            //Delay the onViewClosed call
            GEMApplication.uiHandler.postDelayed({
                GEMSocialReportsView.onViewClosed(viewId)
            }, 200)
        }
    }

    inner class SocialReportsAdapter : GEMGenericAdapter<SocialReportItem>(){

        init {
            // The adapter takes the list reference held at construction, so a list assigned later
            // in the view model is not shown.
            setListItems(socialReportsViewModel.socialReportsList)
        }

        override fun getViewHolder(view: View, viewType: Int): GEMGenericViewHolder<SocialReportItem> = SocialReportsViewHolder(view)
        override fun getLayoutId(position: Int): Int = R.layout.social_report_item

        inner class SocialReportsViewHolder(view: View) : GEMGenericViewHolder<SocialReportItem>(view){

            private var icon : ImageView = view.findViewById(R.id.icon)
            private var text : TextView = view.findViewById(R.id.text)

            override fun bind(data: SocialReportItem?, position: Int)
            {
                if(data!=null)
                {
                    icon.setImageBitmap(data.icon)
                    text.text = data.text

                    val maxSize = resources.getDimension(R.dimen.max_standard_text_size)
                    val textSize = text.textSize
                    // Both sizes are in pixels. The text keeps its size up to
                    // max_standard_text_size and is capped there.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(textSize,maxSize))

                    itemView.setOnClickListener {
                        // The click reports the position captured when this holder was bound.
                        GEMSocialReportsView.onItemClick(viewId, position)
                    }
                }
            }
        }

    }
}
