/*
 * Maps a charger module's numeric status code to a localized label for display.
 */
package com.galronix.sc.app.ui.generator

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.StringUtils
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerModule

class GeneratorViewModel : ViewModel() {

    /**
     * A null module is reported as normal, not unknown.
     */
    fun changeModuleStatus(module: ChargerModule?): String {
        return if (module != null) {
            // Codes 0, 1, 2 and 4 have their own labels. Any other code, such as 3 or 255, shows
            // the unknown label with the code in hex, for example ": 0x3" or ": 0xff".
            when (module.moduleStatus) {
                0 -> StringUtils.getString(R.string.normal)
                1 -> StringUtils.getString(R.string.operation)
                2 -> StringUtils.getString(R.string.malfunction)
                4 -> StringUtils.getString(R.string.module_protectioning)
                else -> StringUtils.getString(R.string.unknow) + ": " + "0x" + module.moduleStatus.toString(
                    16
                )
            }
        } else StringUtils.getString(R.string.normal)
    }
}
