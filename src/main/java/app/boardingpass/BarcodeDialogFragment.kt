/*
 * Shows one boarding pass's barcode full-screen in a dialog. newInstance stores the pass in the
 * fragment arguments under "mbp", and onCreateView reads it back. onCreateView then decodes the
 * Base64 Aztec image into a bitmap, puts that bitmap on five image views and fills in the
 * passenger name. onResume stretches the window to full screen on a white background. On dismissal
 * the target fragment, if it is a ValueReceiver, gets its request code back with a null value.
 */
package app.boardingpass

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.R
import app.core.NetworkLogger
import app.core.ValueReceiver
import com.jalvalor.android.mbp.data.MobileBoardingPass

class BarcodeDialogFragment : DialogFragment() {
    companion object {
        private val TAG = BarcodeDialogFragment::class.java.simpleName

        /**
         * New instance of the fragment.
         *
         * @param mbp the boarding pass
         * @return the fragment
         */
        fun newInstance(mbp: MobileBoardingPass): BarcodeDialogFragment {
            val frag = BarcodeDialogFragment()
            val args = Bundle()
            // The key must match the one read in onCreateView.
            args.putSerializable("mbp", mbp)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A window feature has to be requested before the dialog's content is added, so this comes
        // before anything else in view creation.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.barcode_dialog, container, false)
        // The nullable cast means a missing argument leaves the layout empty instead of throwing.
        val mbp = requireArguments().getSerializable("mbp") as MobileBoardingPass?
        if (mbp != null) {
            // When the barcode string is null or empty, nothing is filled in at all, including the
            // passenger name below.
            if (!TextUtils.isEmpty(mbp.aztecBarcodeBase64Encoded)) {
                // Try to decode the MBP into a bitmap
                var mbpBarcodeBitmap: Bitmap? = null
                try {
                    // A malformed Base64 string throws and lands in the catch. Bytes that are not
                    // a decodable image make decodeByteArray return null. Both paths leave the
                    // bitmap null, so no image is shown.
                    val mbpBytes = Base64.decode(mbp.aztecBarcodeBase64Encoded, Base64.DEFAULT)
                    mbpBarcodeBitmap = BitmapFactory.decodeByteArray(mbpBytes, 0, mbpBytes.size)
                } catch (e: Exception) {
                    // mbpBarcodeBitmap will be null as set on declaration
                    NetworkLogger.logException(TAG, "Failed to decode MBP from base64", e)
                    Log.e(TAG, "Failed to decode MBP from base64", e)
                }

                // Display mbp (if everything ok)
                if (mbpBarcodeBitmap != null) {
                    val code1: ImageView = root.findViewById(R.id.barcodeImage1)
                    code1.setImageBitmap(mbpBarcodeBitmap)
                    val code2: ImageView = root.findViewById(R.id.barcodeImage2)
                    code2.setImageBitmap(mbpBarcodeBitmap)
                    val code3: ImageView = root.findViewById(R.id.barcodeImage3)
                    code3.setImageBitmap(mbpBarcodeBitmap)
                    val code4: ImageView = root.findViewById(R.id.barcodeImage4)
                    code4.setImageBitmap(mbpBarcodeBitmap)
                    val code5: ImageView = root.findViewById(R.id.barcodeImage5)
                    code5.setImageBitmap(mbpBarcodeBitmap)
                }

                // Display name
                val passengerNameTV: TextView = root.findViewById(R.id.passengerNameText)
                // Falls back to nameFull only when namePretty is null or "". For example,
                // namePretty "" with nameFull "X" shows "X", while a non-empty namePretty always
                // wins.
                val shouldChooseNameFull =
                    mbp.metaData.namePretty.isNullOrEmpty()
                val passengerName: String? = if (shouldChooseNameFull) {
                    mbp.metaData.nameFull
                } else {
                    mbp.metaData.namePretty
                }
                passengerNameTV.setText(passengerName)
            }
        }
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val listener = targetFragment as? ValueReceiver
        if (listener != null) {
            // A null value tells the target that the dialog closed without producing a result.
            listener.onReceiveValue(targetRequestCode, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the full-screen, white-background window is set each time
        // the dialog comes back to the foreground.
        requireDialog().window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        requireDialog().window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }
}
