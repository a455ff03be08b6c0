/*
 * Runs on the main thread after a retry delay: it clears the stored next-request time, resends a
 * form-link request when both the link and the event type are present, then calls fetchMessages.
 */
package com.evdenor.manager;

import android.text.TextUtils;

class FetchTask implements Runnable {

    final RetryTask outer;

    public FetchTask(RetryTask retryTask) {
        outer = retryTask;
    }

    @Override
    public void run() {

        BirthdatesAdapter.updateNextRequestTime(outer.outer, null);
        if(!TextUtils.isEmpty(outer.formLinkUrl) && !TextUtils.isEmpty(outer.eventType)){
            BirthdatesAdapter.loadFormLink(outer.outer, outer.formLinkUrl, outer.eventType);
        }

        outer.outer.fetchMessages();
    }
}
