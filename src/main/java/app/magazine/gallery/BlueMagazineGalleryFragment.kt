/*
 * Shows the blue magazine gallery as a grid and reacts to the view model's state stream. Once the
 * view exists, onViewCreated asks the view model to prepare its helper and query the download
 * manager. The observer then shows a loading indicator for Idle, shows an error dialog that
 * finishes the activity for Empty, or builds a grid adapter from the in-progress download ids for
 * Downloaded. The adapter is only created after a Downloaded state, so the release in onPause does
 * nothing before then.
 */
package app.magazine.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.R
import app.base.BaseActivity
import app.core.DefaultBaseComponents
import loading.DialogConstants
import com.jalvalor.android.bluemagazine.BlueMagazineActivity
import com.radaee.pdf.Global

/**
 * Fragment displaying blue magazine gallery.
 */
class BlueMagazineGalleryFragment : Fragment() {

    companion object {
        private val TAG = BlueMagazineGalleryFragment::class.java.simpleName
    }

    init {
        // Global setting of the PDF library used by the magazine reader
        Global.h = 4
    }

    private var gridView: GridView? = null

    private var adapter: BlueMagazineAdapter? = null

    /**
     * Scoped to this fragment, so the same instance and its helper survive configuration changes.
     */
    private val viewModel: BlueMagazineGalleryViewModel by lazy {
        ViewModelProvider(this).get(BlueMagazineGalleryViewModel::class.java)
    }

    private val downloadsObserver = Observer<BlueMagazineGalleryViewModel.ViewState> { state ->
        when (state) {
            BlueMagazineGalleryViewModel.ViewState.Idle -> {
                showClosePrompt()
            }
            BlueMagazineGalleryViewModel.ViewState.Empty -> {
                hideProgress()
                showErrorDialog()
            }
            is BlueMagazineGalleryViewModel.ViewState.Downloaded -> {
                hideProgress()
                showDownloads(state.downloadIds)
            }
            else -> {
                hideProgress()
                showErrorDialog()
            }
        }
    }

    /**
     * Requires the host activity to be a BaseActivity; any other host makes this cast throw.
     */
    private fun hideProgress() {
        (activity as BaseActivity).hideLoading(DialogConstants.DialogScope.APP)
    }

    private fun showDownloads(downloadIds: HashMap<String, Long>) {
        // Each tap opens the reader with the helper's URL for the tapped item and its name. The
        // helper is always set here, because the view model creates it in the same coroutine
        // before it runs the download query that posts Downloaded.
        adapter = BlueMagazineAdapter(activity, viewModel.helper, {
            BlueMagazineActivity.start(activity, viewModel.helper!!.getUrl(it).toString(), it.name)
        }, downloadIds)
        // Needs onCreateView to have run, since gridView is only assigned there.
        gridView!!.adapter = adapter
    }

    private fun showClosePrompt() {
        (activity as BaseActivity).showLoading(DialogConstants.DialogScope.APP) {
            requireActivity().finish()
        }
    }

    private fun showErrorDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.error_dialog_title)
            .setMessage(R.string.error_dialog_message)
            .setPositiveButton(R.string.error_dialog_button) { it, _ ->
                it.dismiss()
                requireActivity().finish()
            }
            .setCancelable(false)
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_blue_magazine_gallery, container, false)

        // Set view model observers
        viewModel.state.observe(viewLifecycleOwner, downloadsObserver)

        gridView = view.findViewById(R.id.gallery_grid)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Null until a Downloaded state arrives.
        adapter?.release()
    }

    override fun onResume() {
        super.onResume()
        DefaultBaseComponents.getAnalytics().trackScreen("Home - More - Blue Magazine")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = this.context
        val activity = this.activity
        if (context != null && activity != null) {
            viewModel.initBlueMagazineHelper(context, activity)
        }
    }
}
