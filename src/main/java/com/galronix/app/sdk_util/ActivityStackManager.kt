/*
 * Tracks live activities in a stack and finishes them one at a time, by class, from the bottom up
 * to a given class, or all at once. The top element counts as the current activity, and
 * currentActivity also prunes finishing ones from the top. A second group of helpers walks a view
 * tree depth-first, clearing listeners and drawable callbacks, destroying WebViews and emptying
 * ViewGroups so that a torn-down screen drops its references.
 */
package com.galronix.app.sdk_util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import java.util.Stack

object ActivityStackManager {

    private const val TAG = "ActivityStackManager"

    /**
     * Index 0 is the oldest activity and lastElement is the newest. Entries leave only through
     * removeActivity, the finish methods, or the pruning in currentActivity, so each added
     * activity must be removed by one of these or it stays referenced.
     */
    private var mActivityStack: Stack<Activity> = Stack()


    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    /**
     * 移除Activity
     */
    fun removeActivity(activity: Activity) {
        mActivityStack.remove(activity)
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        // Throws NoSuchElementException when the stack is empty, because lastElement does not
        // return null.
        finishActivity(mActivityStack.lastElement())
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        activity?.let {
            mActivityStack.remove(activity)
            it.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，避免在遍历时修改堆栈
        mActivityStack.toList().forEach {
            // The class check is exact, so an instance of a subclass of cls is not finished.
            if (it.javaClass == cls) {
                finishActivity(it)
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        mActivityStack.forEach {
            it?.finish()
        }
        mActivityStack.clear()
    }


    /**
     * 从栈底开始结束Activity，遇到与指定Activity同类的Activity时停止
     */
    fun finishAllActivityExcept(activity: Activity) {
        // E.g. with the stack [A, B, C, B] and a B argument, A is removed and finished, then the
        // loop stops at the first B, leaving B, C, B. If no entry shares the argument's class,
        // every activity is finished.
        if (mActivityStack != null && !mActivityStack.isEmpty()) {
            val iterator = mActivityStack.iterator()

            while (iterator.hasNext()) {
                val act = iterator.next()
                if (act.javaClass == activity.javaClass) {
                    return
                }
                iterator.remove()
                act.finish()
            }
        }
    }

    /**
     * 退出应用程序
     */
    fun exit(context: Context) {
        exit(context, true)
    }

    /**
     * 退出应用程序
     */
    fun exit(context: Context, isClearCache: Boolean) {
        try {
            finishAllActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        if (mActivityStack.empty()) {
            return null
        }
        var activity: Activity? = mActivityStack.lastElement()
        // A finishing activity on top is removed and the method recurses. E.g. with [A, B] where B
        // is finishing, the result is A. If every entry is finishing, the stack ends empty and the
        // result is null.
        if (activity != null && activity.isFinishing) {
            mActivityStack.remove(activity)
            activity = currentActivity()
        }
        return activity
    }

    fun unbindReferences(view: View?) {
        try {
            if (view != null) {
                view.destroyDrawingCache()
                // The root's own listeners and drawables are cleared first, then its descendants.
                // A ViewGroup root also ends with no children.
                unbindViewReferences(view)
                if (view is ViewGroup)
                    unbindViewGroupReferences(view)
            }
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
        }
    }

    private fun unbindViewGroupReferences(viewGroup: ViewGroup) {
        val nrOfChildren = viewGroup.childCount
        var i = 0
        // Depth-first: each child's subtree is cleared before removeAllViews detaches this group's
        // children.
        while (i < nrOfChildren) {
            val view = viewGroup.getChildAt(i)
            unbindViewReferences(view)
            if (view is ViewGroup)
                unbindViewGroupReferences(view)
            i++
        }
        try {
            viewGroup.removeAllViews()
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
        }

    }

    private fun unbindViewReferences(view: View) {
        try {
            view.setOnClickListener(null)
            view.setOnCreateContextMenuListener(null)
            view.onFocusChangeListener = null
            view.setOnKeyListener(null)
            view.setOnLongClickListener(null)
            view.setOnTouchListener(null)
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
        }

        // Clearing the Drawable callback stops the drawable from referring back to this view.
        val viewBackground = view.background
        if (viewBackground != null) {
            viewBackground.callback = null
        }
        if (view is ImageView) {
            val imageDrawable = view.drawable
            if (imageDrawable != null)
                imageDrawable.callback = null
            view.setImageDrawable(null)
        }
        if (view is WebView) {
            view.stopLoading()
            view.clearFormData() // 清除自动完成填充的表单数据
            view.clearDisappearingChildren()
            view.destroyDrawingCache()
            // destroy comes last, after loading is stopped and caches are cleared, and the WebView
            // cannot be used afterwards.
            view.destroy()
        }
        if (view is ListView) {
            try {
                view.removeAllViewsInLayout()
            } catch (e: Throwable) {
            }

            view.destroyDrawingCache()
        }
    }
}
