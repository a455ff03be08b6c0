/*
 * Holds service-status flags: whether to show an important message, with its text and URL, and
 * whether to show a dark site at a given URL.
 */
package com.jalvalor.android.data;

public class Status {

	public boolean showImportantMessage;
	public String importantMessageText;
	public String importantMessageURL;
	public boolean showDarkSite;
	public String darkSiteURL;

	public Status (Status s) {
		// A null source leaves both flags false and all strings null.
		if (s!=null) {
			this.showImportantMessage = s.showImportantMessage;
			this.importantMessageText = s.importantMessageText;
			this.importantMessageURL = s.importantMessageURL;
			this.showDarkSite = s.showDarkSite;
			this.darkSiteURL = s.darkSiteURL;
		}
	}
}
