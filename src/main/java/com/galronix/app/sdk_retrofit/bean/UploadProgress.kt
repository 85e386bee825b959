/*
 * Holds an upload's bytes written so far and its total content length.
 */
package com.galronix.app.sdk_retrofit.bean

class UploadProgress(var bytesWritten: Long, var contentLength: Long)
