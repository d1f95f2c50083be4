package com.lorvonex.androidsphere.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorvonex.androidsphere.databinding.EmptyFragmentLayoutBinding

class EmptyFragment : Fragment() {
    /**
     * Passes false because the fragment manager attaches the returned root to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = EmptyFragmentLayoutBinding.inflate(inflater, container, false).root
}
