/*
 * Uploads log files in two steps per file. First the file goes to the file service as a
 * progress-counting multipart part, then the returned ossKey and size are reported to the OSS
 * service with the imei. uploadFiles runs these steps in list order, suspending on each await, and
 * passes per-file byte progress to its listener with the batch's total size.
 */
package com.galronix.sc.app.ui.log

import com.galronix.app.sdk_retrofit.retrofit.RetrofitManager
import java.io.File
import com.galronix.app.sdk_retrofit.listeners.UploadListener
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object LogFileUploadUtils {

    interface FilesUploadProgressListener {
        fun onFileTransfer(
            file: File, fileSize: Long, transferred: Long, totalProgress: Int, total: Long
        )
    }

    interface FileUploadProgressListener {
        fun onFileTransferProgress(file: File, transferred: Long, fileLen: Long)
    }

    suspend fun uploadFiles(list: List<File>, deviceCode: Int? = null, imei: String, listener: FilesUploadProgressListener) {
        // Total bytes of all files, passed unchanged with each callback. reduce throws on an empty
        // list, so the list must hold at least one file.
        val sum = list.map { it.length() }.reduce { acc, fl -> acc + fl }
        list.forEach {
            uploadFile(imei, it, deviceCode, object : FileUploadProgressListener {
                override fun onFileTransferProgress(
                    file: File,
                    transferred: Long,
                    fileLen: Long
                ) {
                    listener.onFileTransfer(
                        file,
                        fileLen,
                        transferred,
                        (transferred * 100.0f / fileLen).toInt(),
                        sum
                    )
                }
            })
        }
    }

    suspend fun uploadFile(imei: String,file: File, deviceCode: Int? = null, listener: FileUploadProgressListener) {

        val storagePath: MultipartBody.Part =
            MultipartBody.Part.createFormData("storagePath", "gsLog")
        val fileToProgressMultiBodyPart: MultipartBody.Part =
            fileToProgressMultiBodyPart(file, listener)
        val uploadFileResponse = RetrofitManager
            .getFileService(FileService::class.java)
            .uploadFile(fileToProgressMultiBodyPart, storagePath)
            .await()
        // A reply without a result or an ossKey throws here, and then the report call is never
        // made.
        val ossKey = uploadFileResponse.result!!.ossKey!!
        val fileSize = uploadFileResponse.result!!.fileSize
        val fileName = file.name
        RetrofitManager
            .getOOSService(FileService::class.java)
            .reportOSSFile("5", imei, ossKey, fileName,fileSize,deviceCode).await()
    }


    fun fileToProgressMultiBodyPart(
        file: File,
        listener: FileUploadProgressListener
    ): MultipartBody.Part {
        // Wraps the file body so its upload progress, as bytesWritten and contentLength, reaches
        // the listener tagged with this file.
        return MultipartBody.Part.createFormData(
            "fileName", file.name, CountingRequestBody(
                RequestBody.create(MediaType.parse("multipart/form-data"), file),
                object : UploadListener {
                    override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                        listener.onFileTransferProgress(file, bytesWritten, contentLength)
                    }
                })
        )
    }
}
