/*
 * Downloads a firmware file, saves it locally and flashes it to the current charger device, while
 * a non-cancelable dialog shows progress. The class runs its work in the coroutine scope it is
 * given and is also its own progress listener. firmwareUpdate shows the dialog, which stores
 * itself in updateDialog, then passes this object to the device's firmwareUpdate so that
 * onProgress callbacks update that dialog's views. Each failure is turned into a localized message
 * for the result listener by exception type, and the dialog is dismissed in finally on every
 * outcome.
 */
package com.galronix.sc.app.activity.viewmodule

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import com.galronix.app.sdk_util.log.Logger
import com.galronix.lib.charger.ChargerDevice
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
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 固件更新view module
 */
class FirmwareUpdateViewModule(val context: Context, coroutineScope: CoroutineScope)
    : CoroutineScope by coroutineScope, FirmwareUpdateProgressListener
{

    // Holds the dialog shown most recently; it is not reset on dismiss, so onProgress keeps
    // targeting that dialog.
    private var updateDialog: Dialog? = null

    /**
     * 显示进度对话框
     */
    fun showProgressDialog(): Dialog = QMUIDialog.CustomDialogBuilder(context)
            .setLayout(R.layout.dialog_firmwareupdate)
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .show().apply {
                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                val progressBar = findViewById<QMUIProgressBar>(R.id.progressBar)
                tvTitle?.setText(R.string.firmware_update)
                progressBar?.setQMUIProgressBarTextGenerator(object: QMUIProgressBar.QMUIProgressBarTextGenerator {
                    override fun generateText(bar: QMUIProgressBar, current: Int, total: Int): String {
                        // Integer arithmetic truncates: current 37 of total 200 gives 3700 / 200 =
                        // 18, shown as "18%".
                        return ((current * 100 / total).toString() + "%")
                    }
                })
                // Storing the dialog here is what lets onProgress find its progress bar and
                // message views.
                updateDialog = this
            }

    /**
     * 固件更新进度监听器
     */
    override fun onProgress(message: String, progress: Float) {
        Logger.e("message:$message progress:$progress")
        updateDialog?.let {
            // The fraction is scaled to the bar's range and truncated, e.g. 0.456 becomes 45.
            it.findViewById<QMUIProgressBar>(R.id.progressBar)?.setProgress((100 * progress).toInt(), true)
            it.findViewById<TextView>(R.id.tvMessage)?.setText(message)
        }
    }

    /**
     * 固件更新,固件下载并写入设备
     */
    fun firmwareUpdate(firmwareInfo: FirmwareInfo
                       , updateResultListener: OnFirmwareUpdateResultListener){
        // The coroutine runs in the delegated scope, so its dispatcher and cancellation come from
        // the scope passed to the constructor.
        launch {
            // This local shadows the field; finally dismisses this exact instance.
            val updateDialog: Dialog = showProgressDialog()
            try{
                val body = RetrofitManager.getOOSService(FirmwareService::class.java)
                    .firmwareDownload(firmwareInfo.fileUrl).await()
                val firmwareFile: File = FileUtils.firmwareFileFromUrl(firmwareInfo.fileUrl)
                // Any earlier file at this path is removed so the copy starts from an empty file.
                if(firmwareFile.exists()){
                    firmwareFile.delete()
                }
                firmwareFile.createNewFile()
                // Copying runs on the IO dispatcher because the stream copy blocks. withContext
                // makes flashing wait until the file is fully written and both streams are closed,
                // and hands a copy error to the catch blocks below.
                withContext(Dispatchers.IO) {
                    body.byteStream().use {inputStream->
                        FileOutputStream(firmwareFile).channel
                            .use { channel-> channel.write(inputStream, body.contentLength()) }
                    }
                }

                // The device is looked up only after the download has finished, just before
                // flashing.
                val chargerDevice: ChargerDevice = ChargerDeviceManager.currentDevice.get()

                //执行固件更新
                chargerDevice.firmwareUpdate(firmwareFile, this@FirmwareUpdateViewModule)
                // Reached only if the device update returns without throwing; progress arrives
                // meanwhile through onProgress.
                Logger.e("chargerDevice firmware update complete")

                updateResultListener.onSuccess()
            }catch (e: TimeoutCancellationException){
                // Each branch reports to the listener first, then calls checkKickOff, then logs.
                // Both timeout types map to the same timeout message.
                updateResultListener.onFailed(context.getString(R.string.firmware_update_timeout))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            }catch (e: TimeoutException){
                updateResultListener.onFailed(context.getString(R.string.firmware_update_timeout))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            }catch (e: FirmwareFileHeadErrorException){
                // File head and CRC problems get their own messages, while a device response error
                // shares the generic update error.
                updateResultListener.onFailed(context.getString(R.string.firmware_file_head_error))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            }catch (e: FirmwareFileCRCException){
                updateResultListener.onFailed(context.getString(R.string.firmware_crc_error))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            }catch (e: ChargerProtocolException.FirmwareResponseException){
                updateResultListener.onFailed(context.getString(R.string.firmware_update_error))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            }catch (e: Exception){
                // Any other exception, including any other cancellation exception, is reported
                // with the generic update error.
                updateResultListener.onFailed(context.getString(R.string.firmware_update_error))
                RequestException.checkKickOff(e)
                Logger.e("firmware update error", e)
            } finally {
                Logger.e("finally dismiss upload dialog")
                // Dismissal has its own try so that a failure here stays inside finally after the
                // result has already been reported.
                try {
                    updateDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("finally dismiss upload dialog error", e)
                }
            }
        }
    }
}
