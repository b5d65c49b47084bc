/*
 * Exercises the BLE channel against Robolectric's Bluetooth shadows. connect() sets up a
 * peripheral by adding one discoverable service, holding one characteristic that can be written,
 * read and notified, to the shadow GATT, and then signals the connection. events() drains the
 * host's events as "method arguments" strings with map keys sorted. Most outcomes arrive as events
 * while the reply just answers 0, so tests advance the main looper with idle() or idleFor to let
 * posted and delayed work run.
 */
package plugin.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plugin.bluetooth.ScanRecordTest.bytes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import example.ExampleHost;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPluginTest {

    private static final String CHANNEL = "com.hexinkang.kang/ble";
    private static final String MAC = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTER = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private final ExampleHost host = new ExampleHost();
    /**
     * Shadow settings on this adapter, such as its enabled state and scan callbacks, are what the
     * tests set and inspect.
     */
    private final BluetoothAdapter adapter = host.app.getSystemService(BluetoothManager.class).getAdapter();
    /**
     * Set by connect(), so tests can change its value or pass it to shadow callbacks.
     */
    private BluetoothGattCharacteristic characteristic;

    private String call(String method, Object arguments) {
        return host.call(CHANNEL, method, arguments).toString();
    }

    private List<String> events() {
        List<String> events = host.events.stream().map(e -> e.method + " "
                + (e.arguments instanceof Map ? new TreeMap<>((Map<?, ?>) e.arguments) : e.arguments)).collect(Collectors.toList());
        host.events.clear();
        return events;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // A null name is allowed, so a test can check that an unnamed device goes unreported.
        shadowOf(device).setName(name);
        return device;
    }

    private Map<String, Object> args(String mac, UUID character) {
        // A mutable map, so tests can add a message or swap the characteristic afterwards.
        Map<String, Object> args = new HashMap<>(Map.of("mac", mac, "service", SERVICE.toString()));
        args.put("character", character.toString());
        return args;
    }

    /** Connects to MAC, whose peripheral offers one service with one characteristic. */
    private BluetoothGatt connect() {
        // The reply 0 only acknowledges the request; the outcome arrives later as an event.
        assertEquals("reply: 0", call("connect", Map.of("mac", MAC, "bond", "", "connectRetryNumber", 1)));
        // The plugin's connect attempt shows up as the first GATT that the shadow device recorded.
        BluetoothGatt gatt = shadowOf(device(MAC, "Band")).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTER, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        // The service is added before the connection is signalled, so it is already in place when
        // discovery runs after connecting.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        // Runs the posted callbacks, after which "deviceConnectSuccess 0" waits in events.
        idle();
        return gatt;
    }

    @Test
    public void initSwitchesBluetoothOnAndAnswersErrorWithoutBluetoothLe() {
        // init is expected to switch a disabled adapter back on.
        shadowOf(adapter).setEnabled(false);
        assertEquals("reply: 0", call("init", null));
        assertTrue(adapter.isEnabled());
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Without the LE feature, init answers the error reply with code -1.
        assertEquals("error: -1 手机不支持蓝牙", call("init", null));
    }

    @Test
    public void scanReportsNamedDevicesThatOfferTheAskedServiceUntilItsTimeEnds() {
        assertEquals("reply: 0", call("startScan", Map.of("service", SERVICE.toString())));
        // The scan is a legacy LE scan, and the test feeds its single callback by hand.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(device("00:00:00:00:00:01", "Plain"), -40, bytes(0x05, 0xFF, 0x4C, 0x00, 0x0A, 0xFF));
        scan.onLeScan(device("00:00:00:00:00:02", "Offers"), -50, bytes(0x03, 0x03, 0x0D, 0x18));
        scan.onLeScan(device("00:00:00:00:00:03", "Other"), -60, bytes(0x03, 0x03, 0x0F, 0x18));
        scan.onLeScan(device("00:00:00:00:00:04", null), -70, bytes(0x03, 0x03, 0x0D, 0x18));
        idle();
        // Only Plain and Offers are reported; Other and the unnamed device are not, and only
        // Plain's event carries a scanRecord76 entry.
        assertEquals(List.of("searchStarted null",
                "deviceFounded {deviceAddress=00:00:00:00:00:01, deviceName=Plain, deviceRssi=-40, scanRecord76=0aff}",
                "deviceFounded {deviceAddress=00:00:00:00:00:02, deviceName=Offers, deviceRssi=-50}"), events());
        // Advancing 15 seconds ends the scan on its own, with searchStopped, and leaves no
        // callback registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of("searchStopped null"), events());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void stopScanAndDisposeCancelTheScan() {
        call("startScan", Map.of("service", ""));
        assertEquals("reply: 0", call("stopScan", null));
        call("startScan", Map.of("service", ""));
        assertEquals("reply: 0", call("dispose", null));
        // Both ways of ending a scan are reported as searchCanceled, not searchStopped.
        assertEquals(List.of("searchStarted null", "searchCanceled null", "searchStarted null", "searchCanceled null"), events());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectFindsServicesThenReportsLinkChanges() {
        BluetoothGatt gatt = connect();
        assertEquals(List.of("deviceConnectSuccess 0"), events());
        // connectStatus answers with the profile state constants, here connected.
        assertEquals("reply: " + BluetoothProfile.STATE_CONNECTED, call("connectStatus", Map.of("mac", MAC)));
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals(List.of("statusDisconnected " + MAC), events());
        assertEquals("reply: " + BluetoothProfile.STATE_DISCONNECTED, call("connectStatus", Map.of("mac", MAC)));
        // A remote disconnection reports statusDisconnected with the MAC and closes the GATT.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void connectRetriesAfterTimeoutThenFails() {
        call("connect", Map.of("mac", MAC, "bond", "", "connectRetryNumber", 1));
        // With connectRetryNumber 1, a connection still pending after 5 seconds is tried once
        // more, which gives a second GATT. Five more seconds without a link give
        // "deviceConnectFail -1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, shadowOf(device(MAC, "Band")).getBluetoothGatts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("deviceConnectFail -1"), events());
    }

    @Test
    public void connectBondsAnUnbondedDeviceFirst() {
        // setCreatedBond lets the shadow's bond request succeed, so with bond "1" the device ends
        // up bonded.
        shadowOf(device(MAC, "Band")).setCreatedBond(true);
        call("connect", Map.of("mac", MAC, "bond", "1", "connectRetryNumber", 1));
        assertEquals(BluetoothDevice.BOND_BONDED, device(MAC, "Band").getBondState());
    }

    @Test
    public void writeSendsTheBytesOrFailsForAMissingCharacteristic() {
        BluetoothGatt gatt = connect();
        events();
        Map<String, Object> args = args(MAC, CHARACTER);
        args.put("message", bytes(1, 2, 3));
        assertEquals("reply: 0", call("write", args));
        // The bytes reach the GATT unchanged.
        assertArrayEquals(bytes(1, 2, 3), shadowOf(gatt).getLatestWrittenBytes());
        // A service UUID given as the characteristic matches none, so this write fails with
        // "deviceWriteFail -1", after the first write's success event.
        args.put("character", SERVICE.toString());
        call("write", args);
        assertEquals(List.of("deviceWriteSuccess 0", "deviceWriteFail -1"), events());
    }

    @Test
    public void notifiedLinesBecomeMessages() {
        BluetoothGatt gatt = connect();
        // Lets the shadow accept notifications being turned on for this characteristic.
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        events();
        assertEquals("reply: 0", call("notify", args(MAC, CHARACTER)));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, "12\n3".getBytes());
        // Chunks need not line up with lines. "12\n3" then "4\r\n5\n" give 12, then 34 from the
        // carried 3 and the 4 with its carriage return dropped, then 5.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, "4\r\n5\n".getBytes());
        idle();
        assertEquals(List.of("deviceNotifySuccess 0", "message 12", "message 34", "message 5"), events());
    }

    @Test
    public void readAnswersTheValueAsText() {
        connect();
        // The value is read back as text and sent with deviceReadSuccess.
        characteristic.setValue("98.6");
        events();
        assertEquals("reply: 0", call("read", args(MAC, CHARACTER)));
        // A MAC with no connection fails with "deviceReadFail -1".
        call("read", args("00:00:00:00:00:09", CHARACTER));
        assertEquals(List.of("deviceReadSuccess 98.6", "deviceReadFail -1"), events());
    }

    @Test
    public void disconnectDropsTheLinkAndItsListener() {
        BluetoothGatt gatt = connect();
        events();
        assertEquals("reply: 0", call("disconnect", Map.of("mac", MAC)));
        // Disconnect closes the GATT itself and still reports statusDisconnected.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(List.of("statusDisconnected " + MAC), events());
        assertEquals("reply: " + BluetoothProfile.STATE_DISCONNECTED, call("connectStatus", Map.of("mac", MAC)));
        gatt = connect();
        shadowOf(host.app.getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device(MAC, "Band"));
        assertEquals("reply: 0", call("disconnect", null));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void detachDisconnectsTheLastConnectedDevice() {
        BluetoothGatt gatt = connect();
        // plugins[4] is the host's BluetoothPlugin, and detaching it closes the GATT of the device
        // connected last.
        host.detach(host.plugins[4]);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void resultsThatArriveAfterDetachAreDropped() {
        call("connect", Map.of("mac", MAC, "bond", "", "connectRetryNumber", 1));
        call("startScan", Map.of("service", ""));
        host.detach(host.plugins[4]);
        // After detach, neither the connect timeout nor the end of the scan adds an event,
        // although 15 seconds pass; only the event from before detach remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of("searchStarted null"), events());
    }

    @Test
    public void openLogSetsTheLibraryLogSwitchWithoutReply() {
        // openLog never answers, so the reply keeps its initial kind.
        assertEquals("no reply", call("openLog", true));
        // The static field read here follows each argument that openLog was given.
        assertTrue(com.inuker.bluetooth.library.n.a.a);
        call("openLog", false);
        assertEquals(false, com.inuker.bluetooth.library.n.a.a);
    }

    @Test
    public void registeredReceiverReportsClassicDiscovery() {
        assertEquals("reply: 1", call("registerReceiver", null));
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:00:00:00:00:07", "Scale")));
        idle();
        // A classic discovery broadcast becomes deviceFounded with the address and name only, and
        // no RSSI.
        assertEquals(List.of("deviceFounded {deviceAddress=00:00:00:00:00:07, deviceName=Scale}"), events());
        assertEquals("reply: 1", call("unregisterReceiver", null));
    }

    @Test
    public void aSecondRegistrationReplacesTheReceiverAndDetachDropsIt() {
        call("registerReceiver", null);
        call("registerReceiver", null);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        // Registering twice leaves a single receiver for ACTION_FOUND, and detach unregisters it.
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(found).size());
        host.detach(host.plugins[4]);
        assertEquals(0, shadowOf(host.app).getReceiversForIntent(found).size());
    }

    @Test
    public void getSdkIntAnswersTheAndroidVersion() {
        assertEquals("reply: 35", call("getSdkInt", null));
    }
}
