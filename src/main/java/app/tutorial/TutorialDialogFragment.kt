/*
 * Shows the tutorial as a full-screen dialog whose ViewPager2 is filled by TabsPagerAdapter.
 * Swiping is turned off, so only the two listeners change the page. Both listeners share one
 * counter, which is synced to the restored page after layout. The status bar gets the tutorial
 * color while the dialog is up and colorPrimary again on dismissal. The listeners read
 * tutorialShown, viewModelLazy and prefs when the tutorial finishes.
 */
package app.tutorial

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import app.adapters.TabsPagerAdapter

import app.brasatro.BrowserViewModel

import kotlin.jvm.internal.Ref
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.activityViewModel

import video.downloader.save.video.social.media.R
import video.downloader.save.video.social.media.models.database.TinyDB

class TutorialDialogFragment : DialogFragment() {
	var tutorialShown = false
	/**
	 * The view model is scoped to the host activity and resolved lazily on first use, so
	 * tutorialDone reaches other observers of the same BrowserViewModel.
	 */
	val viewModelLazy: Lazy<BrowserViewModel> = activityViewModel<BrowserViewModel>()
	/**
	 * Resolved from Koin when the fragment is constructed, not when it is first used.
	 */
	val prefs: TinyDB = get<TinyDB>()

	/**
	 * Exceptions here are printed and ignored, so a styling failure does not stop the dialog from
	 * showing.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		try {
			if (activity != null) {
				activity?.window?.statusBarColor = resources.getColor(R.color.tutorial_color)
			}
			dialog?.window?.attributes?.windowAnimations = R.style.DialogFragAnimation
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// The untitled Theme_Black dialog starts with a RelativeLayout that fills the whole
		// window.
		val dialog = Dialog(requireContext(), android.R.style.Theme_Black)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(RelativeLayout(activity).apply {
			layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
			)
		})
		// The window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the status and navigation bar
		// colors set next to take effect.
		dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		dialog?.window?.statusBarColor = resources.getColor(R.color.tutorial_color)
		dialog?.window?.navigationBarColor = resources.getColor(R.color.black)
		dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.tutorial_backgroud))
		return dialog
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.tutorial_fragment_layout, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * The activity status bar color is restored before super.onDismiss, and a failure to restore
	 * it is caught so the dismissal still goes ahead.
	 */
	override fun onDismiss(dialog: android.content.DialogInterface) {
		Log.e("TestANR", "onDismiss-Tut")
		try {
			if (activity != null) {
				activity?.window?.statusBarColor = resources.getColor(R.color.colorPrimary)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		super.onDismiss(dialog)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		try {
			view.findViewById<ViewPager2>(R.id.tutorial_viewpager)?.adapter =
				TabsPagerAdapter(this@TutorialDialogFragment)
			// With swiping off, the pager page changes only through the listeners, so it cannot
			// drift away from the shared counter.
			view.findViewById<ViewPager2>(R.id.tutorial_viewpager)?.isUserInputEnabled = false
			view.findViewById<ViewPager2>(R.id.tutorial_viewpager)?.registerOnPageChangeCallback(object :
				ViewPager2.OnPageChangeCallback() {
				override fun onPageSelected(position: Int) {
				}
			})
			// This single counter is passed to both listeners, so a click on either one changes
			// the page the other acts on; it starts at 0.
			val count = Ref.IntRef()
			// A recreated pager restores its page after this method, so count is read from it then.
			view.post {
				view.findViewById<ViewPager2>(R.id.tutorial_viewpager)?.let { count.element = it.currentItem }
			}

			view.findViewById<ConstraintLayout>(R.id.next_tutorial)
				?.setOnClickListener(TutorialClickListener(count, this))
			view.findViewById<Button>(R.id.skip)?.setOnClickListener(TutorialClickListenerS(this, count))
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * commitAllowingStateLoss lets show run after the host state has been saved without throwing,
	 * at the cost of losing this add if that state is restored.
	 */
	override fun show(activity: FragmentManager, tag: String?) {
		try {
			val ft = activity.beginTransaction()
			ft.add(this, tag)
			ft.commitAllowingStateLoss()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	companion object {
		val initialPage = 0
	}
}
