/*
 * Saves this process's error-level logcat output into dated files on external storage. getInstance
 * creates the one shared instance, which picks the directory and file-name date pattern and
 * creates the folder. start then launches a single background thread running LogRunnable. That
 * runnable repeatedly spawns "logcat *:e", keeps non-empty lines that contain the process id text,
 * and appends them to the file named for the current date. It starts a new capture whenever the
 * old one's output ends or fails.
 */
package com.galronix.app.sdk_util.log;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;
import com.galronix.app.sdk_util.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class LogCatHelper {
  public static final String LOGFILE_FORMAT = "yyyyMMdd";
  
  public static final String LOG_DIR_PATH;
  
  private static LogCatHelper instance = null;
  
  private SimpleDateFormat logFileFormat = new SimpleDateFormat("yyyyMMdd");
  
  private int pid = android.os.Process.myPid();
  
  private String dirPath;
  
  private Thread logThread;
  
  static {
    // This is computed once at class load, so the storage root chosen by getLogRootPath stays
    // fixed for the life of the process.
    LOG_DIR_PATH = getLogRootPath() + File.separator + "eav" + File.separator + "smartcharger" + File.separator + "logger";
  }
  
  private LogCatHelper(Context context, String dirPath, String fileNamePattern) {
    if (TextUtils.isEmpty(dirPath)) {
      this.dirPath = LOG_DIR_PATH;
    } else {
      this.dirPath = dirPath;
    } 
    Logger.Companion.d(this.dirPath);
    // A null pattern keeps the default yyyyMMdd, which gives one file per day.
    if (fileNamePattern != null)
      this.logFileFormat = new SimpleDateFormat(fileNamePattern); 
    File file = new File(this.dirPath);
    if (!file.exists())
      file.mkdirs(); 
  }
  
  public static String getLogRootPath() {
    // From Android 10 (Q) on, the external documents folder is used; older versions use the
    // external storage root.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? PathUtils.getExternalDocumentsPath() : PathUtils.getExternalStoragePath();
  }
  
  public static LogCatHelper getInstance(Context context, String dirPath, String fileNamePattern) {
    // Only the first call's arguments take effect; later calls return the existing instance and
    // ignore their own arguments.
    if (instance == null)
      instance = new LogCatHelper(context, dirPath, fileNamePattern); 
    return instance;
  }
  
  public void start() {
    // The null check means repeated calls start at most one capture thread per instance.
    if (this.logThread == null) {
      this.logThread = new Thread(new LogRunnable(this.pid, this.dirPath, this.logFileFormat)); 
      this.logThread.start();
    }
  }
  
  private static class LogRunnable implements Runnable {
    private String[] cmds = null;
    
    private String dirPath;
    
    private FileOutputStream fos = null;
    
    private SimpleDateFormat logFileFormat;
    
    private String mPid;
    
    private Process mProcess;
    
    private BufferedReader mReader = null;
    
    public LogRunnable(int pid, String dirPath, SimpleDateFormat logFileFormat) {
      this.dirPath = dirPath;
      this.logFileFormat = logFileFormat;
      // The pid is kept as text because run() matches it as a substring of each logcat line.
      this.mPid = pid + "";
      // Lines are filtered by pid in run() by checking whether they contain the pid text.
      this.cmds = new String[] {"logcat", "*:e"};
      try {
        // This opens the first log file up front; a failure is only printed, and run() tries again
        // on each pass.
        checkToCreateLogFile();
        return;
      } catch (Exception exception) {
        exception.printStackTrace();
        return;
      } 
    }
    
    private void checkToCreateLogFile() throws Exception {
      File dir = new File(this.dirPath);
      if (!dir.exists())
        dir.mkdirs(); 
      // The name is the current time formatted with the pattern plus ".log", so with the default
      // pattern each new day produces a new file name.
      File logFile = new File(this.dirPath, this.logFileFormat.format(Long.valueOf(System.currentTimeMillis())) + ".log");
      // A missing file means first use or a date rollover, so the previous stream is closed and a
      // new one is opened in append mode.
      if (!logFile.exists()) {
        IOUtils.Companion.close(this.fos);
        logFile.createNewFile();
        this.fos = new FileOutputStream(logFile, true);
        return;
      } 
      // An existing file with no open stream, as after run() nulls fos, is reopened for appending
      // so earlier lines are kept.
      if (this.fos == null)
        this.fos = new FileOutputStream(logFile, true); 
    }
    
    // Restarts the logcat capture each time its output ends or fails
    public void run() {
      // The loop never exits: after each capture ends, the finally block tears it down and the
      // next pass starts a fresh logcat process.
      while (true) {
        try {
          try {
            checkToCreateLogFile();
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
          try {
            Log.e("LogCat", "start trance log process");
            this.mProcess = Runtime.getRuntime().exec(this.cmds);
            this.mReader = new BufferedReader(new InputStreamReader(this.mProcess.getInputStream()), 1024);
            while (true) {
              String line = this.mReader.readLine();
              if (line == null)
                break; 
              if (line.length() == 0)
                continue; 
              try {
                // The check runs before each line, so output moves to the new file as soon as the
                // formatted date changes mid-stream.
                checkToCreateLogFile();
              } catch (Exception exception) {
                exception.printStackTrace();
              } 
              // Lines are written with CRLF endings in the platform default charset; if no file
              // could be opened, fos is null and the line is dropped.
              if (this.fos != null && line.contains(this.mPid))
                this.fos.write((line + "\r\n").getBytes()); 
            } 
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } finally {
          Log.e("LogCat", "stop trance log process");
          // Destroying the process and nulling the reader and stream leaves a blank state, so the
          // next pass reopens everything.
          if (this.mProcess != null) {
            this.mProcess.destroy();
            this.mProcess = null;
          } 
          try {
            IOUtils.Companion.close(this.mReader);
            IOUtils.Companion.close(this.fos);
            this.mReader = null;
            this.fos = null;
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } 
      } 
    }
  }
}
