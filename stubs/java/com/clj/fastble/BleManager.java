// Stand-in for the BLE library's manager (package com.clj.fastble): not the real library. It has only
// the members the app calls and talks to the simulated devices of com.clj.fastble.sim instead of radios.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.sim.SimDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    /** A scan reports every simulated device at once and ends after this time, or on cancelScan. */
    private static final long SCAN_MILLIS = 2000;

    /** One link to a simulated device. */
    private static class Connection {
        final BleDevice bleDevice;
        final SimDevice device;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;
        int mtu = 23;

        Connection(BleDevice bleDevice, SimDevice device, BleGattCallback gattCallback) {
            this.bleDevice = bleDevice;
            this.device = device;
            this.gattCallback = gattCallback;
        }
    }

    private Handler main;
    private Map<String, SimDevice> devices;
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean enabled;
    private int splitWriteNum = 20;
    private BleScanCallback scanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Starts afresh: Bluetooth off, no links, the device file read again. */
    public void init(Application app) {
        for (Connection c : connections.values()) c.device.stop();
        connections.clear();
        scanCallback = null;
        enabled = false;
        main = new Handler(Looper.getMainLooper());
        devices = SimDevice.load();
    }

    public void enableBluetooth() {
        enabled = true;
    }

    public boolean isBlueEnable() {
        return enabled;
    }

    // The settings below are accepted and ignored, except the split size that write uses.
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        return this;
    }

    public BleManager setOperateTimeout(long millis) {
        return this;
    }

    /** A scan that cannot start (Bluetooth off, or a scan running) reports only onScanStarted(false), as the library does. */
    public void scan(BleScanCallback callback) {
        if (!enabled || scanCallback != null) {
            main().post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResults = new ArrayList<>();
        for (SimDevice d : devices().values()) scanResults.add(new BleDevice(d.name, d.mac));
        List<BleDevice> found = new ArrayList<>(scanResults);
        main().post(() -> {
            callback.onScanStarted(true);
            for (BleDevice d : found) callback.onScanning(d);
        });
        main().postDelayed(scanTimeout, SCAN_MILLIS);
    }

    /** Ends the running scan, which then reports onScanFinished with what it found. */
    public void cancelScan() {
        BleScanCallback callback = scanCallback;
        if (callback == null) return;
        scanCallback = null;
        main().removeCallbacks(scanTimeout);
        List<BleDevice> found = scanResults;
        main().post(() -> callback.onScanFinished(found));
    }

    /** Fails when Bluetooth is off or the device is not in the file or is off. */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        SimDevice device = devices().get(bleDevice.getName());
        main().post(() -> {
            callback.onStartConnect();
            if (!enabled || device == null || !device.on) {
                callback.onConnectFail(bleDevice, new BleException("device not reachable: " + bleDevice.getName()));
                return;
            }
            Connection old = connections.get(bleDevice.getName());
            if (old != null) old.device.stop();
            Connection c = new Connection(bleDevice, device, callback);
            connections.put(bleDevice.getName(), c);
            device.start(frame -> deliver(c, frame));
            callback.onConnectSuccess(bleDevice, null, 0);
        });
        return null;
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        Connection c = connections.get(bleDevice.getName());
        main().post(() -> {
            if (c == null) {
                callback.onSetMTUFailure(new BleException("not connected"));
                return;
            }
            c.mtu = mtu;
            callback.onMtuChanged(mtu);
        });
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection c = connections.get(bleDevice.getName());
        main().post(() -> {
            if (c == null) {
                callback.onNotifyFailure(new BleException("not connected"));
                return;
            }
            c.notifyCallback = callback;
            callback.onNotifySuccess();
        });
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Connection c = connections.get(bleDevice.getName());
        if (c == null) return false;
        c.notifyCallback = null;
        return true;
    }

    public void removeNotifyCallback(BleDevice bleDevice, String notifyUuid) {
        stopNotify(bleDevice, null, notifyUuid);
    }

    /** Hands the data to the device in packets of the split size, reporting each one. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, boolean split,
                      BleWriteCallback callback) {
        Connection c = connections.get(bleDevice.getName());
        int size = split ? splitWriteNum : Math.max(1, data.length);
        int total = (data.length + size - 1) / size;
        for (int i = 0; i < total; i++) {
            byte[] part = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            int current = i + 1;
            main().post(() -> {
                if (c == null || connections.get(bleDevice.getName()) != c) {
                    callback.onWriteFailure(new BleException("not connected"));
                    return;
                }
                callback.onWriteSuccess(current, total, part);
                c.device.receive(part);
            });
        }
    }

    public void disconnectAllDevice() {
        for (Connection c : connections.values()) {
            c.device.stop();
            main().post(() -> c.gattCallback.onDisConnected(true, c.bleDevice, null, 0));
        }
        connections.clear();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        return null;
    }

    /** Sends a device frame to the app as notifications of at most mtu - 3 bytes, on the main thread. */
    private void deliver(Connection c, byte[] frame) {
        int size = c.mtu - 3;
        for (int i = 0; i < frame.length; i += size) {
            byte[] part = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + size));
            main().post(() -> {
                if (c.notifyCallback != null && connections.get(c.bleDevice.getName()) == c) {
                    c.notifyCallback.onCharacteristicChanged(part);
                }
            });
        }
    }

    private Handler main() {
        if (main == null) main = new Handler(Looper.getMainLooper());
        return main;
    }

    private Map<String, SimDevice> devices() {
        if (devices == null) devices = SimDevice.load();
        return devices;
    }
}
