/*
 * Callback that receives upload progress as a byte count against the total length.
 */
package com.galronix.app.sdk_retrofit.listeners;

public interface UploadListener {
  void onRequestProgress(long bytesWritten, long contentLength);
}
