package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a new lamp in Bluetooth LE range, driven through Robolectric's Bluetooth shadows. It
 * answers scans as "LZKY-LAMP", offers a service with fff1 (written to) and fff2 (notifying); to the
 * confirm frame C5 C6 F2 FA it notifies C5 C6 + its 19-character id + D6 D5, keeps the Wi-Fi name
 * (E2 E3 .. F2 F3) and password (D2 D3 .. C2 C3) frames, and then acknowledges A2 A3 05 06 B2 B3.
 * Once it has both it is on the Wi-Fi and takes no more connections.
 */
public class BleLamp {
	public static final String ADDRESS = "C0:FF:EE:00:00:01";
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private final String id;
	public volatile String ssid, password;

	/** Bluetooth must be on: the lamp's advertisement goes to the adapter's LE scanner. */
	public BleLamp(String id) {
		this.id = id;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("LZKY-LAMP");
		shadowOf(device).setGattConnectionInterceptor(this::onConnect);
		shadowOf(adapter.getBluetoothLeScanner())
				.addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
	}

	private void onConnect(final BluetoothGatt gatt) {
		if (ssid != null && password != null) {
			return;
		}
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(write);
		shadow.allowCharacteristicNotification(notify);
		final BluetoothGattCallback app = shadow.getGattCallback();
		// The app's callback, with the lamp listening to what the app writes.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				byte[] reply = received(c.getValue());
				if (reply != null) {
					notify.setValue(reply);
					// The reply goes out whether or not the app enabled notifications through
					// descriptor 2902, unlike a GATT server, which notifies only after the client
					// writes that descriptor; it also calls the two-argument
					// onCharacteristicChanged directly, so an app that overrides only the
					// three-argument form that Android 13 and later call would not see it.
					app.onCharacteristicChanged(g, notify);
				}
			}
		});
		// The link comes up after connectGatt has returned, as the radio reports it.
		new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
	}

	private byte[] received(byte[] frame) {
		int n = frame.length;
		if (Arrays.equals(frame, new byte[] {(byte) 0xC5, (byte) 0xC6, (byte) 0xF2, (byte) 0xFA})) {
			return ByteBuffer.allocate(id.length() + 4).put(new byte[] {(byte) 0xC5, (byte) 0xC6})
					.put(id.getBytes(StandardCharsets.US_ASCII)).put(new byte[] {(byte) 0xD6, (byte) 0xD5}).array();
		}
		if (n >= 4 && frame[0] == (byte) 0xE2 && frame[1] == (byte) 0xE3 && frame[n - 2] == (byte) 0xF2 && frame[n - 1] == (byte) 0xF3) {
			ssid = new String(frame, 2, n - 4, StandardCharsets.UTF_8);
		} else if (n >= 4 && frame[0] == (byte) 0xD2 && frame[1] == (byte) 0xD3 && frame[n - 2] == (byte) 0xC2 && frame[n - 1] == (byte) 0xC3) {
			password = new String(frame, 2, n - 4, StandardCharsets.UTF_8);
		}
		if (ssid != null && password != null) {
			return new byte[] {(byte) 0xA2, (byte) 0xA3, 0x05, 0x06, (byte) 0xB2, (byte) 0xB3};
		}
		return null;
	}
}
