package com.veltania.connect3.ui.screen.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener

class MCUConfigFragment : Fragment(), ActionListener {

    /**
     * Both visibility helpers read this, so calling either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMcuConfigBinding


    /**
     * Shows the fuse container and its label for all six feeders. hideFuseRatingLayout mirrors
     * this list, so a feeder added to one must be added to the other.
     */
    private fun showFuseRatingLayout() {
        binding.feeder1.clFuseRating.visibility = View.VISIBLE
        binding.feeder1.tvFuse.visibility = View.VISIBLE

        binding.feeder2.clFuseRating.visibility = View.VISIBLE
        binding.feeder2.tvFuse.visibility = View.VISIBLE

        binding.feeder3.clFuseRating.visibility = View.VISIBLE
        binding.feeder3.tvFuse.visibility = View.VISIBLE

        binding.feeder4.clFuseRating.visibility = View.VISIBLE
        binding.feeder4.tvFuse.visibility = View.VISIBLE

        binding.feeder5.clFuseRating.visibility = View.VISIBLE
        binding.feeder5.tvFuse.visibility = View.VISIBLE

        binding.feeder6.clFuseRating.visibility = View.VISIBLE
        binding.feeder6.tvFuse.visibility = View.VISIBLE
    }

    /**
     * GONE rather than INVISIBLE, so the hidden fuse views take no space in the layout.
     */
    private fun hideFuseRatingLayout() {
        binding.feeder1.clFuseRating.visibility = View.GONE
        binding.feeder1.tvFuse.visibility = View.GONE

        binding.feeder2.clFuseRating.visibility = View.GONE
        binding.feeder2.tvFuse.visibility = View.GONE

        binding.feeder3.clFuseRating.visibility = View.GONE
        binding.feeder3.tvFuse.visibility = View.GONE

        binding.feeder4.clFuseRating.visibility = View.GONE
        binding.feeder4.tvFuse.visibility = View.GONE

        binding.feeder5.clFuseRating.visibility = View.GONE
        binding.feeder5.tvFuse.visibility = View.GONE

        binding.feeder6.clFuseRating.visibility = View.GONE
        binding.feeder6.tvFuse.visibility = View.GONE
    }
}
