/*
 * Mutable pair of a fault description and its time text, both empty by default.
 */
package com.galronix.sc.app.ui.terminal.bean

class FaultInfo(
        var faultDes: String = "",
        var time: String = ""
)
