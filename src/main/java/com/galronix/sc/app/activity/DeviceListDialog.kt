/*
 * Lists nearby Bluetooth LE devices whose names start with one of five fixed prefixes, so the user
 * can pick one. initViews sets up the list, the refresh button and the item click listener, then
 * calls checkBleEnableBeforeScan. That method empties the list and either scans at once or asks to
 * switch Bluetooth on and checks again after a delay. startScan collects the scan flow behind a
 * progress dialog, adding matching devices to the adapter, and keeps refresh disabled while it
 * runs.
 */
package com.galronix.sc.app.activity

import android.app.Activity
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.galronix.app.lib_ui.base.BaseDialogFragment
import com.galronix.app.lib_ui.dialog.tip.TipDialog
import com.galronix.app.sc.R
import com.galronix.app.sdk_util.utils.AndroidUtil
import com.galronix.app.sdk_util.utils.ToastUtil
import com.galronix.lib.ble.BLEManager
import com.galronix.sc.app.adapter.BLEDeviceAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class DeviceListDialog : BaseDialogFragment() {

    private val TAG = "DeviceListDialog"

    var mAdapter: BLEDeviceAdapter? = null

    /***********************OnItemClickListener */
    private var mItemListener: AdapterView.OnItemClickListener? = null

    /**
     * Call this before initViews: the listener is copied onto the ListView only there, so a later
     * call does not reach the list.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.mItemListener = listener
    }

    /**
     * Reads the device at a clicked position from the adapter; it throws if called before
     * initViews has created the adapter.
     */
    fun item(position: Int) :BleDevice{
        return mAdapter!!.getItem(position)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_device_list_survey
    }

    override fun initViews() {
        // The cast requires that the dialog be hosted in an Activity.
        mAdapter = BLEDeviceAdapter(mContext as Activity)

        requireView().run {
            findViewById<ListView>(R.id.mLvDevice)?.adapter = mAdapter

            findViewById<ListView>(R.id.mLvDevice)?.onItemClickListener = mItemListener

            findViewById<Button>(R.id.mBtnRefresh)?.setOnClickListener { checkBleEnableBeforeScan() }
        }

        //设置空白处可取消
        if (dialog != null) {
            dialog?.setCanceledOnTouchOutside(true)
        }

        if (dialog?.window != null) {
            dialog?.window?.attributes?.let {
                // The dialog is the screen width less 40dp, e.g. with 40dp at 120px on a
                // 1080px-wide screen it is 960px wide.
                it.width = (AndroidUtil.getDeviceWidth(mContext).toInt() - AndroidUtil.dp2px(40f))
            }
        }

        //检查蓝牙状况再做搜扫描任务
        checkBleEnableBeforeScan()
    }

    fun checkBleEnableBeforeScan(){
        // Each check or refresh starts from an empty list, so devices from an earlier scan do not
        // stay listed.
        mAdapter?.clear()
        mAdapter?.notifyDataSetChanged()

        lifecycleScope.launch(Dispatchers.Main) {
            val bluetoothEnabled = BleManager.getInstance().isBlueEnable
            if (bluetoothEnabled) {
                startScan()
            }
            else if(bluetoothEnabled){
                return@launch
            }
            else {
                // Refresh is disabled while the adapter switches on, so taps cannot send repeated
                // enable requests.
                requireView().findViewById<Button>(R.id.mBtnRefresh)?.let {
                    it.isEnabled = false
                }

                ToastUtil.showShort(R.string.bluetooth_turned_on)

                BleManager.getInstance().enableBluetooth()

                // Gives the adapter 6 seconds to switch on; isVisible stops a scan or toast once
                // the dialog is hidden. Refresh is usable again either way, for another try.
                delay(6000)
                requireView().findViewById<Button>(R.id.mBtnRefresh)?.let {
                    it.isEnabled = true
                }
                if (isVisible) {
                    val blueEnable = BleManager.getInstance().isBlueEnable
                    if (blueEnable) {
                        startScan()
                    }
                    else if (!blueEnable) {
                        ToastUtil.showShort(R.string.please_turned_n_bluetooth)
                    }
                }
            }
        }
    }

    private fun startScan() {
        // Each scan creates its own progress dialog, which is shown when the coroutine starts and
        // dismissed once the scan ends or fails.
        val dialog  = TipDialog.Builder(mContext).create()

        lifecycleScope.launch {

            dialog.show()

            // Refresh stays disabled until collect returns or throws, so one scan cannot start
            // while another is running in this dialog.
            requireView().findViewById<Button>(R.id.mBtnRefresh)?.let {
                it.isEnabled = false
            }


            try {
                // collect suspends until the scan flow completes, handling each device as it is
                // emitted.
                BLEManager.scanBLE().collect { device ->

                    val deviceName = if (device.name != null) device.name.trim() else ""

                    // The name is trimmed before the check, so "  EAVCHG01" passes; a device with
                    // no name is never added.
                    if (null != device.name && (deviceName.startsWith("EAVLCH")
                                ||deviceName.startsWith("EAVCHG") ||deviceName.startsWith("EAVGCHG") || deviceName.startsWith("EAVGHG") ||deviceName.startsWith("EAVHHG")
                                )
                        ) {
                        mAdapter?.addDevice(device)
                    }
                }

            } catch (e: CancellationException) {
                // Rethrown so lifecycle cancellation ends the coroutine instead of being swallowed
                // with other errors; the progress dialog belongs to the activity, so it is closed
                // first.
                dialog.dismiss()
                throw e
            } catch (e: Exception) {
                // Other scan errors are only logged; the steps below still re-enable refresh and
                // close the progress dialog.
                e.printStackTrace()
            }
            requireView().findViewById<Button>(R.id.mBtnRefresh)?.let {
                it.isEnabled = true
            }
            dialog.dismiss()
        }
    }

}
