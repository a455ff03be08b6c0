/*
 * Holds a boarding-pass reply: the PNR, a status string, an error text and the list of mobile
 * boarding passes.
 */
package com.jalvalor.android.data;

import java.util.ArrayList;

public class MBPResponse {

    /**
     * ERROR_STATUS and SUCCESS_STATUS are the status values declared for this reply.
     */
    public static final String ERROR_STATUS = "ERROR";

    public String pnr;
    public String error;
    public ArrayList<MobileBoardingPass> mbps;
    public String status;

    public static final String SUCCESS_STATUS = "SUCCESS";
}
