package app.core

import android.content.Context
import android.webkit.WebResourceResponse
import fonts.R
import java.util.HashMap

/**
 * Serves font files bundled as raw resources to web views.
 */
object FontResponses {

    /**
     * Contains meta data for the raw fonts resources and its supporting file name / mime type.
     */
    private val fontResources: HashMap<String, FileResource> = hashMapOf(
        "InterGRReg.ttf" to FileResource(R.raw.inter_gr_reg, "application/x-font-ttf"),
        "InterGRLig.ttf" to FileResource(R.raw.inter_gr_lig, "application/x-font-ttf"),
        "PFHandbookPro-Bold.ttf" to FileResource(R.raw.pf_handbook_pro_bold, "application/x-font-ttf"),
        "PFHandbookPro-Regular.ttf" to FileResource(R.raw.pf_handbook_pro_regular, "application/x-font-ttf"),
        "PFHandbookPro-Light.ttf" to FileResource(R.raw.pf_handbook_pro_light, "application/x-font-ttf"),
        "PFHandbookPro-Medium.ttf" to FileResource(R.raw.pf_handbook_pro_medium, "application/x-font-ttf"),
        "Roboto-Light.ttf" to FileResource(R.raw.roboto_light, "application/x-font-ttf"),
        "Roboto-LightItalic.ttf" to FileResource(R.raw.roboto_light_italic, "application/x-font-ttf"),
        "Roboto-Medium.ttf" to FileResource(R.raw.roboto_medium, "application/x-font-ttf"),
        "Roboto-Regular.ttf" to FileResource(R.raw.roboto_regular, "application/x-font-ttf")
    )

    /**
     * Used to open the input stream from the application and enclose in web response.
     */
    @JvmStatic
    fun openFontResponse(
        context: Context,
        fileName: String
    ): WebResourceResponse {
        // Callers must check hasFontResponse first; an unknown name throws
        // IllegalArgumentException here.
        require(hasFontResponse(fileName)) { "Unsupported file name $fileName. Check with hasResponse() before invoking getResponse()" }

        // fontResources is never modified, so after the require above this lookup always finds an
        // entry.
        val resource = fontResources.get(fileName)!!
        // A new raw resource stream is opened for every call and handed to the response unclosed,
        // so the reader of the response owns closing it. Every font is served as
        // application/x-font-ttf.
        return WebResourceResponse(
            resource.mimeType,
            Charsets.UTF_8.name(),
            context.resources.openRawResource(resource.resourceId)
        )
    }

    /**
     * Will detect if given file name is supported within this object.
     */
    @JvmStatic
    fun hasFontResponse(
        fileName: String
    ): Boolean {
        // Lookup is an exact, case-sensitive match on the bare file name, so a name that includes
        // any path or differs only in letter case is not found.
        val response = fontResources.get(fileName)
        return response != null
    }

    /**
     * Contains information about where the resource is exists from the application and
     * how it should be served out.
     */
    private data class FileResource(
        val resourceId: Int,
        val mimeType: String
    )
}
