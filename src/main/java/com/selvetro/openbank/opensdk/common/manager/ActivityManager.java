/*
 * Keeps a process-wide stack of Activities, pushed by addActivity and removed by removeActivity,
 * so other code can find, finish or relaunch screens without holding its own references. The stack
 * is a static field shared by the lazily created singleton, and its top is the most recently added
 * Activity. The class-based finish methods call finish() on matching entries but leave them on the
 * stack. finishActivity(Activity) and finishAllActivity also remove the entries.
 */
package com.selvetro.openbank.opensdk.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvetro.openbank.opensdk.common.ui.base.BaseActivity;

import java.util.Stack;

public class ActivityManager {
    private static Stack<Activity> sActivityStack = new Stack<>();
    private static ActivityManager sInstance;

    /**
     * 单例模式
     */
    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        // Double-checked creation: the outer check avoids locking once the instance exists, and
        // the inner check stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (ActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加指定的Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (sActivityStack == null) {
            sActivityStack = new Stack<>();
        }
        sActivityStack.add(activity);
    }

    /**
     * 从我们的activity栈中查找一个指定类的activity实例
     *
     * @param c
     * @return 没找到则返回null
     */
    public Activity findActivity(Class<?> c) {
        for (Activity a : sActivityStack) {
            // Matches the exact runtime class only, so a subclass of c does not count; the
            // earliest-added match is returned.
            if (a.getClass().equals(c)) {
                return a;
            }
        }
        return null;
    }

    /**
     * 结束指定类名的Activity（有可能有多个实例）
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : sActivityStack) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        if (sActivityStack == null) {
            return;
        }
        // The size is read once before the loop, and the whole stack is emptied by a single
        // clear() after every entry has been asked to finish.
        for (int i = 0, size = sActivityStack.size(); i < size; i++) {
            if (null != sActivityStack.get(i)) {
                sActivityStack.get(i).finish();
            }
        }
        sActivityStack.clear();
    }

    /**
     * 从堆栈中移除指定的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null && sActivityStack != null) {
            sActivityStack.remove(activity);
        }
    }

    /**
     * 获取栈顶Activity
     */
    public Activity currentActivity() {
        if (sActivityStack == null || sActivityStack.isEmpty()) {
            return null;
        }
        // lastElement is the most recently added entry, which is the top of the stack.
        return sActivityStack.lastElement();
    }

    /**
     * 结束栈顶Activity
     */
    public void finishActivity() {
        // On an empty stack currentActivity returns null, and finishActivity(Activity) then does
        // nothing.
        finishActivity(currentActivity());
    }

    /**
     * 结束指定Activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有父类（不包括Activity）中包含指定类的Activity
     *
     * @param cls
     */
    public void finishCategoryActivity(Class<?> cls) {
        for (Activity a : sActivityStack) {
            Class parent = a.getClass();
            // Walks up from the runtime class through its superclasses and stops at Activity, so
            // an instance of any subclass of cls also matches. The break keeps each Activity from
            // being finished twice.
            while (parent != null && !parent.equals(Activity.class)) {
                if (parent.equals(cls)) {
                    a.finish();
                    break;
                }
                parent = parent.getSuperclass();
            }
        }
    }

    /**
     * 结束某个基类下继承的所有Activity除了过滤掉的类
     *
     * @param cls
     */
    public void finishCategoryOthersActivity(Class<?> cls, Class<?> filterCls) {
        for (Activity a : sActivityStack) {
            Class parent = a.getClass();
            // Same upward walk, but it stops at BaseActivity, and an Activity whose exact class is
            // filterCls is never finished.
            while (parent != null && !parent.equals(BaseActivity.class)) {
                if (parent.equals(cls)) {
                    if (!a.getClass().equals(filterCls)) {
                        a.finish();
                        break;
                    }
                }
                parent = parent.getSuperclass();
            }
        }
    }

    /**
     * 结束除指定类名以外的所有的Activity（有可能有多个实例，将忽略所有的该类名的Activity实例）
     */
    public void finishOthersActivity(Class<?> cls) {
        for (Activity activity : sActivityStack) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 恢复应用程序
     *
     * @param context
     * @return 如果栈内有activity实例则会恢复否则APP将一直不变
     */
    public boolean resumeApp(Context context) {
        boolean success = false;
        Activity latest = this.currentActivity();
        if (latest != null) {
            Intent it = new Intent(context, latest.getClass());
            // CLEAR_TOP together with SINGLE_TOP brings the existing Activity to the front and
            // delivers the intent through onNewIntent instead of creating a new instance.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(it);
            success = true;
        }
        return success;
    }

    /**
     * 退出应用程序
     */
    public void appExit(Context context) {
        finishAllActivity();
        // Ends the process immediately after every stacked Activity has been asked to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
