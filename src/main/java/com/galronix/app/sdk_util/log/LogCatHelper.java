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
  
  private int appid = android.os.Process.myPid();
  
  private String dirPath;
  
  private Thread logThread;
  
  static {
    // Android 10 and later use the external Documents directory; older versions use the external
    // storage root.
    LOG_DIR_PATH = getLogRootPath() + File.separator + "eav" + File.separator + "smartcharger" + File.separator + "logger";
  }
  
  private LogCatHelper(Context paramContext, String paramString1, String paramString2) {
    // A null or empty directory falls back to LOG_DIR_PATH. A null pattern keeps "yyyyMMdd".
    if (TextUtils.isEmpty(paramString1)) {
      this.dirPath = LOG_DIR_PATH;
    } else {
      this.dirPath = paramString1;
    } 
    Logger.Companion.d(this.dirPath);
    if (paramString2 != null)
      this.logFileFormat = new SimpleDateFormat(paramString2); 
    File file = new File(this.dirPath);
    if (!file.exists())
      file.mkdirs(); 
  }
  
  public static String getLogRootPath() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? PathUtils.getExternalDocumentsPath() : PathUtils.getExternalStoragePath();
  }
  
  public static LogCatHelper getInstance(Context paramContext, String paramString1, String paramString2) {
    // Only the first call's arguments take effect; later calls return the same instance.
    if (instance == null)
      instance = new LogCatHelper(paramContext, paramString1, paramString2); 
    return instance;
  }
  
  public void start() {
    if (this.logThread == null) {
      this.logThread = new Thread(new LogRunnable(this.appid, this.dirPath, this.logFileFormat)); 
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
    
    public LogRunnable(int param1Int, String param1String, SimpleDateFormat param1SimpleDateFormat) {
      this.dirPath = param1String;
      this.logFileFormat = param1SimpleDateFormat;
      this.mPid = param1Int + "";
      // Lines are filtered by pid in run() by checking whether they contain the pid text.
      this.cmds = new String[] {"logcat", "*:e"};
      try {
        checkToCreateLogFile();
        return;
      } catch (Exception exception) {
        exception.printStackTrace();
        return;
      } 
    }
    
    /**
     * The file name comes from the current time, e.g. "20240131.log". When the date changes, the
     * old stream is closed and a new file is opened in append mode.
     */
    private void checkToCreateLogFile() throws Exception {
      File file2 = new File(this.dirPath);
      if (!file2.exists())
        file2.mkdirs(); 
      File file1 = new File(this.dirPath, this.logFileFormat.format(Long.valueOf(System.currentTimeMillis())) + ".log");
      if (!file1.exists()) {
        IOUtils.Companion.close(this.fos);
        file1.createNewFile();
        this.fos = new FileOutputStream(file1, true);
        return;
      } 
      if (this.fos == null)
        this.fos = new FileOutputStream(file1, true); 
    }
    
    // Restarts the logcat capture each time its output ends or fails
    public void run() {
      // This loop never ends. Each pass reopens the log file, starts logcat, and copies lines
      // until its output ends.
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
              String str = this.mReader.readLine();
              if (str == null)
                break; 
              if (str.length() == 0)
                continue; 
              try {
                // Called on every line so the file rolls over at midnight while logcat is still
                // running.
                checkToCreateLogFile();
              } catch (Exception exception) {
                exception.printStackTrace();
              } 
              if (this.fos != null && str.contains(this.mPid))
                this.fos.write((str + "\r\n").getBytes()); 
            } 
          } catch (Exception exception) {
            exception.printStackTrace();
          } 
        } finally {
          // The process and streams are released before the next restart. Nulling fos makes
          // checkToCreateLogFile reopen the file.
          Log.e("LogCat", "stop trance log process");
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
