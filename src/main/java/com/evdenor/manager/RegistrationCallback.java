/*
 * Receives the server response of a finished request, split into success and failure.
 */
package com.evdenor.manager;

import core.HttpResponse;

interface RegistrationCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);
}
