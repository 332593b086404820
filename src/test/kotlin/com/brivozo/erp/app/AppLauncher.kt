package com.brivozo.erp.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app under Robolectric as a person uses it; not a test (README: the start command).
 * -Dpayload=JSON taps a notification (-Dpayload= taps one without payload), -Dextra=true puts it in
 * the JMessageExtra extra, -Dwarm=true opens MainActivity first; -Dcall=METHOD has the Dart side
 * call METHOD on -Dchannel (default com.brivozo.erp.app/PushMessageNotifyClick).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val host = Host()
        val payload: String? = System.getProperty("payload")
        var main = if (payload == null || System.getProperty("warm") == "true") host.openMain() else null
        if (payload != null) {
            main = host.tap(payload, System.getProperty("extra") == "true", main)
        }
        val method = System.getProperty("call")
        if (method != null && main != null) {
            host.callFromDart(main, System.getProperty("channel", PUSH_CHANNEL), method)
            println("Task moved to back: ${shadowOf(main).isTaskMovedToBack}")
        }
        if (host.dartReceived.isEmpty()) println("Dart received nothing")
    }
}
