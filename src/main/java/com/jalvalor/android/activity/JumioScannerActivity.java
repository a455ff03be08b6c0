/*
 * Starts a document scan with the document types and nationality from the given bundle, then turns
 * the Netverify SDK's result into a bundle of string extras passed to deliverResult. Missing
 * values become empty strings, and dates become epoch milliseconds as decimal text. A missing
 * document or a cancelled scan finishes the activity with RESULT_CANCELED, and the scanner is
 * released in onDestroy.
 */
package com.jalvalor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvalor.android.activity.base.ScannerActivity;
import com.jalvalor.android.scan.DocumentScanner;
import com.jumio.nv.IsoCountryConverter;
import com.jumio.nv.NetverifyDocumentData;
import com.jumio.nv.NetverifySDK;
import com.jumio.nv.data.document.NVDocumentType;

import java.util.Date;

public class JumioScannerActivity extends ScannerActivity {
    private DocumentScanner scanner;

    @Override
    protected void startScan(Bundle data) throws UnsupportedOperationException, IllegalArgumentException {
        String[] documentTypes = data.getStringArray("extra_scan_document_type");
        String nationality = data.getString("extra_scan_nationality");
        if (documentTypes == null) {
            throw new IllegalArgumentException("Document types are not available");
        }
        scanner = DocumentScanner.create(this);
        if (scanner.isSupported((Context) this)) {
            scanner.start(documentTypes, nationality);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Netverify request code is handled here; a result code other than OK or CANCELED
        // does nothing and leaves the activity open.
        if (requestCode == NetverifySDK.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // OK with no intent or no scan data is treated like a cancel.
                NetverifyDocumentData document = data == null ? null : (NetverifyDocumentData) data.getParcelableExtra("com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA");
                if (document != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_result_document_type", documentTypeLabel(document.getSelectedDocumentType()));
                    bundle.putString("extra_result_document_expiry_date", expiryMillisOf(document));
                    bundle.putString("extra_result_document_id", documentIdOf(document));
                    bundle.putString("extra_result_document_issuing_country", issuingCountryOf(document));
                    bundle.putString("extra_result_document_first_last_name", fullNameOf(document));
                    bundle.putString("extra_result_document_birthday_date", birthdayMillisOf(document));
                    deliverResult(bundle);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
        }
    }

    private String nullToEmpty(String x) {
        return x == null ? "" : x;
    }

    private String documentTypeLabel(NVDocumentType documentType) {
        // Only IDENTITY_CARD keeps its own label; every other document type is reported as
        // "PASSPORT".
        switch (documentType) {
            case IDENTITY_CARD:
                return "IDENTITY_CARD";
            default:
                return "PASSPORT";
        }
    }

    private String documentIdOf(NetverifyDocumentData documentData) {
        return nullToEmpty(documentData.getIdNumber());
    }

    private String fullNameOf(NetverifyDocumentData documentData) {
        String firstName = documentData.getFirstName();
        String lastName = documentData.getLastName();
        // Both names must be non-empty: first name "A" and last name "B" give "A B", while either
        // one missing gives "".
        return TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) ? "" : firstName + " " + lastName;
    }

    private String birthdayMillisOf(NetverifyDocumentData documentData) {
        Date birthday = documentData.getDob();
        // A Date whose getTime() is 86400000 becomes the string "86400000"; no date gives "".
        return birthday != null ? Long.toString(birthday.getTime()) : "";
    }

    private String issuingCountryOf(NetverifyDocumentData documentData) {
        // The issuing country is converted to an ISO alpha-2 code, and a null conversion becomes
        // "".
        return nullToEmpty(IsoCountryConverter.convertToAlpha2(documentData.getIssuingCountry()));
    }

    private String expiryMillisOf(NetverifyDocumentData documentData) {
        Date expiryDate = documentData.getExpiryDate();
        return expiryDate != null ? Long.toString(expiryDate.getTime()) : "";
    }
}
