package com.brivozo.erp.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

/**
 * Both checks use getRunningTasks, which on current Android returns only the caller's own tasks.
 */
object AppProcessChecker {
    /**
     * 判断app是否存活
     *
     * @param context     上下文
     * @param packageName 应用的包名
     *
     * 0=已退出
     * 1=前台运行
     * 2=后台运行
     */
    fun checkPackageState(context: Context, packageName: String): Int {

        //获取ActivityManager
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取最多20个正在运行的任务
        val recentTasks = activityManager.getRunningTasks(20)

        // 第一个 TaskInfo 是前台应用，有可能是本应用的其他页面，也有可能是其他应用
        if (recentTasks.firstOrNull()?.topActivity?.packageName.equals(packageName)) {
            // 位于前台
            return 1
        } else {
            // Index 0 is checked again here. A null topActivity never equals packageName.
            for (info in recentTasks) {
                if (info.topActivity?.packageName.equals(packageName)) {
                    // 位于后台
                    return 2
                }
            }
        }

        // 进程中找不到该进程
        return 0
    }

    /**
     * 是否存在指定Activity的实例
     * @param context Context
     * @param c Class<*>
     */
    fun isActivityInStack(context: Context, c: Class<*>): Boolean {
        // Compared with each task's baseActivity, so only a task whose root is c counts, not one
        // where c sits higher.
        val explicitComponent = Intent(context, c).resolveActivity(context.packageManager)
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans at most 10 tasks, fewer than the 20 in checkPackageState.
        val allRunningTasks: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(10)

        for (runningTaskInfo in allRunningTasks) {
            // The !! throws if a task reports no base activity.
            if (runningTaskInfo.baseActivity!!.equals(explicitComponent)) {
                return true
            }
        }

        return false
    }
}
