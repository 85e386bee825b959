/*
 * A start-up screen that asks for camera, storage and location permissions and then sends the user
 * to the login or main screen. initData starts the chain: requestPermission runs the runtime
 * request, and only when hasAllPermissions confirms all five are held does it store a device id in
 * AppConfig.imei and call checkToMainActivity. A denial shows a toast, and a denial the user has
 * blocked from being asked again opens a dialog that ends this screen. Routing depends on the
 * launch extra, then UserToken.isLogin(), then a stored access token, and falls back to opening
 * login after three seconds.
 */
package com.galronix.sc.app.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.log.Logger
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.sc.app.util.UniqueID
import com.galronix.app.sc.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeActivity : BaseActivity() {

    companion object {
        /**
         * The extra set here is read by checkToMainActivity only after permissions are granted, so
         * this path still goes through the permission request first.
         */
        fun launch(context: Context) {
            val intent = Intent(context, WelcomeActivity::class.java)
            intent.putExtra("value", true)
            context.startActivity(intent)
        }
    }

    override fun initView() {

    }

    override fun initListener() {

    }

    /**
     * Nothing else on this screen triggers navigation, so routing happens only from the permission
     * callbacks started here.
     */
    override fun initData() {
        initPermission()
    }

    private fun checkToMainActivity() {
        // Started through launch(): go straight to the login screen
        if (intent.getBooleanExtra("value", false)) {
            LoginActivity.launch(this)
            finish()
            // Passing 0 for both animations removes the transition, so the welcome screen is
            // replaced without a visible animation.
            overridePendingTransition(0, 0)
            return
        }
        if (!UserToken.isLogin()) {
            delayToLogin()
        } else {
            MainActivity.launch(this)
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_welcome
    }

    private fun initPermission() {
        requestPermission(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    private fun requestPermission(vararg permissions: String) {
        Logger.e("requestPermission:${permissions}")
        // The grant callback checks all five permissions again; if any is still missing, nothing
        // more happens and the screen stays open without routing.
        AndPermission.with(this).runtime().permission(arrayOf(*permissions)).onGranted { list ->
            Logger.e("permission onGranted:\n${list.joinToString("\n")}")
            if (hasAllPermissions()) {
                // Set before routing, so the value is already stored when the next activity
                // starts.
                AppConfig.imei = UniqueID.get(this)
                checkToMainActivity()
            }
        }.onDenied { list ->
            Logger.e("permission onDenied:\n${list.joinToString("\n")}")
            ToastUtil.showShort(R.string.access_failure)
            // Permissions that can still be asked for only produce the toast, and the screen stays
            // open without routing.
            if (AndPermission.hasAlwaysDeniedPermission(this, list)) {
                showSettingDialog(this, list)
            }
        }.start()
    }

    private fun showSettingDialog(context: Context, permissions: List<String>) {
        val list = Permission.transformText(context, permissions)
        val message = context.getString(
            R.string.message_permission_always_failed, TextUtils.join("\n", list)
        )
        // The dialog cannot be cancelled, and both buttons finish this activity, so the user
        // leaves it either way.
        AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_access_failure)
            .setMessage(message).setPositiveButton(R.string.authorization) { _, _ ->
                startActivity(Intent(Settings.ACTION_SETTINGS))
                finish()
            }.setNegativeButton(R.string.cancel) { _, _ ->
                ToastUtil.showLong(R.string.please_check_permission)
                finish()
            }.show()

    }

    /**
     * This must list the same permissions as initPermission; if the two lists differ, routing may
     * never happen or may go ahead without a requested permission.
     */
    private fun hasAllPermissions(): Boolean = AndPermission.hasPermissions(
        this, Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private fun delayToLogin() {
        // A stored token restores the session; otherwise show the login screen after a short delay
        if (UserToken.userId != null && !UserToken.accessToken.isNullOrEmpty()) {
            // The stored refresh token is passed through as it is and may be null.
            UserToken.login(UserToken.accessToken!!, UserToken.refreshToken)
            MainActivity.launch(this)
            finish()
            return
        }
        // lifecycleScope cancels this coroutine if the activity is destroyed during the wait, so
        // login is not launched from a dead screen.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(3000)
            LoginActivity.launch(this@WelcomeActivity)
            finish()
        }
    }

    private fun test() {

    }

}
