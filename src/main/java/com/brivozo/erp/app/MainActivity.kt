/*
 * Hosts the Flutter UI and forwards a tapped push notification to Dart. configureFlutterEngine
 * attaches this activity's PushNotifyClickPlugin plus a channel that sends the app to the
 * background. onCreate then publishes the plugin through EngineHolder and parses the launch
 * intent, whose JSON payload is filtered by rom_type and sent as a string map. onDestroy clears
 * EngineHolder again.
 */
package com.brivozo.erp.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONException
import org.json.JSONObject

class MainActivity: FlutterActivity() {

    private val LOG_TAG = "OpenClickActivity"
    private val KEY_MSGID = "msg_id"
    private val EXTRAS_ROM_TYPE = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    private val ANDROID_BACK_DESKTOP_CHANNEL ="android/back/desktop"
    /**
     * One instance per activity; the same object is added to the engine and stored in
     * EngineHolder, which is how OpenClickActivity reaches this engine's channel.
     */
    private val pushPlugin = PushNotifyClickPlugin()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        registerPushPlugin(flutterEngine)
        //通过call.method获得Flutter层面调用的方法名，backDesktop时将应用退到后台
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, ANDROID_BACK_DESKTOP_CHANNEL)
                .setMethodCallHandler { call, result ->
                    when (call.method) {
                        "backDesktop" -> {
                            // The reply is sent before the task moves, so Dart's call completes;
                            // with false, moveTaskToBack only takes effect when this activity is
                            // the root of its task.
                            result.success(true)
                            moveTaskToBack(false)
                        }

                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EngineHolder.setEngine(pushPlugin)
        handleIntent(getIntent())
    }

    override fun onDestroy() {
        super.onDestroy()
        EngineHolder.setEngine(null)
    }

    private fun registerPushPlugin(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(pushPlugin)
    }

    private fun handleIntent(data: Intent) {
        // The data URI string wins; the JMessageExtra extra is read only when there is no URI or
        // its string is empty.
        var payload = if (data.getData() != null) data.data.toString() else null
        if (TextUtils.isEmpty(payload) && data.extras != null) {
            payload = data.extras?.getString("JMessageExtra")
        }
        if (TextUtils.isEmpty(payload)) {
            return
        }

        try {
            val jsonObject = JSONObject(payload)
            val msgId: String = jsonObject.optString(KEY_MSGID)
            val rom_type = jsonObject.optInt(EXTRAS_ROM_TYPE)
            // A missing rom_type reads as 0 and is rejected, as is 3; only 1, 2, 4 and 5 get past
            // this check.
            if (!isSupportedVendor(rom_type)) {
                return
            }

            val title: String = jsonObject.optString(KEY_TITLE)
            val content: String = jsonObject.optString(KEY_CONTENT)
            val extras: String = jsonObject.optString(KEY_EXTRAS)

            // Runs 100 ms later on the thread that called onCreate, after onCreate has returned;
            // missing title, content or extras keys are sent as empty strings.
            Handler().postDelayed({
                val map = HashMap<String, String>()
                map["msgId"] = msgId
                map["whichPushSDK"] = getPushSdkName(rom_type)
                map["title"] = title
                map["content"] = content
                map["extras"] = extras
                Log.w(LOG_TAG, "MainActivity notifyclick")
                pushPlugin.sendNotifyClick(map)
            }, 100)
        } catch (e: JSONException) {
            // Invalid JSON is only logged and nothing is sent.
            Log.w(LOG_TAG, "parse notification error")
        }
    }

    // 根据rom_type返回推送通道名称
    private fun getPushSdkName(romType: Int): String {
        // Only reached with 1, 2, 4 or 5 from handleIntent, so whichPushSDK is xiaomi, huawei,
        // oppo or vivo.
        return when (romType) {
            1 -> "xiaomi"
            2 -> "huawei"
            3 -> "meizu"
            4 -> "oppo"
            5 -> "vivo"
            6 -> "asus"
            8 -> "fcm"
            else -> "jpush"
        }
    }

    // Only Xiaomi, Huawei, OPPO and vivo are handled
    private fun isSupportedVendor(romType: Int): Boolean {
        when (romType) {
            1 -> return true
            2 -> return true
            4 -> return true
            5 -> return true
            else -> {return false}
        }
    }

}
