/*
 * Builds the data lists for the battery management screens: a fixed list of nine chart entries and
 * a list of per-cell voltage rows for one ChargerChannel. Each row pairs a label with a value. The
 * label is the battery_core string resource formatted with the cell number, and the value is that
 * cell's voltage followed by "mV". The object keeps no state, and every property read or call
 * builds new lists from the data it is given.
 */
package com.galronix.sc.app

import com.galronix.app.sc.R
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.lib.charger.ChargerChannel
import com.galronix.sc.app.bean.BatteriesManagementChartInfo
import com.galronix.sc.app.ui.terminal.bean.KeyValue as BatteriesManagementDataInfo

/**
 * Holds no fields, so a caller that changes a returned list does not affect later results.
 */
object StaticDataSource {
    // 获取电池管理图表 list
    val batteriesManagementChartList: ArrayList<BatteriesManagementChartInfo>
        get() {
            // This getter runs on every access, so two reads give two separate lists of nine
            // separate default-constructed entries; their contents depend only on
            // BatteriesManagementChartInfo's defaults.
            val info1 = BatteriesManagementChartInfo()
            val info2 = BatteriesManagementChartInfo()
            val info3 = BatteriesManagementChartInfo()
            val info4 = BatteriesManagementChartInfo()
            val info5 = BatteriesManagementChartInfo()
            val info6 = BatteriesManagementChartInfo()
            val info7 = BatteriesManagementChartInfo()
            val info8 = BatteriesManagementChartInfo()
            val info9 = BatteriesManagementChartInfo()
            val list = ArrayList<BatteriesManagementChartInfo>()
            list.add(info1)
            list.add(info2)
            list.add(info3)
            list.add(info4)
            list.add(info5)
            list.add(info6)
            list.add(info7)
            list.add(info8)
            list.add(info9)
            return list
        }

    // 获取电池管理数据 list
    fun getBatteriesManagementDataList(smartBattery: ChargerChannel): ArrayList<BatteriesManagementDataInfo> {
        // Strings are looked up from the application's resources each time this is called rather
        // than cached.
        val application = AppConfig.application
        // String.format passes the cell number as the single Int argument to the battery_core
        // template; the same pattern repeats for each cell below with its own index.
        val core1Txt = String.format(application.getString(R.string.battery_core), 1)
        // The voltage is put into the text unchanged, with no scaling or rounding; for example, a
        // reading of 3700 becomes "3700mV".
        val core1VoltageTxt = "${smartBattery.cell1Voltage}mV"

        val core2Txt = String.format(application.getString(R.string.battery_core), 2)
        val core2VoltageTxt = "${smartBattery.cell2Voltage}mV"

        val core3Txt = String.format(application.getString(R.string.battery_core), 3)
        val core3VoltageTxt = "${smartBattery.cell3Voltage}mV"

        val core4Txt = String.format(application.getString(R.string.battery_core), 4)
        val core4VoltageTxt = "${smartBattery.cell4Voltage}mV"

        val core5Txt = String.format(application.getString(R.string.battery_core), 5)
        val core5VoltageTxt = "${smartBattery.cell5Voltage}mV"

        val core6Txt = String.format(application.getString(R.string.battery_core), 6)
        val core6VoltageTxt = "${smartBattery.cell6Voltage}mV"

        val core7Txt = String.format(application.getString(R.string.battery_core), 7)
        val core7VoltageTxt = "${smartBattery.cell7Voltage}mV"

        val core8Txt = String.format(application.getString(R.string.battery_core), 8)
        val core8VoltageTxt = "${smartBattery.cell8Voltage}mV"

        val core9Txt = String.format(application.getString(R.string.battery_core), 9)
        val core9VoltageTxt = "${smartBattery.cell9Voltage}mV"

        val core10Txt = String.format(application.getString(R.string.battery_core), 10)
        val core10VoltageTxt = "${smartBattery.cell10Voltage}mV"

        val core11Txt = String.format(application.getString(R.string.battery_core), 11)
        val core11VoltageTxt = "${smartBattery.cell11Voltage}mV"

        val core12Txt = String.format(application.getString(R.string.battery_core), 12)
        val core12VoltageTxt = "${smartBattery.cell12Voltage}mV"

        val core13Txt = String.format(application.getString(R.string.battery_core), 13)
        val core13VoltageTxt = "${smartBattery.cell13Voltage}mV"

        // The order of the adds sets the display order, from cell 1 at index 0 to cell 13 at index
        // 12. At this point the list always holds exactly 13 rows.
        val list = ArrayList<BatteriesManagementDataInfo>()
        list.add(BatteriesManagementDataInfo(core1Txt, core1VoltageTxt))
        list.add(BatteriesManagementDataInfo(core2Txt, core2VoltageTxt))
        list.add(BatteriesManagementDataInfo(core3Txt, core3VoltageTxt))
        list.add(BatteriesManagementDataInfo(core4Txt, core4VoltageTxt))
        list.add(BatteriesManagementDataInfo(core5Txt, core5VoltageTxt))
        list.add(BatteriesManagementDataInfo(core6Txt, core6VoltageTxt))
        list.add(BatteriesManagementDataInfo(core7Txt, core7VoltageTxt))
        list.add(BatteriesManagementDataInfo(core8Txt, core8VoltageTxt))
        list.add(BatteriesManagementDataInfo(core9Txt, core9VoltageTxt))
        list.add(BatteriesManagementDataInfo(core10Txt, core10VoltageTxt))
        list.add(BatteriesManagementDataInfo(core11Txt, core11VoltageTxt))
        list.add(BatteriesManagementDataInfo(core12Txt, core12VoltageTxt))
        list.add(BatteriesManagementDataInfo(core13Txt, core13VoltageTxt))
        // 第 14 节电芯仅在 getAh() 为 29 时显示
        if (smartBattery.ah == 29) {
            // This row is built the same way as the others and added last, at index 13, so the
            // list has 14 rows. For any other ah value, such as 28 or 30, it stops at 13 rows.
            val core14Txt = String.format(application.getString(R.string.battery_core), 14)
            val core14VoltageTxt = "${smartBattery.cell14Voltage}mV"
            list.add(BatteriesManagementDataInfo(core14Txt, core14VoltageTxt))
        }
        // The caller gets a new list filled with label and value text only, so later changes to
        // smartBattery are not shown until this is called again.
        return list
    }
}
