/*
 * Mutable label/value pair; as a data class, it compares by both strings.
 */
package com.galronix.sc.app.ui.terminal.bean

data class KeyValue(
        var key: String,
        var value: String
)
