/*
 * Receives a notification tap, hands it to MainActivity's Flutter engine, then closes itself. When
 * some running task has MainActivity at its base, it parses the payload here and sends it through
 * the plugin held in EngineHolder. Otherwise it starts MainActivity with the same data and extras
 * so that activity parses them. The parsing and rom_type filter are the same as MainActivity's.
 */
package com.brivozo.erp.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import org.json.JSONException
import org.json.JSONObject

class OpenClickActivity : Activity() {

    private val LOG_TAG = "OpenClickActivity"
    private val KEY_MSGID = "msg_id"
    private val EXTRAS_ROM_TYPE = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        Log.w(LOG_TAG, "Notify Click")
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        val pkgName = "com.brivozo.erp.app"
        // state is only logged; the branch below depends on existsMainActivity alone.
        val state = AppProcessChecker.checkPackageState(getApplicationContext(), pkgName)
        Log.w(LOG_TAG, "App Alive: ${state}")
        // Checks up to 10 running tasks for one whose base activity is MainActivity.
        val existsMainActivity = AppProcessChecker.isActivityInStack(getApplicationContext(), MainActivity::class.java)
        Log.w(LOG_TAG, "App MainActivity Exists: $existsMainActivity")
        if (existsMainActivity) {
            // 应用存活，直接处理 Intent
            handleIntent(getIntent())
        } else {
            // 应用未存活，重新启动 MainActivity
            val intent = Intent(this, MainActivity::class.java)
            // Copying both the data URI and the extras keeps both payload sources available to
            // MainActivity's handleIntent.
            intent.data = getIntent().data
            if (getIntent().extras != null) {
                intent.putExtras(getIntent().extras!!)
            }
            startActivity(intent)
        }
        // Runs on both paths, so this activity never stays open; a send already posted by
        // handleIntent still fires after finish.
        finish()
    }


    private fun handleIntent(data: Intent) {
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
            // A missing rom_type reads as 0 and is rejected; only 1, 2, 4 and 5 continue.
            if (!isSupportedVendor(rom_type)) {
                return
            }

            val title: String = jsonObject.optString(KEY_TITLE)
            val content: String = jsonObject.optString(KEY_CONTENT)
            val extras: String = jsonObject.optString(KEY_EXTRAS)

            Handler().postDelayed({
                val map = HashMap<String, String>()
                map["msgId"] = msgId
                map["whichPushSDK"] = getPushSdkName(rom_type)
                map["title"] = title
                map["content"] = content
                map["extras"] = extras
                Log.w(LOG_TAG, "notifyclick")
                // Read when the delay fires, not earlier; it is null before MainActivity's
                // onCreate or after its onDestroy, and then the click is dropped.
                val engine = EngineHolder.getEngine()
                if (engine != null) {
                    engine.sendNotifyClick(map)
                }
            }, 100)
        } catch (e: JSONException) {
            // Invalid JSON is only logged and nothing is sent.
            Log.w(LOG_TAG, "parse notification error")
        }
    }

    // 根据rom_type返回推送通道名称
    private fun getPushSdkName(romType: Int): String {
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
