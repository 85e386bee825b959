/*
 * Full-window log upload screen that sets up its window and then hands itself to a LogUploadModel.
 * It is also a coroutine scope on the main dispatcher through MainScope.
 */
package com.galronix.sc.app.ui.log

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.galronix.app.sc.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class LogUploadActivity : FragmentActivity(), CoroutineScope by MainScope() {

    private var uploadedFileSize: Long = 0

    private var mModel: LogUploadModel? = null

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, LogUploadActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.setPadding(0, 0, 0, 0)
        // Color 0 gives a fully transparent background, and the next call stretches the window to
        // match its parent in both directions.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_upload_log)
        mModel = LogUploadModel(this)
    }

}
