/*
 * Response to a boarding-pass request: passes, error text and PNR, with status compared against
 * the ERROR and SUCCESS constants.
 */
package com.jalvalor.android.mbp.data;

import java.util.ArrayList;

public class MBPResponse {
    public final static String ERROR_STATUS = "ERROR";

    public final static String SUCCESS_STATUS = "SUCCESS";

    public ArrayList<MobileBoardingPass> mbps;
    public String error;
    public String pnr;
    public String status;
}
