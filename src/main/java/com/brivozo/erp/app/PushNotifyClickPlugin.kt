/*
 * Opens a method channel between native code and Dart for notification clicks. Native code pushes
 * click data with sendNotifyClick, and a Dart call to notifyclick gets the Android release string
 * back.
 */
package com.brivozo.erp.app

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class PushNotifyClickPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Set only in onAttachedToEngine; calling sendNotifyClick before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.brivozo.erp.app/PushMessageNotifyClick")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "notifyclick") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  fun sendNotifyClick(data: Map<String, String>) {
    // Dart receives a map with the keys msgId, whichPushSDK, title, content and extras, as both
    // activities build it.
    channel.invokeMethod("notifyclick",data)
  }

}
