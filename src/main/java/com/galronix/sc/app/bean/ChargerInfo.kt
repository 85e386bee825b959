/*
 * Serializable charger record whose fields start as fixed literal strings until reassigned.
 */
package com.galronix.sc.app.bean

import java.io.Serializable

/**
 * @Description: 充电器信息
 */
class ChargerInfo : Serializable {

    var serialNumber = "DF56566123"
    var modelNumber = "YD56111212"
    var firmwareVersion = "1.0.0.6"

    var errorInfo = "E10"
    var chargeMode = "快充"


}
