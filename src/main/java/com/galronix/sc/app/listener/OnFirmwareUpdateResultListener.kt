/*
 * Callback reporting a firmware update's outcome, with a message supplied only on failure.
 */
package com.galronix.sc.app.listener

interface OnFirmwareUpdateResultListener {

    /**固件更新成功*/
    fun onSuccess()

    /**固件更新失败*/
    fun onFailed(msg:String)

}
