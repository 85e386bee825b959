/*
 * launch puts the version name, package link and change text into the intent. onCreate shows the
 * name and text, then on the lifecycle scope downloads the package through the OOS firmware
 * service and copies it to the app's Downloads folder on the IO dispatcher while moving the
 * progress bar. It then opens the saved file with the package installer through the app's
 * FileProvider and finishes. Any exception on that path is shown as a short toast, and the screen
 * finishes too.
 */
package com.galronix.sc.app.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.sc.app.api.FirmwareService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Fetches the new app package when no other app opens its link, then hands it to the system
 * installer.
 */
class UpdateActivity : AppCompatActivity() {

    companion object {
        private const val VERSION_NAME = "versionName"
        private const val APK_URL = "apkUrl"
        private const val UPDATE_DETAIL = "updateDetail"

        fun launch(context: Context, versionName: String, apkUrl: String, updateDetail: String) {
            context.startActivity(Intent(context, UpdateActivity::class.java).apply {
                putExtra(VERSION_NAME, versionName)
                putExtra(APK_URL, apkUrl)
                putExtra(UPDATE_DETAIL, updateDetail)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        // A missing name falls back to empty, so the file is then named app-.apk.
        val versionName = intent.getStringExtra(VERSION_NAME) ?: ""
        findViewById<TextView>(R.id.tvTitle).text = versionName
        findViewById<TextView>(R.id.tvContent).text = intent.getStringExtra(UPDATE_DETAIL)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        lifecycleScope.launch {
            try {
                // A missing link fails the !! inside the try, so it ends in the toast and finish
                // like any other error.
                val body = RetrofitManager.getOOSService(FirmwareService::class.java)
                    .firmwareDownload(intent.getStringExtra(APK_URL)!!).await()
                val apk = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-$versionName.apk")
                withContext(Dispatchers.IO) {
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        apk.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Progress is a percent of the reported length: 4096 of 8192 bytes
                                // gives 50. A length of zero or less leaves the bar where it is,
                                // and each update hops to the main thread, where views may be
                                // touched.
                                if (total > 0) withContext(Dispatchers.Main) { progressBar.progress = (done * 100 / total).toInt() }
                            }
                        }
                    }
                }
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(
                        FileProvider.getUriForFile(this@UpdateActivity, "$packageName.fileprovider", apk),
                        "application/vnd.android.package-archive"
                    )
                    // The read grant lets the installer open the content URI, and the new-task
                    // flag starts it as its own task.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                finish()
            } catch (e: Exception) {
                ToastUtil.showShort(RequestException.getMessage(e))
                finish()
            }
        }
    }
}
