/*
 * Supplies one tutorial page: onCreateView inflates tutorial_step_33_layout with attachToRoot
 * false, because the fragment manager adds the returned view to its container itself.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import video.downloader.save.video.social.media.R

class TutorialStep33Fragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tutorial_step_33_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
