// A simulated charger, low-cost charger or generator behind the stand-in BleManager: not real hardware.
// It speaks the app's frame protocol (little-endian) with the values of a device file, by default
// stubs/devices.properties, or the file named by the system property sim.devices.
// It takes firmware uploads (the device's own, and a battery's) and runs the new version after. Two
// system properties make it misbehave for tests: sim.firmware.drop=<chunk>:<payload> loses that
// payload once an upload (<chunk>:summary leaves that chunk's summary acked but unanswered);
// sim.firmware.silent=true makes it stop answering once an upload has begun.
package com.clj.fastble.sim;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.IntStream;

public class SimDevice {
    public static final String FILE_PROPERTY = "sim.devices";
    public static final String DEFAULT_FILE = "stubs/devices.properties";
    private static final String TAG = "SimDevice";
    private static final long REPORT_MILLIS = 1000;

    private static final int[] CONFIG = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] STATUS = {1, 1, 2, 2, 2, 4, 1, 2};
    private static final int[] MODULE = {2, 2, 2, 2, 1, 1};
    private static final int[] INTERFACE = {2, 2, 1, 2, 2, 1};
    private static final int[] BATTERY = new int[26];
    private static final int[] BATTERY14 = new int[22];
    private static final int CHUNK = 1280, PAYLOAD = 128;

    static {
        Arrays.fill(BATTERY, 2);
        BATTERY[0] = 3;
        BATTERY[1] = 3;
        Arrays.fill(BATTERY14, 2);
        BATTERY14[0] = 3;
        BATTERY14[1] = 3;
        BATTERY14[6] = 3;
    }

    /** Where the device's frames go: the stand-in turns them into notifications. */
    public interface Link {
        void send(byte[] frame);
    }

    public final String name;
    public final String mac;
    /** charger, lowcost or generator */
    public final String kind;
    /** Off: seen by a scan, but connecting fails. */
    public boolean on;
    private long chargerId;
    private final int[] config;
    private final int[] status;
    private final int chargerStatus;
    private final int fault;
    private final int[][] modules;
    private final Map<Integer, byte[]> batteryIds = new TreeMap<>();
    private final Map<Integer, int[]> batteries = new TreeMap<>();
    /** Channels whose battery has 14 cells (reported as 0x27). */
    private final Set<Integer> cells14 = new LinkedHashSet<>();
    /** Request types the device neither acks nor answers. */
    private final Set<Integer> ignored = new LinkedHashSet<>();
    /** The channel of the app's last battery status request: the battery a battery upload is for. */
    private int lastChannel = -1;

    /** Firmware upload: the image being filled, its CRC32, where it goes (a channel, -1 this device, -2 none), the chunk. */
    private byte[] image;
    private long imageCrc;
    private int target;
    private int chunk, chunkSize, chunkCrc;
    private final Map<Integer, byte[]> payloads = new TreeMap<>();
    private boolean dropped;

    private Link link;
    private Handler handler;
    private byte[] input = new byte[0];
    private int messageNumber;
    /** Recent requests (chargerId, type, number): a retry is acked again but answered once. */
    private final Set<Long> answered = new LinkedHashSet<>();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, REPORT_MILLIS);
        }
    };

    /** Reads the device file; a missing file gives no devices. */
    public static Map<String, SimDevice> load() {
        String path = System.getProperty(FILE_PROPERTY, DEFAULT_FILE);
        Map<String, SimDevice> devices = new LinkedHashMap<>();
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            Log.w(TAG, "no device file " + path, e);
            return devices;
        }
        for (String name : p.getProperty("devices", "").trim().split("\\s+")) {
            if (!name.isEmpty()) devices.put(name, new SimDevice(name, devices.size() + 1, p));
        }
        return devices;
    }

    private SimDevice(String name, int index, Properties p) {
        this.name = name;
        this.mac = String.format("02:00:00:00:00:%02X", index);
        kind = p.getProperty(name + ".kind", "").trim();
        if (!kind.equals("charger") && !kind.equals("lowcost") && !kind.equals("generator")) {
            throw new IllegalArgumentException(name + ".kind must be charger, lowcost or generator");
        }
        on = Boolean.parseBoolean(p.getProperty(name + ".on", "true").trim());
        chargerId = ((long) number(p, name + ".type") << 24) | (number(p, name + ".serial") & 0xFFFFFF);
        config = numbers(p, name + ".config", CONFIG.length);
        status = kind.equals("generator") ? null : numbers(p, name + ".status", STATUS.length);
        chargerStatus = kind.equals("lowcost") ? number(p, name + ".chargerStatus") : 0;
        fault = kind.equals("generator") ? number(p, name + ".fault") : 0;
        String row = kind.equals("generator") ? ".interface." : ".module.";
        int[] layout = kind.equals("generator") ? INTERFACE : MODULE;
        int count = 0;
        while (p.getProperty(name + row + (count + 1)) != null) count++;
        // The low-cost module status always carries 3 modules.
        modules = new int[kind.equals("lowcost") ? 3 : count][];
        for (int i = 0; i < modules.length; i++) {
            modules[i] = i < count ? numbers(p, name + row + (i + 1), layout.length) : new int[layout.length];
        }
        for (int channel = 0; channel < 4; channel++) {
            String key = name + ".battery." + channel;
            String value = p.getProperty(key);
            if (value == null) {
                key = name + ".battery14." + channel;
                value = p.getProperty(key);
                if (value == null) continue;
                cells14.add(channel);
            }
            String[] t = value.trim().split("\\s+", 2);
            batteryIds.put(channel, Arrays.copyOf(t[0].getBytes(StandardCharsets.US_ASCII), 14));
            int fields = cells14.contains(channel) ? BATTERY14.length : BATTERY.length;
            batteries.put(channel, numbers(key, t.length > 1 ? t[1] : "", fields));
        }
        for (String type : p.getProperty(name + ".ignore", "").trim().split("\\s+")) {
            if (!type.isEmpty()) ignored.add(Long.decode(type).intValue());
        }
    }

    /** Connected: waits for the app's SYNC. */
    public void start(Link link) {
        stop();
        this.link = link;
        handler = new Handler(Looper.getMainLooper());
        input = new byte[0];
        answered.clear();
        image = null;
    }

    /** Disconnected: stops the periodic reports. */
    public void stop() {
        if (handler != null) handler.removeCallbacks(report);
        link = null;
    }

    /** Bytes the app wrote; frames may be split over several writes. */
    public void receive(byte[] data) {
        byte[] b = Arrays.copyOf(input, input.length + data.length);
        System.arraycopy(data, 0, b, input.length, data.length);
        while (true) {
            int start = 0;
            while (start < b.length - 1 && !((b[start] & 0xFF) == 0xAA && (b[start + 1] & 0xFF) == 0xCC)) start++;
            b = Arrays.copyOfRange(b, start, b.length);
            if (b.length < 16) break;
            int len = (int) get(b, 2, 2);
            if (len >= 16 && b.length < len) break;
            boolean valid = len >= 16 && crc16(b, len - 2) == get(b, len - 2, 2);
            if (valid) handle(Arrays.copyOf(b, len));
            b = Arrays.copyOfRange(b, valid ? len : 2, b.length);
        }
        input = b;
    }

    /**
     * One frame from the app: 0x40-0x7F are acked, but for the types the device ignores; SYNC, battery
     * status (13-cell batteries), program device and firmware are answered.
     */
    private void handle(byte[] f) {
        int type = f[12] & 0xFF;
        int number = f[13] & 0xFF;
        if (link == null || ignored.contains(type) || image != null && Boolean.getBoolean("sim.firmware.silent")) return;
        if (type == 0xE0 || type == 0xE1) payload(f);
        if (type < 0x40 || type > 0x7F) return;
        long id = get(f, 4, 4);
        link.send(frame(type + 1, number, id, new byte[]{0}));
        if (!answered.add(id << 16 | type << 8 | number)) return;
        if (answered.size() > 64) answered.remove(answered.iterator().next());
        switch (type) {
            case 0x45: // SYNC
                send(configType(), bytes(config, CONFIG));
                handler.removeCallbacks(report);
                handler.post(report);
                break;
            case 0x49: // battery status request
                int channel = f[14] & 0xFF;
                lastChannel = channel;
                if (batteries.containsKey(channel) && !cells14.contains(channel)) send(0x07, battery(channel));
                break;
            case 0x41: // program device: the new type and serial take effect, then the configuration again
                chargerId = get(f, 14, 4);
                send(configType(), bytes(config, CONFIG));
                break;
            case 0x4B: case 0x60: case 0x72: case 0x62: case 0x74: case 0x64: case 0x76:
                firmware(type, f);
                break;
            default:
                break;
        }
    }

    /**
     * The firmware upload as the app runs it: command start (1, a battery 4), package summary (size and
     * CRC32 of the component), per chunk a summary (size, CRC16), its payloads and a complete, which
     * lists the payloads that did not arrive; command complete (2, 5) checks the whole image, and the
     * device or battery then runs it: the image's first three bytes are its version.
     */
    private void firmware(int type, byte[] f) {
        if (type == 0x4B) {
            int command = f[14] & 0xFF;
            if (command == 1 || command == 4) {
                target = command == 1 ? -1 : batteries.containsKey(lastChannel) ? lastChannel
                        : batteries.isEmpty() ? -2 : batteries.keySet().iterator().next();
                dropped = false;
                send(0x11, response(target == -2 ? 0x02 : 0x01, new int[0]));
            } else if (command == 2 || command == 5) {
                boolean valid = image != null && (crc32(image) & 0xFFFFFFFFL) == imageCrc;
                send(0x11, response(valid ? 0x12 : 0x13, new int[0]));
                if (valid && target == -1) {
                    for (int i = 0; i < 3; i++) config[i] = image[i] & 0xFF;
                    send(configType(), bytes(config, CONFIG));
                } else if (valid) {
                    batteries.get(target)[0] = (int) get(image, 0, 3);
                    sendBattery(target);
                }
            }
            image = null;
        } else if (type == 0x60 || type == 0x72) {
            image = new byte[(int) get(f, 17, 4)];
            imageCrc = get(f, 21, 4);
            send(0x11, response(0x30, new int[0]));
        } else if (type == 0x62 || type == 0x74) {
            chunk = (int) get(f, 14, 2);
            chunkSize = (int) get(f, 16, 2);
            chunkCrc = (int) get(f, 18, 2);
            payloads.clear();
            if (!dropped && (chunk + ":summary").equals(System.getProperty("sim.firmware.drop"))) {
                dropped = true;
                return;
            }
            send(0x11, response(0x30, new int[0]));
        } else {
            int count = (chunkSize + PAYLOAD - 1) / PAYLOAD;
            int[] missing = IntStream.range(0, count).filter(i -> !payloads.containsKey(i)).toArray();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (byte[] b : payloads.values()) write(data, b);
            byte[] b = data.toByteArray();
            boolean valid = image != null && b.length == chunkSize && crc16(b, b.length) == chunkCrc
                    && chunk * CHUNK + b.length <= image.length;
            if (valid) System.arraycopy(b, 0, image, chunk * CHUNK, b.length);
            send(0x11, response(missing.length > 0 ? 0x21 : valid ? 0x22 : 0x23, missing));
        }
    }

    /** One payload of the current chunk; sim.firmware.drop=<chunk>:<payload> loses that one once an upload. */
    private void payload(byte[] f) {
        int c = (int) get(f, 14, 2), index = (int) get(f, 16, 2), size = (int) get(f, 18, 2);
        if (!dropped && (c + ":" + index).equals(System.getProperty("sim.firmware.drop"))) {
            dropped = true;
            return;
        }
        if (c == chunk) payloads.put(index, Arrays.copyOfRange(f, 20, 20 + size));
    }

    /** FirmwareUpdateResponse: version (unused), chunk index, response code, the missing payloads. */
    private byte[] response(int code, int[] missing) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, 0, 3);
        put(out, chunk, 2);
        out.write(code);
        out.write(missing.length);
        for (int m : missing) put(out, m, 2);
        return out.toByteArray();
    }

    /** Every second: status, batteries, then module status (which clears channels no battery message preceded). */
    private void report() {
        if (link == null) return;
        if (kind.equals("generator")) {
            for (int channel : batteries.keySet()) sendBattery(channel);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            put(out, fault, 4);
            out.write(modules.length);
            for (int i = 0; i < modules.length; i++) {
                out.write(i + 1);
                write(out, bytes(modules[i], INTERFACE));
            }
            send(0x0D, out.toByteArray());
            return;
        }
        send(0x03, bytes(status, STATUS));
        for (int channel : batteries.keySet()) sendBattery(channel);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(kind.equals("lowcost") ? chargerStatus : modules.length);
        for (int[] m : modules) write(out, bytes(m, MODULE));
        send(kind.equals("lowcost") ? 0x25 : 0x05, out.toByteArray());
    }

    private int configType() {
        return kind.equals("generator") ? 0x09 : kind.equals("lowcost") ? 0x21 : 0x01;
    }

    /** A 13-cell battery reports as 0x07, a 14-cell one as 0x27. */
    private void sendBattery(int channel) {
        send(cells14.contains(channel) ? 0x27 : 0x07, battery(channel));
    }

    private byte[] battery(int channel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(channel);
        write(out, batteryIds.get(channel));
        write(out, bytes(batteries.get(channel), cells14.contains(channel) ? BATTERY14 : BATTERY));
        return out.toByteArray();
    }

    private void send(int type, byte[] body) {
        if (link != null) link.send(frame(type, messageNumber++ & 0xFF, chargerId, body));
    }

    /** AA CC, length, chargerId, timestamp, type, number, body, CRC16; all little-endian. */
    private static byte[] frame(int type, int number, long chargerId, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xAA);
        out.write(0xCC);
        put(out, 16 + body.length, 2);
        put(out, chargerId, 4);
        put(out, System.currentTimeMillis() / 1000, 4);
        out.write(type);
        out.write(number);
        write(out, body);
        byte[] f = out.toByteArray();
        put(out, crc16(f, f.length), 2);
        return out.toByteArray();
    }

    private static byte[] bytes(int[] values, int[] sizes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < sizes.length; i++) put(out, values[i], sizes[i]);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    private static void put(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) out.write((int) (value >> (8 * i)));
    }

    private static long get(byte[] b, int offset, int size) {
        long v = 0;
        for (int i = size - 1; i >= 0; i--) v = (v << 8) | (b[offset + i] & 0xFF);
        return v;
    }

    /** CRC-16/XMODEM: poly 0x1021, init 0, as the app computes it. */
    static int crc16(byte[] b, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    /** The app's CRC32: reflected polynomial 0xEDB88320, start 0, no final inversion. */
    static int crc32(byte[] b) {
        int c = 0;
        for (byte value : b) {
            int t = (c ^ value) & 0xFF;
            for (int k = 0; k < 8; k++) t = (t & 1) != 0 ? (t >>> 1) ^ 0xEDB88320 : t >>> 1;
            c = (c >>> 8) ^ t;
        }
        return c;
    }

    private static int number(Properties p, String key) {
        return numbers(p, key, 1)[0];
    }

    private static int[] numbers(Properties p, String key, int count) {
        String value = p.getProperty(key);
        if (value == null) throw new IllegalArgumentException("missing " + key);
        return numbers(key, value, count);
    }

    /** Space-separated numbers: decimal, 0x hex, or a version a.b.c (a in the low byte). */
    private static int[] numbers(String key, String value, int count) {
        String[] t = value.trim().split("\\s+");
        if (t.length != count) throw new IllegalArgumentException(key + " needs " + count + " numbers");
        int[] n = new int[count];
        for (int i = 0; i < count; i++) {
            if (t[i].contains(".")) {
                String[] v = t[i].split("\\.");
                for (int j = v.length - 1; j >= 0; j--) n[i] = (n[i] << 8) | Integer.parseInt(v[j]);
            } else {
                n[i] = Long.decode(t[i]).intValue();
            }
        }
        return n;
    }
}
