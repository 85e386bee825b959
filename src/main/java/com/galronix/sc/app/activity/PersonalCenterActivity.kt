/*
 * Shows the signed-in account and the app version, and offers logout, log upload and firmware
 * update. initView fills in the texts and wires up logout, while initListener opens the other two
 * pages. Logout asks the server first. Only on a good reply does it clear UserToken, finish every
 * activity and open the login page. On failure a long toast appears and the local login state is
 * kept.
 */
package com.galronix.sc.app.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.setOnNoDoubleClickListener
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.ActivityStackManager
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.sc.app.ui.log.LogUploadActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonalCenterActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_personal_center

    override fun initView() {
        setToolBar(R.string.title_personal_center)
        tvAccount.text = UserToken.userName.toString()
        // The text is the flavor upper-cased, then the version name and code. For example, flavor
        // "dev", name "1.2.0" and code 12 give "DEV 1.2.0 (12)".
        tvVersion.text = "${AppConfig.buildFlavor.uppercase()} ${AndroidUtil.getVersionName(this)} (${AndroidUtil.getVersionCode(this)})"

        btnLogout.setOnClickListener {
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val result = RetrofitManager.getManagerService(LoginService::class.java).logout().await()
                    result.checkCode()
                    UserToken.logout()
                    UserToken.userId = null
                    // Zero animations on both sides, so the switch to the login page shows no
                    // transition.
                    overridePendingTransition(0, 0)
                    // finishAllActivity runs before the login page is launched, and this
                    // now-finishing activity still serves as the context for starting it.
                    ActivityStackManager.finishAllActivity()
                    LoginActivity.launch(this@PersonalCenterActivity)
                } catch (e: Throwable) {
                    // Catches Throwable, so any failure, including one from checkCode, shows the
                    // message and leaves UserToken as it was.
                    ToastUtil.showLong(RequestException.getMessage(e))
                }
            }
        }
    }

    override fun initListener() {
        llUploadLog.setOnNoDoubleClickListener {
            LogUploadActivity.launch(this@PersonalCenterActivity)
        }
        llVersionUpdate.setOnNoDoubleClickListener {
            FirmwareUpdateActivity.launch(this@PersonalCenterActivity)
        }
    }

    override fun initData() {

    }

    companion object {
        /**
         * Takes any Context and starts the page with no extras.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, PersonalCenterActivity::class.java))
        }
    }
}

// The views of activity_personal_center that this page uses
private val PersonalCenterActivity.tvAccount: android.widget.TextView get() = findViewById(R.id.tvAccount)
private val PersonalCenterActivity.tvVersion: android.widget.TextView get() = findViewById(R.id.tvVersion)
private val PersonalCenterActivity.btnLogout: android.view.View get() = findViewById(R.id.btnLogout)
private val PersonalCenterActivity.llUploadLog: android.view.View get() = findViewById(R.id.llUploadLog)
private val PersonalCenterActivity.llVersionUpdate: android.view.View get() = findViewById(R.id.llVersionUpdate)
