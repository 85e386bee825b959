/*
 * Mutable firmware record with zero or empty defaults, used as the payload of FirmwareService's
 * latest-firmware request.
 */
package com.galronix.sc.app.bean

class FirmwareInfo {
    var createAt: Long = 0
    var createDate: Long = 0
    var description: String = ""
    var fileSize: Double = 0.0
    var fileUrl: String = ""
    var id: Int = 0
    var productType: Int = 0
    var status: String = ""
    var updateAt: Long = 0
    var version: String = ""
}
