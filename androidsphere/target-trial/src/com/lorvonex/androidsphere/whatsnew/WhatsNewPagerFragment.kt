package com.lorvonex.androidsphere.whatsnew

import android.content.res.Configuration
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.databinding.WhatsNewPagerItemBinding
import java.util.regex.Pattern

/**
 * One pager page: shows the screenshot, title and description at index pageNumber of the shared
 * activity-scoped view model lists.
 */
class WhatsNewPagerFragment : Fragment() {

    private var _binding: WhatsNewPagerItemBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    val viewModel : WhatsNewViewModel by activityViewModels()

    private var pageNumber: Int = 0
    val imageAspectRatio = 1.95
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.whats_new_pager_item, container, false)
        _binding = WhatsNewPagerItemBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Page index passed by the pager; defaults to 0 when missing. Every list lookup below is
        // bounds-checked against it.
        pageNumber = arguments?.getInt("positionArg") ?: 0

        with(binding) {
            with(screenshot) {
                with(layoutParams) {
                    val isOrientationHorizontal =
                        resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
                    // Landscape images always fit-center; portrait images only when the device is
                    // portrait.
                    if (isImageInLandscape()
                        || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    ) {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    if (isOrientationHorizontal) {
                        // Landscape device: the image takes half the screen width and keeps its
                        // layout height.
                        width = (resources.displayMetrics.widthPixels * 0.5).toInt()
                    } else {
                        val widthScaleFactor = if (isImageInLandscape()) 0.9 else 0.6
                        // Only the height class chooses the scale factor. The width class is
                        // ignored.
                        val windowHeightSizeClass = computeWindowAspectRatio().second
                        var scaleFactor = 0.5
                        when (windowHeightSizeClass) {
                            WindowSizeClass.COMPACT -> scaleFactor = 0.4
                            WindowSizeClass.MEDIUM -> scaleFactor = 0.6
                            WindowSizeClass.EXPANDED -> scaleFactor = 0.5
                        }
                        // Example: a 1080 px wide screen in the MEDIUM height class gives a
                        // portrait image width 648 and height 1080 * 1.95 * 0.6 = 1263.
                        width = (resources.displayMetrics.widthPixels * widthScaleFactor).toInt()
                        height =
                            (resources.displayMetrics.widthPixels * imageAspectRatio * scaleFactor).toInt()
                    }
                }

                setImageResource(getImageResource())
            }

            with(viewModel) {
                if (pageNumber < titlesList.size) {
                    title.text = titlesList[pageNumber]
                }
                if (pageNumber < titlesDescriptionList.size) {
                    val msg = titlesDescriptionList[pageNumber]
                    if (title.text == resources.getText(R.string.other)) {
                        description.isClickable = true
                        val linkText = getString(R.string.site)
                        description.text = getString(R.string.other_message, linkText)
                        Linkify.addLinks(
                            description,
                            Pattern.compile(linkText),
                            "https://"
                        )
                    } else
                        description.text = msg
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * False when the page has no image entry.
     */
    private fun isImageInLandscape() = pageNumber < viewModel.whatsNewImagesList.size
            && viewModel.whatsNewImagesList[pageNumber].second == Configuration.ORIENTATION_LANDSCAPE


    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    enum class WindowSizeClass {
        COMPACT,
        MEDIUM,
        EXPANDED
    }

    /**
     * Converts pixels to dp before applying the thresholds. Example: 1080x2340 px at density 2.625
     * is about 411x891 dp, so width is COMPACT and height is MEDIUM.
     */
    private fun computeWindowAspectRatio(): Pair<WindowSizeClass, WindowSizeClass> {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels / displayMetrics.density
        val height = displayMetrics.heightPixels / displayMetrics.density

        val widthWindowClass : WindowSizeClass = when {
            width < 600 -> WindowSizeClass.COMPACT
            width < 840 -> WindowSizeClass.MEDIUM
            else -> WindowSizeClass.EXPANDED
        }

        val heightWindowClass : WindowSizeClass = when {
            height < 480 -> WindowSizeClass.COMPACT
            height < 900 -> WindowSizeClass.MEDIUM
            else -> WindowSizeClass.EXPANDED
        }
        return Pair(widthWindowClass, heightWindowClass)
    }

    /**
     * Falls back to simple_image for pages beyond the image list.
     */
    private fun getImageResource(): Int {
        return when (true) {
            (pageNumber < viewModel.whatsNewImagesList.size) -> viewModel.whatsNewImagesList[pageNumber].first
            else -> R.drawable.simple_image
        }
    }
}
