/*
 * Runs a battery-channel firmware update from the screen. It shows a progress dialog the user
 * cannot cancel, downloads the firmware through the OOS service and writes it to a local file on
 * the IO dispatcher. It then hands that file to the selected charger channel, which reports
 * progress back through onProgress. The dialog is stored in updateDialog so those callbacks can
 * find its bar and message views. Each outcome reaches the result listener exactly once, and the
 * dialog is dismissed in finally whatever happened.
 */
package com.galronix.sc.app.activity.viewmodule

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_util.log.Logger
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.exception.ChargerProtocolException
import com.galronix.lib.charger.exception.FirmwareFileCRCException
import com.galronix.lib.charger.exception.FirmwareFileHeadErrorException
import com.galronix.lib.charger.extensions.FirmwareUpdateProgressListener
import com.galronix.lib.charger.extensions.firmwareUpdate
import com.galronix.sc.app.FileUtils
import com.galronix.sc.app.api.FirmwareService
import com.galronix.sc.app.bean.FirmwareInfo
import com.galronix.sc.app.listener.OnFirmwareUpdateResultListener
import com.galronix.sc.app.write
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegates CoroutineScope to the scope passed in, so launch runs in the caller's scope.
 * Implementing FirmwareUpdateProgressListener lets the instance itself be passed to
 * channel.firmwareUpdate as the progress sink.
 */
class BatteryFirmwareUpdateViewModule(val context: Context, coroutineScope: CoroutineScope) :
        CoroutineScope by coroutineScope, FirmwareUpdateProgressListener {

    /**
     * Only showProgressDialog sets this, and it is never cleared after dismissal, so onProgress
     * does nothing only before the first dialog is shown.
     */
    private var updateDialog: Dialog? = null

    fun showProgressDialog(): Dialog {
        val dialog = QMUIDialog.CustomDialogBuilder(context)
                .setLayout(R.layout.dialog_firmwareupdate)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .show()


        val tvTitle: TextView? = dialog.findViewById(R.id.tvTitle)
        val progressBar: QMUIProgressBar? = dialog.findViewById(R.id.progressBar)

        tvTitle?.apply {

            setText(R.string.firmware_update)

        }

        progressBar?.apply {
            // Integer division truncates, so value 45 of maxValue 100 shows "45%", and 999 of 1000
            // shows "99%".
            setQMUIProgressBarTextGenerator { progressBar, value, maxValue ->
                "${(value * 100 / maxValue)}%"
            }
        }
        updateDialog = dialog
        return dialog
    }

    /**
     * progress is treated as a fraction that is scaled by 100 and truncated, so 0.456 sets the bar
     * to 45. The views are looked up on each call rather than cached.
     */
    override fun onProgress(message: String, progress: Float) {
        Logger.e("message:$message progress:$progress")
        updateDialog?.apply {
            val progressBar: QMUIProgressBar? = findViewById(R.id.progressBar)
            val tvMessage: TextView? = findViewById(R.id.tvMessage)
            progressBar?.setProgress((progress * 100).toInt(), true)
            tvMessage?.setText(message)
        }
    }

    fun firmwareUpdate(firmwareInfo: FirmwareInfo, channelIndex: Int, updateResultListener: OnFirmwareUpdateResultListener) {
        launch {
            // The dialog is created before the try so that finally always has a dialog to dismiss,
            // even when the download fails at once.
            val dialog = showProgressDialog()
            try {
                val body = RetrofitManager.getOOSService(FirmwareService::class.java).firmwareDownload(firmwareInfo.fileUrl).await()
                val firmwareFile = FileUtils.firmwareFileFromUrl(firmwareInfo.fileUrl)
                // Any file left at that path is deleted and an empty one is created, so bytes from
                // an earlier download never mix with the new one.
                if (firmwareFile.exists()) {
                    firmwareFile.delete()
                }
                firmwareFile.createNewFile()

                // The download is written to disk on the IO dispatcher, and withContext waits for
                // it so the charger only reads a fully written file; a write error reaches the
                // catch blocks below.
                withContext(Dispatchers.IO) {
                    body.byteStream().use { inputStream ->
                        firmwareFile.outputStream().channel.use { writeChannel ->
                            writeChannel.write(inputStream, body.contentLength())
                        }
                    }
                }
                // Failures while looking up the device or channel fall through to the generic
                // catch and report firmware_update_error.
                val channel = ChargerDeviceManager.currentDevice.get().getBatteryChannel(channelIndex)
                //目前只支持对一个通道升级
                channel.firmwareUpdate(firmwareFile, this@BatteryFirmwareUpdateViewModule)
                Logger.e("chargerDevice firmware update complete")
                // Reached only if firmwareUpdate returns without throwing, so success always means
                // the charger finished the whole transfer.
                updateResultListener.onSuccess()
            } catch (e: TimeoutCancellationException) {
                val errorMessage = context.getString(R.string.firmware_update_timeout)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)

            } catch (e: TimeoutException) {
                val errorMessage = context.getString(R.string.firmware_update_timeout)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } catch (e: FirmwareFileHeadErrorException) {
                val errorMessage = context.getString(R.string.firmware_file_head_error)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } catch (e: FirmwareFileCRCException) {
                val errorMessage = context.getString(R.string.firmware_crc_error)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } catch (e: ChargerProtocolException.FirmwareResponseException) {
                val errorMessage = context.getString(R.string.firmware_update_error)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } catch (e: Exception) {
                val errorMessage = context.getString(R.string.firmware_update_error)
                updateResultListener.onFailed(errorMessage)
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } finally {
                Logger.e("finally dismiss upload dialog")
                // The dismiss call is wrapped so that an error there cannot escape the coroutine
                // after the listener has already been told the result.
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("finally dismiss upload dialog error", e)
                }
            }
        }
    }

}
