/*
 * Keeps one PushNotifyClickPlugin reference, or null, shared by MainActivity and
 * OpenClickActivity.
 */
package com.brivozo.erp.app

object EngineHolder {
    private var engine: PushNotifyClickPlugin? = null

    fun getEngine(): PushNotifyClickPlugin? {
        return engine
    }

    fun setEngine(plugin: PushNotifyClickPlugin?) {
        engine = plugin
    }
}
