/*
 * Holds the scanned BLE devices as adapter rows. addDevice drops any device whose mac is already
 * listed and refreshes the view only when a row was really added. getView reuses a recycled row
 * when one is passed in.
 */
package com.galronix.sc.app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.clj.fastble.data.BleDevice
import com.galronix.app.sc.R

/**
 * The devices a scan found, one row each with its name and address.
 */
class BLEDeviceAdapter(private val activity: Activity) : BaseAdapter() {

    private val devices = ArrayList<BleDevice>()

    fun addDevice(device: BleDevice) {
        // The first device seen for an address is kept, and later scans of the same mac change
        // nothing.
        if (devices.none { it.mac == device.mac }) {
            devices.add(device)
            notifyDataSetChanged()
        }
    }

    fun clear() = devices.clear()

    override fun getCount(): Int = devices.size

    override fun getItem(position: Int): BleDevice = devices[position]

    /**
     * Ids are positions, so an id moves with its row.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is refilled; a new row is inflated only when none is given.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_ble_device, parent, false)
        view.findViewById<TextView>(R.id.tvName).text = devices[position].name
        view.findViewById<TextView>(R.id.tvMac).text = devices[position].mac
        return view
    }
}
