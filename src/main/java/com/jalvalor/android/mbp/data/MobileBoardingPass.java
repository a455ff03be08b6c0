/*
 * Boarding pass as parsed from JSON: metadata under the key "mbp", the pass HTML, a Base64 Aztec
 * barcode and an upload document state.
 */
package com.jalvalor.android.mbp.data;

import android.text.TextUtils;

import com.jalvalor.android.healthcertificate.data.UploadDocumentStates;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MobileBoardingPass implements Serializable {

    public MobileBoardingPass() {
    }

    @SerializedName("mbp")
    public MBPMetaData metaData;
    public String html;
    public String aztecBarcodeBase64Encoded;

    public UploadDocumentStates uploadDocumentState = UploadDocumentStates.DEFAULT_EMPTY;

    /**
     * Valid only when both the barcode and the HTML are non-null and non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(aztecBarcodeBase64Encoded)
                && !TextUtils.isEmpty(html);
    }


    /**
     * The copy gets its own MBPMetaData through that class's copy constructor. uploadDocumentState
     * is not copied and stays DEFAULT_EMPTY.
     */
    public MobileBoardingPass(MobileBoardingPass original) {
        this.metaData = new MBPMetaData(original.metaData);
        this.html = original.html;
        this.aztecBarcodeBase64Encoded = original.aztecBarcodeBase64Encoded;
    }
}
