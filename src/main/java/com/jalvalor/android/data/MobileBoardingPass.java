/*
 * Pairs boarding-pass metadata with a Base64 Aztec barcode and an HTML rendering, and can copy
 * itself and report whether it is complete.
 */
package com.jalvalor.android.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileBoardingPass implements Serializable {

    /**
     * Gson fills this field from the JSON key "mbp".
     */
    @SerializedName("mbp")
    public MBPMetaData metaData;

    public String aztecBarcodeBase64Encoded;

    public String html;

    public MobileBoardingPass() {

    }

    /**
     * Builds a new MBPMetaData from the source's but shares the two strings. The source's metaData
     * must not be null.
     */
    public MobileBoardingPass(MobileBoardingPass origin) {
        this.metaData = new MBPMetaData(origin.metaData);
        this.html = origin.html;
        this.aztecBarcodeBase64Encoded = origin.aztecBarcodeBase64Encoded;
    }

    /**
     * True only when both the barcode and the HTML are non-null and non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(aztecBarcodeBase64Encoded) && !TextUtils.isEmpty(html);
    }

}
