/*
 * Runs a screen where the user picks a start and end day and uploads the matching log files. The
 * constructor wires the views at once, so the model must be built after the activity's layout is
 * set. On commit, storage permission and network are checked and the date range is validated; then
 * checkToUploadGsLog finds log files dated in the range, packs them into zips of about 50 MB each
 * and uploads them. The result is awaited on the main thread, reported by toast, and the activity
 * finishes in every case.
 */
package com.galronix.sc.app.ui.log

import android.content.Intent
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ZipUtils
import com.galronix.app.lib_ui.setOnNoDoubleClickListener
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.app.sdk_retrofit.exception.RequestException
import com.galronix.app.sdk_retrofit.token.UserToken
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.app.sdk_util.config.LogConfig
import com.galronix.app.sdk_util.log.FileComparator
import com.galronix.app.sdk_util.utils.DbUtil
import com.galronix.app.sdk_util.utils.ToastUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogUploadModel(private val mActivity: LogUploadActivity) {
    private var mStartTime: LinearLayout? = null
    private var mEndTime: LinearLayout? = null
    private var mBtnCommit:Button? = null
    private var mTvStart:TextView? = null
    private var mTvEnd:TextView? = null

    internal val maxFileLength = 1024*1024*50 //文件大小不能超过50m
    /**
     * Used on the folder listing: keeps regular files whose suffix is "log" and whose name without
     * the suffix parses with LogConfig.logFileFormat.
     */
    internal val gsLogFileFilter: (File) -> Boolean = { isLogFile(it)} //过滤出日志文件

    init {
        initView()
    }

    private fun initView(){
        mActivity.findViewById<TextView>(R.id.tvTitle).setText(R.string.select_log_time)
        mActivity.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            mActivity.finish()
        }
        mStartTime = mActivity.findViewById<LinearLayout>(R.id.llStartTime)
        mEndTime = mActivity.findViewById<LinearLayout>(R.id.llEndTime)
        mBtnCommit = mActivity.findViewById<Button>(R.id.btnCommit)
        mTvStart = mActivity.findViewById<TextView>(R.id.tvStartTime)
        mTvEnd = mActivity.findViewById<TextView>(R.id.tvEndTime)

        mStartTime?.setOnClickListener {
            selectTime(true)
        }

        // Both bounds start at today as yyyy-MM-dd; the commit handler strips the dashes to get
        // yyyyMMdd strings.
        mTvStart?.setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))
        mTvEnd?.setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))

        mEndTime?.setOnClickListener {
            selectTime(false)
        }

        mBtnCommit?.setOnNoDoubleClickListener {
            // SDK_INT above 29 is API 30 or later, where all-files access is granted in a settings
            // screen; the handler opens that screen and returns, so the user must tap commit again
            // after granting.
            if (Build.VERSION.SDK_INT > 29){
                if(!Environment.isExternalStorageManager()){
                    ToastUtil.showShort(R.string.request_storage_permission)
                    ActivityUtils.startActivity(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"))
                    return@setOnNoDoubleClickListener
                }
            }
            if (NetworkUtils.isConnected()) {
                commitLog(mTvStart?.text.toString().replace("-",""),mTvEnd?.text.toString().replace("-",""))
            }else{
                ToastUtil.showShort(R.string.net_disconnected)
            }
        }

    }

    /**
     * 提交日志
     */
    private fun commitLog(startTime:String,endTime: String){

        // Fixed-width yyyyMMdd strings compare correctly as numbers, since year, month and day run
        // from most to least significant. Start later than end is rejected; equal bounds select
        // one day.
        if (startTime.toLong() - endTime.toLong() > 0){
            ToastUtil.showShort(mActivity.getString(R.string.log_commit_error_1))
            return
        }

        // Only the start is checked against today; an end day in the future passes.
        if (startTime.toLong() > SimpleDateFormat("yyyyMMdd").format(Date()).toLong()){
            ToastUtil.showShort(mActivity.getString(R.string.log_commit_error_2))
            return
        }

        val tipDialog: TipDialog
        = TipDialog.Builder(mActivity).setTipWord(R.string.log_updating).create(false)
        tipDialog.show()
        // Runs on Main so the toasts, dialog dismissal and finish happen on the UI thread, while
        // await suspends without blocking it.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                //上传日志操作
                val result = checkToUploadGsLog(startTime = startTime, endTime = endTime, object :LogFileUploadUtils.FilesUploadProgressListener{
                    override fun onFileTransfer(file: File, fileSize: Long, transferred: Long, totalProgress: Int, total: Long){

                    }
                }).await()
                if(result){
                    ToastUtil.showShort(R.string.log_upload_success)
                }else{
                    ToastUtil.showShort(R.string.log_upload_failed)
                }
            } catch (ex: Exception) {
                // A NullPointerException gives the plain failure text; other exceptions get the
                // text from RequestException.getMessage appended.
                if(ex is NullPointerException){
                    ToastUtil.showShort(R.string.log_upload_failed)
                }else{
                    ToastUtil.showShort(mActivity.getString(R.string.log_upload_failed) + ":" + RequestException.getMessage(ex))
                }
            }finally {
                // Dismissal has its own try so that a failure there is logged and finish still
                // runs; the outer catch keeps the finally block from throwing.
                try {
                    try {
                        tipDialog.dismiss()
                    }catch (ex:Exception){
                        Log.e("GsLogUploadModel", "dismiss gs log update exception:" +  ex.message)
                    }
                    mActivity.finish()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }


    }


    /**
     * 选择日期
     */
    private fun selectTime(isStartTime:Boolean){
        val pd = TimePickerBuilder(mActivity,
            OnTimeSelectListener { date, v ->
              val dateString =  SimpleDateFormat("yyyy-MM-dd").format(date.time)
               if (isStartTime){
                   mTvStart?.setText(dateString)
               }else{
                   mTvEnd?.setText(dateString)
               }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .build()
        pd.setDate(Calendar.getInstance())
        pd.show()
    }

    /**
     * Returns a Deferred for the caller to await. If the token or user id is missing, it returns
     * an already-completed false and touches no files.
     */
    fun checkToUploadGsLog(startTime: String,endTime:String, listener: LogFileUploadUtils.FilesUploadProgressListener):Deferred<Boolean> {
        val accessToken = UserToken.accessToken
        val userId = UserToken.userId
        if (userId == null || accessToken == null) {
            Log.e("LogFile", "checkToUploadGsLog accessToken is null")
            return CompletableDeferred<Boolean>(false)
        }

        return GlobalScope.async {

            val file = File(LogConfig.SMART_CHARGER_LOG_TMP_PATH);
            // Empties the temp folder before new zips are created in it, so archives from earlier
            // runs do not pile up.
            LogConfig.deleteFileOrDirectory(file);  //清除文件夹残留文件
            val logFolder = File(LogConfig.SMART_CHARGER_LOG_PATH);
            Log.e("路径test",  "file:" + file + " , logFolder" + logFolder)
            val fileList = logFolder.listFiles()
            val logFiles = fileList.filter(gsLogFileFilter)
            // Of the log files, keeps only those dated within the range, counting both ends.
            val filterList = logFiles.filter {
                filterFile(it,startTime,endTime)
            }
            //计算文件总大小，如果超过50M，分包压缩上传
            if (filterList.isNotEmpty()) {
                val zipFiles: MutableList<File> = ArrayList()
                var zipFileSize: Long = 0
                val currentFiles: MutableList<File> = ArrayList()
                // Groups files by their uncompressed size against the 50 MB limit. Example with
                // 30, 30 and 60 MB files: the first goes in (30); 30+30 exceeds the limit, so
                // [first] is zipped and the second starts a batch (30); 30+60 exceeds it, so
                // [second] is zipped; the third alone is 60, so it is zipped at once. The result
                // is three zips.
                for (f in filterList) {
                    if (zipFileSize + f.length() > maxFileLength) {
                        if (currentFiles.isNotEmpty()) {
                            val tempZipFile: File = createGsLogZip(currentFiles)
                            ZipUtils.zipFiles(currentFiles, tempZipFile)
                            zipFiles.add(tempZipFile)
                            currentFiles.clear()
                            zipFileSize = 0
                        }
                    }
                    currentFiles.add(f)
                    zipFileSize += f.length()

                    // A batch can pass the limit here only when one file alone is larger than 50
                    // MB, because a batch that would overflow is flushed above first. Such a file
                    // gets its own zip.
                    if (zipFileSize > maxFileLength) {
                        val tempZipFile: File = createGsLogZip(currentFiles)
                        ZipUtils.zipFiles(currentFiles, tempZipFile)
                        zipFiles.add(tempZipFile)
                        currentFiles.clear()
                        zipFileSize = 0
                    }
                }
                // Zips the last batch, which stayed under the limit.
                if (currentFiles.isNotEmpty()) {
                    val tempZipFile: File = createGsLogZip(currentFiles)
                    ZipUtils.zipFiles(currentFiles, tempZipFile)
                    zipFiles.add(tempZipFile)
                }
                if (zipFiles.isNotEmpty()) {
                    // The upload runs on IO and is awaited, so true means the zips were sent; a
                    // failed upload gives false, as does a range with no log files.
                    return@async withContext(Dispatchers.IO){
                        try {
                            LogFileUploadUtils.uploadFiles(
                                zipFiles,
                                null,
                                AppConfig.imei,
                                listener
                            )
                            true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    }
                }
            }
            // Reached when no log file falls in the range, so there is nothing to upload.
            return@async false
        }
    }

    /**
     * 校验文件时间是否在要求时间段内
     */
    internal fun filterFile(file:File,startTime: String,endTime: String):Boolean{
        // The file name and both yyyyMMdd bounds are parsed with the same LogConfig.logFileFormat.
        // DateFormat.parse(String) reads from the start of the text and ignores trailing text such
        // as ".log". An unparseable name throws to the caller.
        val fileTime = LogConfig.logFileFormat.parse(file.name).time
        val startTimeMillis = LogConfig.logFileFormat.parse(startTime).time
        val endTimeMillis = LogConfig.logFileFormat.parse(endTime).time
        return startTimeMillis <= fileTime && endTimeMillis >= fileTime
    }


    /**
     * 判断文件是否是日志文件
     */
    private fun isLogFile(file: File): Boolean{
        // The result is true only for a regular file with a "log" suffix whose base name parses as
        // a date. A parse failure throws ParseException, which is logged and gives false.
        if (file.isFile) {
            try {
                val fileSuffix: String? = getFileSuffix(file)
                if (fileSuffix != null) {
                    val namePart: String = getFileWithoutSuffix(file)
                    LogConfig.logFileFormat.parse(namePart)
                    return "log" == fileSuffix
                }
            } catch (e: Exception) {
                if (e.message != null) {
                    Log.e("LogFile", e.message!!)
                }
                return false
            }
        }
        return false
    }
    /**
     * 创建日志文件压缩文件
     *
     * @param files 日志文件列表
     */
    fun createGsLogZip(files: List<File>): File {
        // Sorts the caller's list in place with FileComparator, so the first and last entries give
        // the range in the zip name. The caller then zips that same sorted list.
        Collections.sort(files, FileComparator())
        val tempPath = File(LogConfig.SMART_CHARGER_LOG_TMP_PATH)
        val userName: String = DbUtil.getUserName()
        if (!tempPath.exists()) {
            tempPath.mkdirs()
        }
        val zipFileName: String
        // The name is sm_, FirstLetterUtil of the user name, then the base name of the first file,
        // followed by a dash and the last file's base name when there are several files, then the
        // current HHmmss and _log.zip.
        zipFileName = if (files.size == 1) {
            "sm_" + FirstLetterUtil.getFirstLetter(userName) + "_" +
                    getFileNameNoEx(files[0].name) + "_" + SimpleDateFormat("HHmmss").format(
                Date()
            ) + "_log.zip"
        } else {
            "sm_" + FirstLetterUtil.getFirstLetter(userName) + "_" +
                    getFileNameNoEx(files[0].name) + "-" +
                    getFileNameNoEx(files[files.size - 1].name) + "_" +
                    SimpleDateFormat("HHmmss").format(Date()) + "_log.zip"
        }
        val zipFile = File(tempPath, zipFileName)
        // Creates an empty file; ZipUtils.zipFiles later writes the archive into it. createNewFile
        // returns false and leaves the file alone if the name already exists.
        zipFile.createNewFile()
        return zipFile
    }

    /**
     * 获取不带拓展名的文件名
     *
     * @param filename 文件名
     */
    fun getFileNameNoEx(filename: String?): String? {
        if (filename != null && filename.isNotEmpty()) {
            // Keeps the text before the first dot, so "a.b.log" gives "a", while
            // getFileWithoutSuffix cuts at the last dot and gives "a.b". A null or empty name is
            // returned unchanged.
            return filename.split(".")[0]
        }
        return filename
    }

    /**
     * 返回文件后缀名,如果不存在返回null
     *
     * @param file file
     * @return String
     */
    fun getFileSuffix(file: File): String? {
        if (file.isFile) {
            val fileName = file.name
            val i = fileName.lastIndexOf(".")
            // The check i > 0 means a name starting with its only dot, like ".log", has no suffix
            // and gives null; a trailing dot, as in "x.", gives an empty suffix.
            if (i > 0) {
                return fileName.substring(i + 1)
            }
        }
        return null
    }

    /**
     * Uses the same last-dot rule as getFileSuffix; a directory or a name with no suffix returns
     * the full name.
     */
    fun getFileWithoutSuffix(file: File): String {
        if (file.isFile) {
            val fileName = file.name
            val i = fileName.lastIndexOf(".")
            if (i > 0) {
                return fileName.substring(0, i)
            }
        }
        return file.name
    }
}
