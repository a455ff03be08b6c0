package com.evdenor.manager;

import core.HttpResponse;

/**
 * Receives the result of a form link request.
 *
 */
interface ModulesValidator {

    /**
     * In both callbacks, data carries an extra string chosen by the sender.
     */
    void onSuccess(HttpResponse response, String data);

    void onFailure(HttpResponse response, String data);
}
