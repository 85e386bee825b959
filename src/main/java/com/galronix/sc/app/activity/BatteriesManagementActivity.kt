/*
 * Shows the battery data of one charger channel as a two-column grid of key/value items and a bar
 * chart of per-cell voltages. A caller starts it through launch, which stores the channel index
 * under the "value" extra. initView reads that index and starts refreshUI, which follows the
 * current device and then that channel. Each channel emission refills the grid list and rebuilds
 * the chart. A separate coroutine waits for the charger service to close, then returns to
 * MainActivity and finishes.
 */
package com.galronix.sc.app.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.galronix.app.lib_ui.base.BaseActivity
import com.galronix.app.sc.R
import com.galronix.lib.charger.ChargerDeviceManager
import com.galronix.lib.charger.ChargerService
import com.galronix.sc.app.MyBarDataSet
import com.galronix.sc.app.StaticDataSource
import com.galronix.sc.app.adapter.BatteriesManagementChartAdapter
import com.galronix.sc.app.adapter.BatteriesManagementDataAdapter
import com.galronix.sc.app.bean.BatteriesManagementChartInfo
import com.galronix.sc.app.ui.terminal.bean.KeyValue as BatteriesManagementDataInfo
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class BatteriesManagementActivity : BaseActivity() {

    /**
     * 图表的数据列表
     */
    private var mChartList = ArrayList<BatteriesManagementChartInfo>()

    /**
     * 列表的数据列表
     */
    private var mDataList = ArrayList<BatteriesManagementDataInfo>()

    /**
     * 图表的数据Adapter
     */
    private var mChartAdapter: BatteriesManagementChartAdapter? = null

    /**
     * 列表的数据Adapter
     */
    private var mDataAdapter: BatteriesManagementDataAdapter? = null

    /**
     * Stays -1 when the intent has no "value" extra; refreshUI passes it unchanged to
     * subscribeChargerChannel.
     */
    var channelIndex = -1

    override fun initView() {
        setToolBar(R.string.title_batteries_management)
        // 创建mDataAdapter， 并绑定到rvData
        mDataAdapter =
            BatteriesManagementDataAdapter(
                this,
                mDataList,
                R.layout.activity_batteries_management_data_item
            )
        findViewById<RecyclerView>(R.id.rvData)?.let {
            it.layoutManager = GridLayoutManager(it.context, 2)
            it.adapter = mDataAdapter
        }
        // Must be read before refreshUI, because the channel subscription captures channelIndex
        // when it starts.
        channelIndex = intent.getIntExtra("value", -1)
        refreshUI()
        // launchWhenStarted suspends this block while the activity is stopped, so the toast and
        // navigation only run while it is started.
        lifecycleScope.launchWhenStarted{
            // 等待连接断开
            ChargerService.closeFuture().await()
            ToastUtils.showLong(R.string.bluetooth_disconnected)
            MainActivity.launchCleanTop(this@BatteriesManagementActivity)
            finish()
        }
    }

    override fun initData() {


    }

    override fun initListener() {

    }

    /**
     * Reconfigures the whole chart on every call. The list must not be empty, because its largest
     * value is read by index 0.
     */
    fun initChart(list : ArrayList<Int>) {
        // 找到BarChartView
        val chart = findViewById<BarChart>(R.id.barChart)
        val legend: Legend = chart.getLegend()
        //图例样式
        legend.isEnabled = false
        //设置缩放和拖动
        chart.isScaleEnabled = true
        //X轴设置
        val xAxis: XAxis = chart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // The x range 0..14 leaves room for at most 14 bars, placed at x = 1 to 14.
        xAxis.axisMaximum = 14f
        xAxis.axisMinimum = 0f
        xAxis.granularity = 1f
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(false)

        // Sorting descending puts the largest voltage first. It is used only for the y-axis
        // maximum.
        val sortedList = list.sortedByDescending { it }
        //左侧Y轴样式
        val leftYAxis: YAxis = chart.getAxisLeft()
        // The y axis tops out at the largest cell value, so the tallest bar fills the chart. For
        // example, [3300, 4100, 3900] gives a maximum of 4100.
        leftYAxis.axisMaximum = sortedList[0].toFloat()
        leftYAxis.axisMinimum = 0f
        leftYAxis.setDrawAxisLine(false) //这里是隐藏Y轴线
        leftYAxis.setDrawGridLines(false)
        leftYAxis.setDrawLabels(false)
        //右侧Y轴样式
        val rightYAxis: YAxis = chart.getAxisRight()
        rightYAxis.isEnabled = false //不显示右侧Y轴
        //创建BarEntry数据对象
        val barData = BarData()
        val entries: MutableList<BarEntry> =
            ArrayList()
        // 设置数据
        for (i in 0 until sortedList.size) {
            // Values come from the unsorted list so bars stay in cell order; sortedList only
            // supplies the size and the maximum.
            entries.add(BarEntry((i + 1).toFloat(), list[i].toFloat()))
        }
        val dataSet = MyBarDataSet(entries, "", 4500f)
        chart.setDrawMarkers(false)
        dataSet.setDrawValues(false)
        chart.setScaleEnabled(false)
        chart.setDoubleTapToZoomEnabled(false)
        dataSet.setColors(Color.parseColor("#00D0B7"), Color.parseColor("#F5A119"))
        val description = Description()
        description.isEnabled = false
        chart.description = description
        barData.addDataSet(dataSet)
        chart.data = barData
        chart.invalidate()
    }

    fun refreshUI() {
        // This empty handler absorbs any exception thrown by the subscriptions. On failure the
        // coroutine ends quietly and the screen stops updating.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
        // 获取设备对象
        lifecycleScope.launch(Dispatchers.Main + coroutineExceptionHandler) {
            // collect suspends, so the nested collect must finish before the outer flow's next
            // device is handled.
            ChargerDeviceManager.subscribeCurrentDevice().collect { device ->
                device.subscribeChargerChannel(channelIndex).collect { channel ->
                    mDataList.clear()
                    // Clearing and refilling keeps the same list instance that mDataAdapter was
                    // built with, so notifyDataSetChanged sees the new items.
                    mDataList.addAll(StaticDataSource.getBatteriesManagementDataList(channel))
                    mDataAdapter?.notifyDataSetChanged()

                    val dataList = arrayListOf(
                        channel.cell1Voltage,
                        channel.cell2Voltage,
                        channel.cell3Voltage,
                        channel.cell4Voltage,
                        channel.cell5Voltage,
                        channel.cell6Voltage,
                        channel.cell7Voltage,
                        channel.cell8Voltage,
                        channel.cell9Voltage,
                        channel.cell10Voltage,
                        channel.cell11Voltage,
                        channel.cell12Voltage,
                        channel.cell13Voltage
                    )
                    // Only when ah equals 29 is a fourteenth cell added, giving 14 bars. Otherwise
                    // the chart shows 13.
                    if (channel.ah == 29) dataList.add(channel.cell14Voltage)

                    initChart(dataList)
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_batteries_management
    }

    companion object {
        /**
         * The "value" key must match the key that initView reads. The context passed in must be
         * able to start an activity.
         */
        fun launch(context: Context, channelIndex: Int) {
            val preIntent = Intent(context, BatteriesManagementActivity::class.java)
            preIntent.putExtra("value", channelIndex)
            context.startActivity(preIntent)
        }
    }
}
