/*
 * RecyclerView adapter that creates an `MBPPageViewHolder` per pass and hands each one the shared
 * callbacks and helpers. Binding sets the holder's pass, which starts its WebView load, then shows
 * one health-certificate message chosen by `uploadDocumentState` and pushes the WebView down below
 * the message container. The container's height is measured once with a global layout listener and
 * cached for later binds. `DEFAULT_EMPTY` hides all messages and zeroes the margin. The upload
 * prompt opens `CertificateMainActivity` with a one-passenger list built from the pass metadata.
 */
package app.boardingpass

import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.R
import android.app.Activity
import app.core.DownloadHelper
import com.jalvalor.android.healthcertificate.CertificateMainActivity
import com.jalvalor.android.healthcertificate.data.Passenger
import com.jalvalor.android.healthcertificate.data.UploadDocumentStates
import com.jalvalor.android.mbp.data.MobileBoardingPass
import com.jalvalor.android.webview.WebActionHandler

class MBPPagerAdapter(
    mbps: List<MobileBoardingPass>,
    private val viewLifecycleOwner: LifecycleOwner,
    private var downloadHelper: DownloadHelper,
    private var showFullMbpClickListener: ((mbp: MobileBoardingPass, initialState: Boolean?) -> Unit)?,
    private val webActionNavigateHandler: WebActionHandler?,
    private val activity: Activity
) : RecyclerView.Adapter<MBPPageViewHolder>() {

    /**
     * Replaced as a whole by `updatePasses`; the list is never modified in place.
     */
    private var passes: List<MobileBoardingPass> = mbps
    /**
     * Null until the first measurement; after that the same height is reused for every holder and
     * is never re-measured.
     */
    private var currentMarginTop : Int? = null
    /**
     * Falls back to `nameFull` when `namePretty` is null or empty; an out-of-range position throws
     * from the list lookup.
     */
    fun getPassengerTitle(position: Int): CharSequence =
        if (TextUtils.isEmpty(passes[position].metaData.namePretty)) passes[position].metaData.nameFull else passes[position].metaData.namePretty

    override fun getItemCount(): Int = passes.size

    override fun onBindViewHolder(holder: MBPPageViewHolder, position: Int) {
        // Must come before `updateState`, which reads `holder.mbp` to choose the message.
        holder.mbp = passes[position]
        updateState(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPPageViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_mbp_web_view, parent, false)
        return MBPPageViewHolder(
            itemView,
            viewLifecycleOwner,
            downloadHelper,
            showFullMbpClickListener,
            webActionNavigateHandler,
            activity
        )
    }

    fun updatePasses(mbps: List<MobileBoardingPass>) {
        passes = mbps
        // Rebinds every visible holder, so each one decodes and reloads its HTML again.
        notifyDataSetChanged()
    }

    //health certificate
    private fun updateState(holder: MBPPageViewHolder) {
        // A null state, or any state not listed here, leaves message visibility and margins as
        // they are.
        when (holder.mbp?.uploadDocumentState) {
            UploadDocumentStates.DENIED_VALIDATION, UploadDocumentStates.EXPIRED -> {
                showDeniedState(holder)
            }
            UploadDocumentStates.NOT_UPLOADED -> {
                showUploadPrompt(holder)
            }
            UploadDocumentStates.PENDING -> {
                showPendingState(holder)
            }
            UploadDocumentStates.SUCCESSFUL_VERIFICATION -> {
                showSuccessState(holder)
            }
            UploadDocumentStates.DEFAULT_EMPTY -> {
                // The web view margin is reset and every message is hidden.
                holder.successStateMessage.visibility = View.GONE
                holder.pendingStateMessage.visibility = View.GONE
                holder.deniedStateMessage.visibility = View.GONE
                holder.loadedStateMessage.visibility = View.GONE
                resetMargins(holder)
            }
            else -> {}
        }
    }

    /**
     * Each `show*` method makes exactly one message visible, hides the other three, then offsets
     * the WebView below the container.
     */
    private fun showSuccessState(holder: MBPPageViewHolder) {
        holder.successStateMessage.visibility = View.VISIBLE
        holder.pendingStateMessage.visibility = View.GONE
        holder.deniedStateMessage.visibility = View.GONE
        holder.loadedStateMessage.visibility = View.GONE
        alignAfterLayout(holder)
    }

    private fun showPendingState(holder: MBPPageViewHolder) {
        holder.pendingStateMessage.visibility = View.VISIBLE
        holder.successStateMessage.visibility = View.GONE
        holder.deniedStateMessage.visibility = View.GONE
        holder.loadedStateMessage.visibility = View.GONE
        alignAfterLayout(holder)
    }

    private fun showUploadPrompt(holder: MBPPageViewHolder) {
        holder.loadedStateMessage.visibility = View.VISIBLE
        // The listener reads `holder.mbp` at click time, so it uses whichever pass the holder
        // shows when tapped.
        holder.loadedStateMessage.setOnClickListener {
            openCertificateActivity(holder.mbp)
        }
        holder.deniedStateMessage.visibility = View.GONE
        holder.pendingStateMessage.visibility = View.GONE
        holder.successStateMessage.visibility = View.GONE
        alignAfterLayout(holder)
    }

    private fun showDeniedState(holder: MBPPageViewHolder) {
        holder.deniedStateMessage.visibility = View.VISIBLE
        holder.pendingStateMessage.visibility = View.GONE
        holder.successStateMessage.visibility = View.GONE
        holder.loadedStateMessage.visibility = View.GONE
        alignAfterLayout(holder)
    }

    private fun resetMargins(holder: MBPPageViewHolder) {
        // The cast requires the WebView's parent in `item_mbp_web_view` to be a `FrameLayout`; any
        // other parent throws `ClassCastException`.
        val constraintParams = holder.webView.layoutParams as FrameLayout.LayoutParams
        constraintParams.setMargins(0, 0, 0, 0)
        holder.webView.layoutParams = constraintParams
    }

    private fun openCertificateActivity(mbp: MobileBoardingPass?) {
        val passengerList = buildPassengerList(mbp)
        val intent = Intent(activity, CertificateMainActivity::class.java)
        // The key "PassengersList" must match what `CertificateMainActivity` reads.
        intent.putParcelableArrayListExtra("PassengersList", passengerList)
        activity.startActivity(intent)
    }

    /**
     * Builds a single `Passenger` from the pass metadata. Missing fields stay null, except the
     * departure date, which becomes 0L epoch millis. The null and "" arguments are filled with
     * constants rather than metadata.
     */
    private fun buildPassengerList(mbp: MobileBoardingPass?): ArrayList<out Parcelable> {
        val passengerList = mutableListOf<Passenger>()
        passengerList.add(Passenger(
            mbp?.metaData?.nameFull,
            mbp?.metaData?.pnr,
            mbp?.metaData?.carrierCode,
            mbp?.metaData?.did,
            mbp?.metaData?.firstName,
            mbp?.metaData?.lastName,
            mbp?.metaData?.flightNumber,
            mbp?.metaData?.seatNumber,
            mbp?.metaData?.departureDate?.toInstant()?.toEpochMilli() ?: 0L,
            null,
            mbp?.metaData?.passengerTattoo,
            mbp?.metaData?.segmentTattoo,
            mbp?.metaData?.origin?.key,
            mbp?.metaData?.destination?.key,
            ""
        ))
        // Copied into an `ArrayList` because `putParcelableArrayListExtra` accepts only that type.
        return ArrayList(passengerList)
    }

    /**
     * Example: the first bind measures the container at 120 px and sets a 120 px top margin; later
     * binds on any holder apply 120 at once, without waiting for layout.
     */
    private fun alignAfterLayout(p: MBPPageViewHolder) {
        if(currentMarginTop != null)
            setHolderMargin(currentMarginTop, p)
        else
            p.uploadMessageContainer.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    currentMarginTop = p.uploadMessageContainer.measuredHeight
                    // Removing the listener makes it fire once, after the container has been
                    // measured.
                    p.uploadMessageContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setHolderMargin(currentMarginTop, p)
                }
            })
    }

    private fun setHolderMargin(currentMarginTop: Int?, holder: MBPPageViewHolder) {
        val constraintParams = holder.webView.layoutParams as FrameLayout.LayoutParams
        // A null height leaves the existing margins unchanged; reassigning the layout params asks
        // for a new layout.
        currentMarginTop?.let { constraintParams.setMargins(0, it, 0, 0) }
        holder.webView.layoutParams = constraintParams
    }
}
