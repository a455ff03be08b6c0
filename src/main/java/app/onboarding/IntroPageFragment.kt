/*
 * Renders one intro page. newInstance stores the page index in the arguments bundle, onCreate
 * reads it into pageNumber, and onViewCreated fills the title, image and description views from
 * the matching strings and drawables. Each page has a landscape and a portrait image, and the
 * current configuration picks one at bind time. Arguments are restored when the framework
 * recreates a fragment, so the index survives recreation.
 */
package app.onboarding

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes
import app.res.StringIds

class IntroPageFragment : Fragment() {

    /**
     * Defaults to 0, so a fragment built without newInstance shows the first page.
     */
    private var pageNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing key, which matches the default above.
        arguments?.let {
            pageNumber = it.getInt(PAGE_NUMBER)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        return inflater.inflate(DimenResourceIds.introPageLayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPage()
    }

    /**
     * Checked at bind time, so the image follows the orientation in effect when the view is
     * created.
     */
    private fun isLandscape(): Boolean {
        return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun bindPage() {
        // Each index from 0 to 3 has its own binder. Any other value binds nothing and leaves the
        // layout's default content.
        if (pageNumber == 0)
            bindFirstPage()
        else if (pageNumber == 1)
            bindSecondPage()
        else if (pageNumber == 2)
            bindThirdPage()
        else if (pageNumber == 3)
            bindFourthPage()
    }

    private fun bindFirstPage() {
        requireView().findViewById<TextView>(ColorResourceIds.introPageTitle)!!.text = getString(StringIds.introFirstPageTitle)

        // Example: page 0 in landscape gets introFirstPageLandscape; in any other orientation it
        // gets the portrait drawable.
        if (isLandscape())
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introFirstPageLandscape)
        else
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introFirstPagePortrait)

        requireView().findViewById<AppCompatTextView>(ColorResourceIds.introPageDescription)!!.text = getString(StringIds.introFirstPageDescription)
    }

    private fun bindSecondPage() {
        requireView().findViewById<TextView>(ColorResourceIds.introPageTitle)!!.text = getString(StringIds.introSecondPageTitle)

        if (isLandscape())
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introSecondPageLandscape)
        else
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introSecondPagePortrait)

        requireView().findViewById<AppCompatTextView>(ColorResourceIds.introPageDescription)!!.text = getString(StringIds.introSecondPageDescription)
    }

    private fun bindThirdPage() {
        requireView().findViewById<TextView>(ColorResourceIds.introPageTitle)!!.text = getString(StringIds.introThirdPageTitle)
        requireView().findViewById<AppCompatTextView>(ColorResourceIds.introPageDescription)!!.text = getString(StringIds.introThirdPageDescription)

        // The third and fourth pages set the description before the image. The views are
        // independent, so this order has no effect.
        if (isLandscape())
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introThirdPageLandscape)
        else
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introThirdPagePortrait)
    }

    private fun bindFourthPage() {
        requireView().findViewById<TextView>(ColorResourceIds.introPageTitle)!!.text = getString(StringIds.introFourthPageTitle)
        requireView().findViewById<AppCompatTextView>(ColorResourceIds.introPageDescription)!!.text = getString(StringIds.introFourthPageDescription)

        if (isLandscape())
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introFourthPageLandscape)
        else
            requireView().findViewById<ImageView>(ColorResourceIds.introPageImage)!!.setImageResource(DrawableRes.introFourthPagePortrait)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Example: newInstance(2) stores 2 under PAGE_NUMBER, onCreate reads it back, and bindPage
         * calls bindThirdPage.
         */
        fun newInstance(page: Int): IntroPageFragment {
            return IntroPageFragment().apply {
                arguments = Bundle().apply {
                    putInt(PAGE_NUMBER, page)
                }
            }
        }
        /**
         * newInstance and onCreate share this one key. Changing it in one place without the other
         * makes every page fall back to 0.
         */
        private const val PAGE_NUMBER = "PageNumber"
    }
}
