/*
 * Upload reply body, where fileSize is "0" until set.
 */
package com.galronix.sc.app.ui.log

class UploadFileResponse {
    var showUrl:String? = null
    var ossKey:String? = null

    var fileSize: String = "0"
}
