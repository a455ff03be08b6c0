package com.evdenor.manager;

import core.ConfigResponse;

/**
 * Receives the final result of a register, unregister or config request.
 */
interface RegistrationCallback {
    void onSuccess2(ConfigResponse response);

    void onFailure(ConfigResponse response);
}
