/*
 * Callback contract for receiving a completed HTTP exchange as an HttpResponse.
 */
package com.evdenor.manager;

import core.HttpResponse;

interface ResponseCallback{
    public void onResponse(HttpResponse response);
}
