/*
 * Checks the push-token path from start to finish: a messaging service built through Robolectric
 * receives a new token, and the test waits until the backend's devices object holds that token. It
 * then compares the device's stored language with the selected one and checks that the helper kept
 * the token.
 */
package com.jalvalor.android.notifications

import testsupport.StartedAppTest

import app.core.LocaleManager
import app.core.NotificationsHelper
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A new push token handed to the app's messaging service reaches the subscription service, which keeps the
 * device's token and language; the app keeps the token for its later requests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class TokenSubscriptionTest : StartedAppTest() {
    @Test
    fun newTokenReachesTheSubscriptionService() {
        val helper = NotificationsHelper.getInstance()
        // The helper is a single shared instance, so its previous token is saved here and written
        // back at the end for the other tests.
        val prior = helper.gcmToken
        Robolectric.buildService(AegeanMessagingService::class.java).create().get().onNewToken("token-29")
        // The cast is nullable because the devices object may not exist until the first
        // registration arrives.
        waitFor("the backend keeps the device") { (backend.data()["devices"] as JsonObject?)?.has("token-29") == true }
        val device = (backend.data()["devices"] as JsonObject).getAsJsonObject("token-29")
        assertEquals(LocaleManager.requireInstance().getSelectedLanguage().code, device["language"].asString)
        assertEquals("token-29", helper.gcmToken)
        helper.gcmToken = prior
    }
}
