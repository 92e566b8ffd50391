/*
 * Reads one line from a paired Bluetooth chip reader and turns it into a Packet.
 * bluetoothChipReading checks the adapter, its enabled state, the reader address saved in the
 * preferences and pairing, and stops with a warning dialog at the first failure. It then connects
 * an RFCOMM socket in an AsyncTask while a cancelable progress dialog is shown. The line is parsed
 * by Packet.fillFromString. The result goes to the OnChipReadingListener if one was given,
 * otherwise it is shown as an info dialog. close() releases the socket and dialog both on
 * completion and on cancel.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;

public final class BluetoothChipReadingUtils {

	public static final void bluetoothChipReading(final Activity context, final OnChipReadingListener listener) {
		
        // Null when the device has no Bluetooth hardware.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter==null) {
        	context.runOnUiThread(new Runnable() {
				
				public void run() {
		        	DialogUtils.prepareWarningDialog(context, R.string.bluetoothchipreadingutils_bluetooth_not_supported).show();
				}
			});
        	return;
        }
        
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is delivered to the activity's own onActivityResult; nothing here
            // waits for it, so the caller must invoke bluetoothChipReading again once Bluetooth is
            // on.
            context.startActivityForResult(enableBtIntent, 1);
            // it will exit, but wait to enabling
        	return;
        }
        
        // must be set bluetooth device for chip reading
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String bluetoothDeviceAddress = pref.getString("kassandra.bluetoothDeviceChipReading", null);
        if (bluetoothDeviceAddress==null) {
        	context.runOnUiThread(new Runnable() {
				
				public void run() {
		        	DialogUtils.prepareWarningDialog(context, R.string.bluetoothchipreadingutils_bluetooth_device_is_not_set).show();
				}
			});
        	return;
        }
        
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothDeviceAddress);
        if (device==null) {
        	context.runOnUiThread(new Runnable() {
				
				public void run() {
		        	DialogUtils.prepareWarningDialog(context, R.string.bluetoothchipreadingutils_bluetooth_device_not_available).show();
				}
			});
        	return;
        }
        
        // if device is not paired
        if (device.getBondState()!= BluetoothDevice.BOND_BONDED) {
        	context.runOnUiThread(new Runnable() {
				
				public void run() {
		        	DialogUtils.prepareWarningDialog(context, R.string.bluetoothchipreadingutils_bluetooth_device_not_paired).show();
				}
			});
        	return;
        }
        
        // Defaults to true when the preference was never set, so ID values are pair-reversed
        // unless turned off.
        final boolean reverseChipNumber = pref.getBoolean("kassandra.bluetoothDeviceReverseChipNumber", true);
        
        // async for receiving packet from chip reader
		AsyncTask asyncTask = new AsyncTask() {
			
			     private ProgressDialog pd;
			     // Opened in doInBackground and closed by close(), which can also run from the
			     // cancel listener on the UI thread.
			     private BluetoothSocket socket;
			     // Raw line as read, before parsing.
			     private String chipPacket = null;
			     @SuppressWarnings("unused")
				private BluetoothServerSocket serverSocket;
			     
			     @Override
			     protected void onPreExecute() {
			            pd = new ProgressDialog(context);
			            pd.setTitle(null);
			            pd.setMessage(context.getText(R.string.bluetoothchipreadingutils_bluetooth_device_attach_card));
			            // Cancelable so the user can stop waiting for a card. Cancelling runs
			            // close(), and closing the socket makes the blocked connect or readLine
			            // fail into the catch below.
			            pd.setCancelable(true);
			            pd.setIndeterminate(true);
			            pd.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								close();
							}
						});
			            pd.show();
			     }
			     
				@Override
				protected Object doInBackground(Object... parms) {
					try {
						Class<? extends BluetoothDevice> clazz = device.getClass();
						@SuppressWarnings("unchecked")
						Method m = ((Class<? extends BluetoothDevice>) clazz).getMethod("createRfcommSocket", int.class);
					    socket = (BluetoothSocket) m.invoke(device, 1);
						
						// Discovery is cancelled before connecting because an ongoing discovery
						// slows down Bluetooth connections.
						bluetoothAdapter.cancelDiscovery();
					    socket.connect();
						
					    InputStream inp = socket.getInputStream();
					    BufferedReader br = new BufferedReader(new InputStreamReader(inp));
					    // Only one line is read per call. readLine returns null at end of stream,
					    // and fillFromString then throws NullPointerException, which the catch
					    // reports.
					    chipPacket = br.readLine();
						
					    Packet packet = new Packet();
					    packet.fillFromString(chipPacket, reverseChipNumber);
					    
						if (listener!=null) {
							// The listener is called on the background thread and receives the
							// dialog that is still showing; onPostExecute dismisses it afterwards
							// through close().
							listener.chipReaded(pd, packet);
						} else {
							// Without a listener the packet's toString is shown, so an ID packet
							// appears as its bare value.
							final Packet fPacket = packet;
							context.runOnUiThread(new Runnable() {
								
								public void run() {
						        	DialogUtils.prepareInfoDialog(context, fPacket.toString()).show();
								}
							});
						}
					} catch (final Exception ex) {
						// Reflection, connection, read and parse failures all end here as one
						// warning dialog that includes the exception message.
						LoggerFactory.getLogger(BluetoothChipReadingUtils.class).error(ex.getMessage(), ex);
			        	context.runOnUiThread(new Runnable() {
							
							public void run() {
					        	DialogUtils.prepareWarningDialog(context, context.getString(R.string.bluetoothchipreadingutils_bluetooth_device_read_error)+"\n"+ex.getMessage()).show();
							}
						});
					}
					return null;
				}
				
			     @Override
			     protected void onPostExecute(Object result) {
			        	// close() also runs on cancel. The socket is reset to null after closing,
			        	// so a second call skips it.
			        	close();
			     }

			     private void close() {
			    	 if (socket!=null) {
			    		 try {
							socket.close();
							socket = null;
						} catch (IOException ex) {
							LoggerFactory.getLogger(BluetoothChipReadingUtils.class).error(ex.getMessage(), ex);
						}
			    	 }
			    	 if (serverSocket!=null) {
			    		 try {
							serverSocket.close();
							serverSocket = null;
						} catch (IOException ex) {
							LoggerFactory.getLogger(BluetoothChipReadingUtils.class).warn(ex.getMessage());
						}
			    	 }
			            if (pd!=null) {
			                pd.dismiss();
			            }
			     }
			     
			};
			asyncTask.execute();
		
	}
	
	public static interface OnChipReadingListener {
		/**
		 * Called off the UI thread, so an implementation must switch to the UI thread before
		 * touching views.
		 */
		void chipReaded(ProgressDialog dlg, Packet packet);
	}
	
	/**
	 * Parsed form of one line from the reader: a type plus the text after the type prefix.
	 */
	public static class Packet {
		
		public enum Type {NONE, ID, BATT};
		
		private Type type = Type.NONE;
		private String value = null;
		
		/**
		 * Return packet type.
		 * 
		 * @return
		 */
		public Type getType() { return type; }
		
		/**
		 * Set packet type
		 * 
		 * @param type
		 */
		public void setType(Type type) { this.type = type; }

		/**
		 * Return value from packet. If packet is identifier, then return identifier
		 * 
		 * @return
		 */
		public String getValue() { return value; }
		
		/**
		 * Set value from packet. If packet is identifier, then set identifier
		 * 
		 * @param value
		 */
		public void setValue(String value) { this.value = value; }
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// ID has an empty prefix, so the value is printed alone; BATT and NONE are labelled. A
			// null value prints as "<null>", so an unparsed packet shows "NONE: <null>".
			if (type.equals(Type.ID)) {
				sb.append("");
			} else if (type.equals(Type.BATT)) {
				sb.append("BATT: ");
			} else if (type.equals(Type.NONE)) {
				sb.append("NONE: ");
			}
			if (value!=null) {
				sb.append(value);
			} else {
				sb.append("<null>");
			}
			return sb.toString();
		}
		
		/**
		 * Get received string from chip, parse thru and fill properties.
		 * 
		 * @param packetString
		 */
		public void fillFromString(final String packetString, boolean reverseChipNumber) {
			// Leading and trailing whitespace are removed before the prefix test; a null string
			// throws NullPointerException here.
			String s = packetString.trim();
			if (s.startsWith("ID:")) {
				this.type = Type.ID;
				this.value = s.substring(3).trim();
				if (reverseChipNumber) {
					// The reversal swaps two-character groups and runs only for even lengths; an
					// odd-length value is kept as read.
					if ((this.value.length() % 2)==0) {
						StringBuilder sb = new StringBuilder();
						char[] chrs = this.value.toCharArray();
						// Each pair is inserted at the front, so the order of the pairs is
						// reversed. For example "ID: 0A1B2C" gives "2C1B0A". The even-length check
						// keeps c+1 inside the array.
						for (int c=0; c<chrs.length; c+=2) {
							sb.insert(0, new char[]{chrs[c], chrs[c+1]});
						}
						this.value = sb.toString();
					}
				}
			} else if (s.startsWith("BATT:")) {
				this.type = Type.BATT;
				// "BATT: 87" gives value "87".
				this.value = s.substring(5).trim();
			} else {
				// Any other line, including an empty one, yields NONE with a null value.
				this.type = Type.NONE;
				this.value = null;
			}
		}
	}
}
