/*
 * Base activity that sets the subclass layout, locks the screen to portrait and registers itself
 * with ActivityStackManager, then calls initData, initView and initListener in that order. onStart
 * hides the soft keyboard and applies the status bar setup from immersionBarConfig. onDestroy
 * unregisters the activity and cancels its MainScope. The setToolBar overloads all feed one
 * ToolBarOptions-based setup that stores the toolbar in mToolbar.
 */
package com.galronix.app.lib_ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.galronix.app.lib_ui.R
import com.galronix.app.lib_ui.ToolBarOptions
import com.galronix.app.sdk_util.ActivityStackManager
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Coroutines started from this activity run on the main thread and are cancelled in onDestroy.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    var mToolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityStackManager.addActivity(this)
        // initData runs before initView, so setup done in initView is not yet in place inside
        // initData.
        initData()
        initView()
        initListener()

    }


    override fun onStart() {
        super.onStart()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Because this runs in onStart, the status bar setup is applied again each time the
        // activity becomes visible.
        ImmersionBar.with(this).apply(immersionBarConfig()).init()
    }

    /**
     * 状态栏配置，在需要的页面重写此方法
     */
    open fun immersionBarConfig(): ImmersionBar.() -> Unit = {
        statusBarColor(R.color.theme_green)
        statusBarDarkFont(false)
        fitsSystemWindows(true)
    }


    fun setToolBar(titleResId: Int) = setToolBar(ToolBarOptions().apply {
        titleId = titleResId
    })

    fun setToolBar(titleString: String) = setToolBar(ToolBarOptions().apply {
        this.titleString = titleString
    })

    /**
     * A zero id or colour means "not set" and skips that step. If both titleId and titleString are
     * set, the string is applied second and wins. If toolbarId is not found, mToolbar stays null
     * and the calls below do nothing to it.
     */
    fun setToolBar(options: ToolBarOptions) {
        mToolbar = this.findViewById(options.toolbarId)
        if (options.titleId != 0) {
            mToolbar?.setTitle(options.titleId)
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            mToolbar?.title = options.titleString
        }
        if (options.logoId != 0) {
            this.mToolbar?.setLogo(options.logoId)
        }
        if (options.backgroundColor != 0) {
            this.mToolbar?.setBackgroundColor(ContextCompat.getColor(this, options.backgroundColor))
        }
        this.setSupportActionBar(this.mToolbar)
        // The up arrow is enabled even when isNeedNavigate is false; only the back-press click
        // listener depends on that flag.
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (options.isNeedNavigate) {
            if (options.navigateId != 0)
                this.mToolbar?.setNavigationIcon(options.navigateId)
            this.mToolbar?.setNavigationOnClickListener { this.onBackPressed() }
        }
    }


    abstract fun getLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun initListener()

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.removeActivity(this)
        cancel()
    }
}
