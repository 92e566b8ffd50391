package sk.zalriro.kassandra.hardware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Test shadow: Robolectric's ShadowBluetoothDevice hands every caller of createRfcommSocketToServiceRecord the same
 * socket, whose streams a test can feed and read, but leaves the hidden createRfcommSocket(channel) (which the chip
 * reader calls by reflection) to the framework, whose new socket no test can reach. This hands out that same socket
 * for a channel too.
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommChannelDevice extends ShadowBluetoothDevice {

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
		return createRfcommSocketToServiceRecord(null);
	}
}
