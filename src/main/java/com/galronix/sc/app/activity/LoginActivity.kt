/*
 * Checks the typed account and password and, if they pass, signs the user in. invoke runs
 * isLegalAccount before requestLogin. requestLogin hides the keyboard, shows the dialog built in
 * initView, RSA-encodes the password and calls the login service in a lifecycle coroutine. On
 * success it stores the ids and tokens in UserToken, opens the main screen and finishes this page.
 * Any exception instead dismisses the dialog and toasts the error.
 */
package com.galronix.sc.app.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import com.galronix.app.gs.general.encryption.RSA
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_retrofit.service.LoginService
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.log.Logger
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.sc.app.util.UniqueID
import com.gyf.immersionbar.ImmersionBar
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The activity is its own click handler: initListener registers it on the login button, and invoke
 * dispatches by view id.
 */
class LoginActivity : BaseActivity(), (View) -> Unit {

    /**
     * Built once in initView and reused for every attempt; it is dismissed on success, on failure
     * and in onDestroy.
     */
    private var tipDialog: TipDialog? = null

    override fun initView() {
        tipDialog = TipDialog.Builder(this)
            .setTipWord(R.string.in_the_login)
            .create()
    }

    override fun initListener() {
        btnLogin.setOnClickListener(this)

    }

    override fun invoke(view: View) {
        when (view.id) {
            R.id.btnLogin -> {
                if (!isLegalAccount(etAccount.text.toString())) {
                    return
                }
                requestLogin(etAccount.text.toString(), etPassword.text.toString())
            }
        }
    }


    /**
     * 验证登录信息是否合法
     */
    fun isLegalAccount(userName: String): Boolean {
        // The checks stop at the first failure, so only one toast appears. The password is checked
        // last, after the account.
        if (userName.isEmpty()) {
            ToastUtil.showShort(R.string.hint_input_account)
            return false
        }
        if (userName.indexOf("@") != -1) {
            //验证邮箱是否合法
            if (!Pattern.compile("^(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$")
                    .matcher(userName).matches()) {
                ToastUtil.showShort(R.string.account_email_illegal)
                return false
            }
        } else {
            //验证用户名和手机号是否合法
            var m = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9_\\.-]+$").matcher(userName).matches()
            if (!m) {
                m = Pattern.compile("^1(3|4|5|6|7|8|9)\\d{9}$").matcher(userName).matches()
            }
            if (!m) {
                ToastUtil.showShort(R.string.account_illegal)
                return false
            }
        }
        if (etPassword.text.toString().isEmpty()) {
            ToastUtil.showShort(R.string.hint_input_password)
            return false
        }
        return true
    }

    /**
     * 请求登录接口
     */
    private fun requestLogin(userName: String, password: String) {
        hideKeyBoard()
        tipDialog?.show()
        // Runs on the main thread, and await suspends without blocking, so UI calls can be made
        // directly. The job ends with the lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val rsaPwd = RSA.RSAEncodeStr(password)
                val apiResult = RetrofitManager.getLoginService(LoginService::class.java)
                        .login(userName, rsaPwd, UniqueID.get(this@LoginActivity), "")
                        .await()
                // A throw from checkCode, or from !! meeting a null result or access token, lands
                // in the catch below.
                apiResult.checkCode()
                val loginResult = apiResult.result!!
                UserToken.userId = loginResult.userId
                UserToken.userName = userName
                UserToken.login(loginResult.accessToken!!, loginResult.refreshToken)
                Logger.e("username:$userName")
                tipDialog?.dismiss()
                ToastUtil.showShort(R.string.login_success)
                // The main screen starts first, and finish then drops the login page from the back
                // stack.
                MainActivity.launch(this@LoginActivity)
                finish()

            } catch (e: Exception) {
                tipDialog?.dismiss()
                ToastUtil.showShort(RequestException.getMessage(e))
                e.printStackTrace()
            }
        }
    }


    /**
     * 隐藏键盘
     */
    private fun hideKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etPassword.windowToken, 0)

    }



    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun immersionBarConfig(): (ImmersionBar) -> Unit = {
        // White status bar with dark text
        it.statusBarColor(R.color.white)
        it.statusBarDarkFont(true)
        it.fitsSystemWindows(true)
    }

    override fun initData() {

    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that is still showing if the page is destroyed during a request.
        tipDialog?.dismiss()
    }

    companion object {
        fun launch(context: Activity) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}

// The views of activity_login that this page uses
private val LoginActivity.btnLogin: android.view.View get() = findViewById(R.id.btnLogin)
/**
 * Each access calls findViewById anew, so these work only once the layout is set.
 */
private val LoginActivity.etAccount: android.widget.EditText get() = findViewById(R.id.etAccount)
private val LoginActivity.etPassword: android.widget.EditText get() = findViewById(R.id.etPassword)
