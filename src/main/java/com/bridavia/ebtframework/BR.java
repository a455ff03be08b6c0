/*
 * Fixed integer ids for the binding variables of the framework's layouts. _all takes 0 and the
 * named variables run from 1 to 13 in alphabetical order. Each value must stay distinct, because
 * InnerBrLookup keys a SparseArray by it.
 */
package com.bridavia.ebtframework;

/**
 * Ids of the framework's binding variables, as the app's DataBinderMapperImpl names them.
 */
public class BR {
  public static final int _all = 0;

  public static final int acceptedTerms = 1;

  public static final int bag = 2;

  public static final int bagCheckInState = 3;

  public static final int checkBoxChecked = 4;

  public static final int description = 5;

  public static final int emailAddress = 6;

  public static final int nfcSupported = 7;

  public static final int nfcSupportedByEbt = 8;

  public static final int nfcSupportedByPhone = 9;

  public static final int showNfcInstructionAnimation = 10;

  public static final int showProfile = 11;

  public static final int showStateIndicators = 12;

  public static final int title = 13;
}
