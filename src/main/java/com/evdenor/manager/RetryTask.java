/*
 * Holds the adapter and an optional form link and event type for one retry; run increments the
 * retry counter, computes a backoff delay from it, and posts a FetchTask to the adapter's
 * main-thread handler after that delay.
 */
package com.evdenor.manager;

import core.PushLogger;

class RetryTask implements Runnable {
    final BirthdatesAdapter outer;
    final String eventType;
    final String formLinkUrl;

    public RetryTask(BirthdatesAdapter adapter, String formUrl, String tag) {
        outer = adapter;
        formLinkUrl = formUrl;
        eventType = tag;
    }

    @Override
    public void run() {
        long backoff = PushUtils.computeBackoffDelay(BirthdatesAdapter.getRetryCount(outer).incrementAndGet());
        PushLogger.verbose("PIOMCM rFM waiting " + backoff + "...");

        BirthdatesAdapter.getMainHandler(outer).postDelayed(new FetchTask(this), backoff);
    }
}
