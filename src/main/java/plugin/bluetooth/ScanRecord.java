package plugin.bluetooth;

import android.os.ParcelUuid;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 扫描到的设备的广播包
 */
public final class ScanRecord {

    private final List<ParcelUuid> serviceUuids;

    private final SparseArray<byte[]> manufacturerData;

    private final String deviceName;

    private final int advertiseFlags;

    private final int txPowerLevel;

    private ScanRecord(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData, Map<ParcelUuid, byte[]> serviceData, int advertiseFlags, int txPowerLevel, String deviceName, byte[] bytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.deviceName = deviceName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
    }

    /**
     * 拷贝对应下标的数组
     * @param bytes 数组
     * @param start 开始下标
     * @param newLength 需要的长度
     * @return new_bytes
     */
    private static byte[] copyOfRange(byte[] bytes, int start, int newLength) {
        // This throws when start or newLength runs past the array or newLength is negative. parse
        // catches that.
        byte[] newArray = new byte[newLength];
        System.arraycopy(bytes, start, newArray, 0, newLength);
        return newArray;
    }

    /**
     *  解析蓝牙扫描到的广播数据
     * @param bytes 设备的原始广播
     * @return 扫描到的广播信息
     */
    public static ScanRecord parse(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Example: 02 01 06 is length 2, type 0x01 (flags), data 06. The cursor then moves past
        // all 3 bytes.
        int currentPos = 0;
        int advertisingFlags = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();

        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new ArrayMap<>();
        int txPowerLevel = Integer.MIN_VALUE;
        String localName = null;
        try {
            while (currentPos < bytes.length) {
                // length is unsigned int.
                int length = bytes[currentPos++] & 0xFF;
                // A zero length marks the padding that ends the meaningful data.
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = bytes[currentPos++] & 0xFF;
                switch (fieldType) {
                    case 0x01:
                        advertisingFlags = bytes[currentPos] & 0xFF;
                        break;
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        extractUuids(bytes, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case 0x04: // Partial list of 32 bit service UUIDs
                    case 0x05: // Complete list of 32 bit service UUIDs
                        extractUuids(bytes, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                        extractUuids(bytes, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case 0x08: // Short local name
                    case 0x09: // Complete local name
                        localName = new String(copyOfRange(bytes, currentPos, dataLength));
                        break;
                    case 0x0A: // TX Power Level
                        // The byte stays signed, e.g. 0xF4 is read as -12.
                        txPowerLevel = bytes[currentPos];
                        break;
                    case 0xFF: // Manufacturer Specific data
                        // The company id is little-endian: bytes 4C 00 give 0x004C = 76. The
                        // payload is the remaining dataLength - 2 bytes. A repeated id replaces
                        // the earlier entry.
                        int manufacturerId = ((bytes[currentPos + 1] & 0xFF) << 8) + (bytes[currentPos] & 0xFF);
                        byte[] manufacturerDataBytes = copyOfRange(bytes, currentPos + 2, dataLength - 2);
                        manufacturerData.put(manufacturerId, manufacturerDataBytes);
                        break;
                    case 0x16: // Service Data, there is only one 2 bytes UUID as Service Data UUID in
                    case 0x20: // Service Data, there is only one 4 bytes UUID as Service Data UUID in
                    case 0x21: // Service Data, there is only one 16 bytes UUID as Service Data UUID
                        if (0x16 == fieldType) {
                            // Here length is reused as the UUID size. dataLength is left
                            // unchanged, so the cursor still moves past the whole structure.
                            length = 2;
                        } else if (0x20 == fieldType) {
                            length = 4;
                        } else {
                            length = 16;
                        }
                        byte[] serviceDataUuidBytes = copyOfRange(bytes, currentPos, length);
                        byte[] serviceDataBytes = copyOfRange(bytes, currentPos + length, dataLength - length);
                        serviceData.put(UuidUtils.parseUuidFrom(serviceDataUuidBytes), serviceDataBytes);
                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;

                }
                // The cursor moves by the declared size, whatever the case read, so unknown types
                // are skipped cleanly.
                currentPos += dataLength;
            }

            // An empty list becomes null. The plugin's scan filter treats null as "no UUIDs
            // advertised" and lets the device through.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new ScanRecord(serviceUuids, manufacturerData, serviceData, advertisingFlags, txPowerLevel, localName, bytes);
        } catch (Exception e) {
            Log.e("ScanRecord", "unable to parse scan record: " + Arrays.toString(bytes));
            // As the record is invalid, ignore all the parsed results for this packet
            // and return an empty record with raw scanRecord bytes in results
            return new ScanRecord(null, null, null, -1, Integer.MIN_VALUE, null, bytes);
        }
    }

    /**
     *  解析uuid
     * @param bytes 原始数据
     * @param currentPos 当前游标
     * @param dataLength 数据长度
     * @param uuidLength uuid长度
     * @param serviceUuids ServiceUUID
     * @return 解析结束后的游标
     */
    private static int extractUuids(byte[] bytes, int currentPos, int dataLength, int uuidLength, List<ParcelUuid> serviceUuids) {
        // Each pass takes uuidLength bytes, e.g. dataLength 4 with 16-bit UUIDs gives two entries.
        while (dataLength > 0) {
            byte[] uuidBytes = copyOfRange(bytes, currentPos, uuidLength);
            serviceUuids.add(UuidUtils.parseUuidFrom(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
        return currentPos;
    }

    public SparseArray<byte[]> getManufacturerData() {
        return manufacturerData;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    @Override
    public String toString() {
        return "ScanRecord [mAdvertiseFlags=" + advertiseFlags
                + ", mServiceUuids=" + serviceUuids + ", mTxPowerLevel="
                + txPowerLevel + ", mDeviceName=" + deviceName + "]";
    }
}
