/*
 * Every method looks up the Bluetooth device in DataManager at call time, so setBleDevice must run
 * first, and after clearBle the calls do nothing. sendCommand turns hex text into bytes and writes
 * them. openBleIndicate subscribes to notifications and hands each packet to onReceive, which
 * relies on parseSerialNumber.
 */
package com.melrirex.supper.basecommon.ble;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.melrirex.base.utils.HexUtil;
import com.melrirex.base.utils.SpUtil;
import com.melrirex.supper.basecommon.data.DataManager;

import java.nio.charset.StandardCharsets;

/**
 * 蓝牙数据收发：向设备写指令（十六进制文本），接收设备的通知。
 * 帧格式：7B 命令 长度 数据… 校验（前面所有字节之和的低 8 位）。
 * 收到的每一帧以十六进制文本发到 RECEIVER_DATA（给设备网页）；序列号应答（命令 A6）
 * 另外存入 DataManager、SP "sn"，并发出 GET_SERIAL_NUMBER_FROM_BLE。
 */
public enum BleTransferController {
    INSTANCE;

    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    private static final int FRAME_HEAD = 0x7B;
    private static final int CMD_SERIAL_NUMBER = 0xA6;

    /**
     * 打开通知；没有已连接的设备时不做任何事
     */
    public void openBleIndicate() {
        BleDevice device = DataManager.getInstance().getBleDevice();
        if (device == null) {
            return;
        }
        BleManager.getInstance().indicate(device, SERVICE_UUID, NOTIFY_UUID, new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
            }

            @Override
            public void onIndicateFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Each notified packet is handled on its own; onReceive keeps nothing between
                // calls, so a frame must arrive whole to be parsed.
                onReceive(data);
            }
        });
    }

    public void stopIndicate() {
        BleDevice device = DataManager.getInstance().getBleDevice();
        if (device != null) {
            BleManager.getInstance().stopIndicate(device, SERVICE_UUID, NOTIFY_UUID);
        }
    }

    /**
     * 写一条指令，如 "7BA60021"（请求序列号）
     */
    public void sendCommand(String hex) {
        BleDevice device = DataManager.getInstance().getBleDevice();
        // Example: "7BA60021" gives the bytes 7B A6 00 21, and the last byte is the low 8 bits of
        // 0x7B+0xA6+0x00 = 0x121. Empty or odd-length text gives null, and nothing is written.
        byte[] data = hexToBytes(hex);
        if (device == null || data == null) {
            return;
        }
        BleManager.getInstance().write(device, SERVICE_UUID, WRITE_UUID, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
            }
        });
    }

    private void onReceive(byte[] data) {
        // The page gets the hex of every packet, including packets that fail the serial checks
        // below.
        LiveEventBus.get("RECEIVER_DATA", String.class).post(HexUtil.INSTANCE.getHexString(data, 0, data.length, false));
        String serialNumber = parseSerialNumber(data);
        if (serialNumber != null) {
            // DataManager and SP are updated before the event is posted, so a listener reading
            // either one sees the new number.
            DataManager.getInstance().setSerialNumber(serialNumber);
            SpUtil.INSTANCE.set("sn", serialNumber);
            LiveEventBus.get("GET_SERIAL_NUMBER_FROM_BLE", String.class).post(serialNumber);
        }
    }

    /**
     * 序列号应答帧中的序列号；不是序列号应答或帧不完整、校验不对时为 null
     */
    public static String parseSerialNumber(byte[] frame) {
        // Bytes are masked with 0xFF because Java bytes are signed: 0xA6 reads as -90 and would
        // never equal CMD_SERIAL_NUMBER. Four bytes is the minimum: head, command, length and
        // checksum.
        if (frame == null || frame.length < 4 || (frame[0] & 0xFF) != FRAME_HEAD
                || (frame[1] & 0xFF) != CMD_SERIAL_NUMBER) {
            return null;
        }
        int length = frame[2] & 0xFF;
        // The length byte must be nonzero and the frame exactly length + 4 bytes long, so a packet
        // with extra trailing bytes is also rejected.
        if (length == 0 || frame.length != length + 4) {
            return null;
        }
        int sum = 0;
        // Example: 7B A6 02 41 42 A6 sums to 0x1A6 over its first five bytes; the low byte A6
        // matches, so the result is "AB".
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        if ((sum & 0xFF) != (frame[frame.length - 1] & 0xFF)) {
            return null;
        }
        // Data bytes are decoded as US-ASCII, and any byte above 0x7F becomes the replacement
        // character.
        return new String(frame, 3, length, StandardCharsets.US_ASCII);
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed in base 16 and narrowed to a byte, so "A6" becomes 166 and then
            // -90 with the same bits. A pair that is not hex makes parseInt throw
            // NumberFormatException out of sendCommand.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
