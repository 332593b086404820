/*
 * Robolectric tests of the notification-tap path, each run against a fresh Host that plays the
 * task list, the push tap and the Dart side. A tap builds OpenClickActivity with the payload in
 * its data Uri or in the JMessageExtra extra, then opens any MainActivity it started. Whatever the
 * native side sends reaches host.dartReceived as one "channel method arguments" line. callFromDart
 * turns the native handler's reply into a string such as "success ..." or "not implemented".
 */
package com.brivozo.erp.app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        host = Host()
    }

    /**
     * By the expectations below, rom_type 1, 2, 4 and 5 are sent as xiaomi, huawei, oppo and vivo,
     * and 3 is dropped.
     */
    private fun payload(romType: Int, msgId: String = "7") =
            """{"msg_id":"$msgId","rom_type":$romType,"n_title":"T","n_content":"C","n_extras":"{}"}"""

    /**
     * The line the Dart receiver in Host records for one click; the braces are the argument map's
     * toString.
     */
    private fun click(sdk: String, msgId: String = "7") =
            "$PUSH_CHANNEL notifyclick {whichPushSDK=$sdk, msgId=$msgId, extras={}, title=T, content=C}"

    private fun clickLog() = ShadowLog.getLogsForTag("OpenClickActivity").map { it.msg }

    @Test
    fun openingTheAppPublishesThePluginAttachedToItsEngine() {
        host.openMain()
        // The holder must be set once openMain returns, hence the !!. A send through it reaches
        // the receiver Host installed.
        EngineHolder.getEngine()!!.sendNotifyClick(mapOf("msgId" to "1"))
        assertEquals(listOf("$PUSH_CHANNEL notifyclick {msgId=1}"), host.dartReceived)
    }

    @Test
    fun dartNotifyClickIsAnsweredWithTheAndroidRelease() {
        val main = host.openMain()
        // The text after "success" is the Android release of the SDK Robolectric runs, so changing
        // the test SDK changes this expectation.
        assertEquals("success Android 15", host.callFromDart(main, PUSH_CHANNEL, "notifyclick"))
        assertEquals("not implemented", host.callFromDart(main, PUSH_CHANNEL, "other"))
    }

    @Test
    fun backDesktopAnswersTrueAndMovesTheTaskBack() {
        val main = host.openMain()
        assertEquals("success true", host.callFromDart(main, BACK_CHANNEL, "backDesktop"))
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun coldTapStartsMainActivityWhichSendsTheClick() {
        // A null main makes Host list a task based on OpenClickActivity alone. The !! holds only
        // because the tap starts a MainActivity.
        val main = host.tap(payload(1), false, null)!!
        assertTrue(host.click.isFinishing)
        assertEquals(payload(1), main.intent.data.toString())
        assertEquals(listOf(click("xiaomi")), host.dartReceived)
        // Both log lines follow from that task list: the package's task is present, but neither
        // its base nor its top is MainActivity. containsAll allows other log lines.
        assertTrue(clickLog().containsAll(listOf("App Alive: 1", "App MainActivity Exists: false")))
    }

    @Test
    fun warmTapSendsTheClickThroughTheOpenMainActivity() {
        val main = host.openMain()
        // assertSame shows that no new MainActivity was started. The click reached Dart through
        // the open one's engine.
        assertSame(main, host.tap(payload(2), false, main))
        assertTrue(host.click.isFinishing)
        assertEquals(listOf(click("huawei")), host.dartReceived)
        assertTrue(clickLog().containsAll(listOf("App Alive: 1", "App MainActivity Exists: true")))
    }

    @Test
    fun payloadInTheExtraIsHandedOnAndSent() {
        val main = host.tap(payload(4), true, null)!!
        assertEquals(payload(4), main.intent.getStringExtra("JMessageExtra"))
        assertEquals(listOf(click("oppo")), host.dartReceived)
        // A second, warm tap adds its line after the first, so dartReceived keeps both in order.
        host.tap(payload(5), true, main)
        assertEquals(listOf(click("oppo"), click("vivo")), host.dartReceived)
    }

    @Test
    fun unsupportedMissingOrBadPayloadsAreDropped() {
        host.tap("not json", false, null)
        val main = host.openMain()
        // An empty payload makes Host set neither data nor extra, which covers the no-payload
        // case.
        for (dropped in listOf(payload(3), """{"msg_id":"7"}""", "", "[1]")) {
            host.tap(dropped, false, main)
        }
        assertEquals(emptyList<String>(), host.dartReceived)
        // Only two of the five dropped taps log a parse error; the rest are dropped silently.
        assertEquals(2, clickLog().count { it == "parse notification error" })
    }

    @Test
    fun dataUriWinsOverTheExtraAndAnEmptyOneFallsBackToIt() {
        val both = Intent(host.context, MainActivity::class.java)
                .setData(Uri.parse(payload(5, "uri"))).putExtra("JMessageExtra", payload(1, "extra"))
        host.openMain(both)
        val empty = Intent(host.context, MainActivity::class.java)
                .setData(Uri.parse("")).putExtra("JMessageExtra", payload(1, "extra"))
        host.openMain(empty)
        // openMain installs the Dart receiver only after setup() returns and never advances the
        // looper. The clock is moved here so that the clicks, sent later, reach the receivers of
        // both activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // In the first intent the data Uri beats the extra. In the second the empty Uri falls back
        // to the extra.
        assertEquals(listOf(click("vivo", "uri"), click("xiaomi", "extra")), host.dartReceived)
    }

    @Test
    fun closingMainActivityClearsEngineHolderAndDetachesThePlugin() {
        // Built directly, not through Host, so no Dart receiver is set. destroy runs the stub's
        // onDestroy, which detaches every plugin.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.destroy()
        assertNull(EngineHolder.getEngine())
        assertEquals("not implemented", host.callFromDart(controller.get(), PUSH_CHANNEL, "notifyclick"))
    }

    @Test
    fun appProcessCheckerReadsTheRunningTasks() {
        val other = ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName("com.other", "com.other.Main")
            topActivity = baseActivity
        }
        val main = host.task(MainActivity::class.java, MainActivity::class.java)
        val pkg = host.context.packageName
        host.setTasks(main)
        // The state is 1 with the package's task listed alone, 2 with another package's task ahead
        // of it, and 0 with it absent or with no tasks.
        assertEquals(1, AppProcessChecker.checkPackageState(host.context, pkg))
        host.setTasks(other, main)
        assertEquals(2, AppProcessChecker.checkPackageState(host.context, pkg))
        host.setTasks(other)
        assertEquals(0, AppProcessChecker.checkPackageState(host.context, pkg))
        host.setTasks()
        assertEquals(0, AppProcessChecker.checkPackageState(host.context, pkg))
        host.setTasks(host.task(MainActivity::class.java, OpenClickActivity::class.java))
        // Either base or top counts: here MainActivity is only the base, and the result is still
        // true.
        assertTrue(AppProcessChecker.isActivityInStack(host.context, MainActivity::class.java))
        host.setTasks(host.task(OpenClickActivity::class.java, OpenClickActivity::class.java))
        assertFalse(AppProcessChecker.isActivityInStack(host.context, MainActivity::class.java))
    }
}
