package com.brivozo.erp.app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val PUSH_CHANNEL = "com.brivozo.erp.app/PushMessageNotifyClick"
const val BACK_CHANNEL = "android/back/desktop"

/**
 * The host's part under Robolectric, for AppLauncher and the tests: Android's home screen, its
 * list of running tasks and the push SDK's tap, and the Dart side of each engine's channels.
 */
class Host {
    val context: Context = RuntimeEnvironment.getApplication()

    /** What the Dart side received, one "channel method arguments" line a call. */
    val dartReceived = mutableListOf<String>()

    /** The OpenClickActivity of the last tap. */
    lateinit var click: OpenClickActivity

    fun openMain(intent: Intent = Intent(context, MainActivity::class.java)): MainActivity {
        setTasks(task(MainActivity::class.java, MainActivity::class.java))
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        main.flutterEngine.dartExecutor.binaryMessenger.setDartReceiver { channel, call ->
            val line = "$channel ${call.method} ${call.arguments}"
            println("Dart received: $line")
            dartReceived += line
        }
        return main
    }

    /**
     * Taps a notification: OpenClickActivity on top of [main]'s task, or in a task of its own
     * when [main] is null. Starts MainActivity if asked, lets 100 ms pass, and returns the
     * MainActivity open then.
     */
    fun tap(payload: String?, inExtra: Boolean, main: MainActivity?): MainActivity? {
        setTasks(task(if (main != null) MainActivity::class.java else OpenClickActivity::class.java,
                OpenClickActivity::class.java))
        val intent = Intent(context, OpenClickActivity::class.java)
        if (!payload.isNullOrEmpty()) {
            if (inExtra) intent.putExtra("JMessageExtra", payload) else intent.data = Uri.parse(payload)
        }
        click = Robolectric.buildActivity(OpenClickActivity::class.java, intent).setup().get()
        println("OpenClickActivity finishing: ${click.isFinishing}")
        val started = shadowOf(click).nextStartedActivity?.let { openMain(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return started ?: main
    }

    /** The Dart side calls [method] on [channel] of [main]'s engine; returns the answer it got. */
    fun callFromDart(main: MainActivity, channel: String, method: String): String {
        var answer = "no answer"
        main.flutterEngine.dartExecutor.binaryMessenger.callFromDart(channel, MethodCall(method, null),
                object : MethodChannel.Result {
                    override fun success(result: Any?) { answer = "success $result" }
                    override fun notImplemented() { answer = "not implemented" }
                })
        println("Dart called $channel $method, answer: $answer")
        return answer
    }

    fun task(base: Class<*>, top: Class<*>) = ActivityManager.RunningTaskInfo().apply {
        baseActivity = ComponentName(context, base)
        topActivity = ComponentName(context, top)
    }

    fun setTasks(vararg tasks: ActivityManager.RunningTaskInfo) {
        shadowOf(context.getSystemService(ActivityManager::class.java)).setTasks(tasks.toList())
    }
}
