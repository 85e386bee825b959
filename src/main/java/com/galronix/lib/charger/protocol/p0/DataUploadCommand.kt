/*
 * Names the data upload instructions, where 1 starts, 2 stops and 3 asks for a resend.
 */
package com.galronix.lib.charger.protocol.p0

object DataUploadCommand {
    /**
     * 1=启动
     */
    const val start = 0x01

    /**
     * 2=停止
     */
    const val abort = 0x02

    /**
     * 3=重新发送
     */
    const val resend = 0x03


}
