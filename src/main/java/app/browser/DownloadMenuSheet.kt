/*
 * Shows a bottom sheet menu for a downloaded video. It fills in the file name from the injected
 * AdManager's adSettings and wires the close, rename, play, repost, share and delete rows to
 * DialogClickHandler with indexes 0 to 5. Views are looked up through findCachedView, which
 * memoizes findViewById results in viewCache until onDestroyView clears it. findVideoUri turns a
 * file path into a MediaStore video content Uri, and activityResultLauncher receives the results
 * of IntentSender requests. Exceptions during setup and display are printed rather than thrown.
 */
package app.browser

import ads.common.FacebookUtils
import android.app.Activity
import android.app.Dialog
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ads.AdManager
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import video.downloader.save.video.social.media.models.database.TinyDB
import java.io.File
import video.downloader.save.video.social.media.R

class DownloadMenuSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Keyed by view id; it is cleared in onDestroyView so that views from an earlier view
     * hierarchy are not returned.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * activity result API requires; only a RESULT_OK result is logged, together with its data Uri.
     */
    val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { res ->
        if (res.resultCode == Activity.RESULT_OK) {
            FacebookUtils.logTest("checkDeleteStatus- $res ${res.data?.data}")
        }
    }

    /**
     * inject() returns a Lazy, so TinyDB is resolved from Koin only when helper.value is first
     * read.
     */
    val helper: Lazy<TinyDB> = inject()

    /**
     * get() resolves eagerly while the fragment is constructed, so the Koin definition must
     * already exist at that point.
     */
    val viewModel: AdManager = get()

    /**
     * Each cast throws if its view is missing or of another type; the catch then skips the
     * remaining rows, which stay without listeners.
     */
    fun setupClickListeners() {
        try {

            (findCachedView(R.id.ivClose) as ImageView).setOnClickListener(DialogClickHandler(this, 0))
            (findCachedView(R.id.clRename) as ConstraintLayout).setOnClickListener(DialogClickHandler(this, 1))
            (findCachedView(R.id.clPlayNow) as ConstraintLayout).setOnClickListener(DialogClickHandler(this, 2))
            (findCachedView(R.id.clRepost) as ConstraintLayout).setOnClickListener(DialogClickHandler(this, 3))
            (findCachedView(R.id.clShare) as ConstraintLayout).setOnClickListener(DialogClickHandler(this, 4))
            (findCachedView(R.id.clDelete) as ConstraintLayout).setOnClickListener(DialogClickHandler(this, 5))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the content Uri of the first MediaStore video row whose DATA column equals the
     * file's absolute path. It returns null if the file does not exist, no row matches or any
     * exception occurs. Example: a file whose media id is 42 gives EXTERNAL_CONTENT_URI with /42
     * appended.
     */
    fun findVideoUri(filePath: String): Uri? {
        try {
            val file = File(filePath)

            FacebookUtils.logTest("checkDelete- $file")

            if (file.exists()) {
                // The !! throws when the fragment has no activity; the outer catch turns that into
                // a null result.
                val contentResolver = activity?.contentResolver!!
                val cursor: Cursor? = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA),
                    MediaStore.Video.Media.DATA + "=?",
                    arrayOf(file.absolutePath),
                    null
                )

                // use closes the cursor even on the early return from inside the loop.
                cursor?.use {
                    while (it.moveToNext()) {
                        // The id is read as a string and parsed, so a non-numeric value throws
                        // NumberFormatException, which the outer catch handles.
                        val id =
                            it.getString(it.getColumnIndex(MediaStore.MediaColumns._ID)).toLong()

                        FacebookUtils.logTest("checkFileID- $id")

                        try {
                            val deleteUri =
                                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                            return deleteUri
                        } catch (securityException: SecurityException) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val recoverableSecurityException =
                                    securityException as? RecoverableSecurityException
                                        ?: throw securityException

                                recoverableSecurityException.userAction.actionIntent.intentSender
                            } else {
                                throw securityException
                            }
                        }
                    }
                }
            }
        }catch (e :Exception){
            e.printStackTrace()
        }


        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        // Sets the window animation for the sheet's enter and exit; if there is no dialog or
        // window, nothing is changed.
        window?.attributes?.windowAnimations = R.style.BottomSheetAnimation
    }

    override fun onClick(view: View) {
        try {

            run {
                // Any view that is not a TextView dismisses the sheet and returns early.
                view as? TextView? ?: run {
                    dismiss()
                    return
                }
            }
            // Text items have no action; this throws and is caught below.
            null!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            return BottomSheetDialog(requireContext())
        }
        return BottomSheetDialog(requireContext())
    }


    /**
     * attachToRoot is false because the dialog attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.allvid_bottom_sheet_menu_layout, container, false)

        return v
    }


    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // The name is set only when adSettings exists; otherwise tvVideoName keeps the text
            // from the layout.
            if (viewModel.adSettings != null) {
                (findCachedView(R.id.tvVideoName) as TextView).text =
                    viewModel.adSettings!!.fileName
            }
            setupClickListeners()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    override fun show(fragmentManager: FragmentManager, tag: String?) {
        try {
            fragmentManager
                .beginTransaction()
                .run {
                    // Adding through a transaction in place of the default show lets the commit
                    // use commitAllowingStateLoss, so committing after the activity state is saved
                    // does not throw.
                    add(this@DownloadMenuSheet, tag)
                    commitAllowingStateLoss()
                }
        }
        catch (e :Exception){
            e.printStackTrace()
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }


    /**
     * Returns a cached view if there is one; otherwise it searches the current view and caches
     * only non-null results. A missing id is therefore searched again on each call, and null is
     * returned while there is no view.
     */
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
}
