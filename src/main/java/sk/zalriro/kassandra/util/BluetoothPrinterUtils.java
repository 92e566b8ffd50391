/*
 * Sends byte lines to a paired Bluetooth printer. The convenience methods convert hex strings or
 * fill in defaults and all end in the four-argument sendData. That method validates the adapter,
 * its enabled state, the address and pairing, showing a toast at the first failure. It then writes
 * each line over an RFCOMM socket in an AsyncTask, with a floating printer button as a progress
 * indicator. If writing fails, a system dialog offers to repeat the whole call. When the task
 * ends, the socket and button are removed and the optional PrintListener is notified. testPrint
 * and printRetailSalesDocumentForCustomer build fixed layouts and send them without added line
 * endings.
 */
package sk.zalriro.kassandra.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.component.CircleButton;

public class BluetoothPrinterUtils {
	
	/**
	 * Convert lines in hex format to bytes.
	 *
	 * @param lines
	 * @return
	 */
	public static List<byte[]> convertLines(final List<String> lines) {
		// Each string goes through StringUtils.hexToStr into one byte array, keeping the input
		// order; an empty list gives an empty list.
		List<byte[]> bytes = new ArrayList<byte[]>();
		for (String line : lines) {
			bytes.add(StringUtils.hexToStr(line));
		}
		return bytes;
	}
	
	/**
	 * Send data to bluetooth printer. Set data as string list. Every line is hex format.
	 * 
	 * @param lines
	 */
	public static void sendDataHexStr(final List<String> lines) {
		// Goes to the configured printer with CR LF after every line.
		List<byte[]> linesBytes = convertLines(lines);
		sendData(linesBytes);
	}
	
	/**
	 * Send data to bluetooth printer. Set data as byte[] hex stream.
	 * 
	 * @param lines
	 */
	public static void sendData(final List<byte[]> lines, boolean addCRLF) {
		// Uses the printer address from the preferences and no listener.
		sendData(null, lines, addCRLF, null);
	}

	/**
	 * Send data to bluetooth printer. Set data as byte[] hex stream.
	 * 
	 * @param lines
	 */
	public static void sendData(final List<byte[]> lines) {
		// Same as above with CR LF appended after every line.
		sendData(null, lines, true, null);
	}

	/**
	 * Send data to bluetooth printer. Set data as byte[] hex stream.
	 * 
	 * @param lines
	 */
	public static void sendData(final String customBTDevice, final List<byte[]> lines, boolean addCRLF, final PrintListener printListener) {
		// Bound to the main looper, so the toasts, the overlay button and the retry dialog run on
		// the UI thread whichever thread calls sendData.
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter==null) {
        	uiHandler.post(new Runnable() {
				
				public void run() {
					ToastUtils.toastWarning(KassandraApp.getInstance().getString(R.string.bluetoothchipreadingutils_bluetooth_not_supported));
				}
			});
        	return;
        }
        
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity. The data is not sent; the caller must call again once
            // Bluetooth is on.
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KassandraApp.getInstance().startActivity(enableBtIntent);
            // it will exit, but wait to enabling
        	return;
        }
        
        // must be set bluetooth device for printer reading
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
        String bluetoothDeviceAddress = null;
        // An explicit address, as passed by testPrint, takes precedence over the preference.
        if (customBTDevice!=null) {
        	bluetoothDeviceAddress = customBTDevice;
        } else {
        	bluetoothDeviceAddress = pref.getString("kassandra.bluetoothDevicePrinter", null);
        }
        if (bluetoothDeviceAddress==null) {
        	uiHandler.post(new Runnable() {
				
				public void run() {
					ToastUtils.toastWarning(KassandraApp.getInstance().getString(R.string.bluetoothchipreadingutils_bluetooth_device_is_not_set));
				}
			});
        	return;
        }
        
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothDeviceAddress);
        if (device==null) {
        	uiHandler.post(new Runnable() {
				
				public void run() {
					ToastUtils.toastWarning(KassandraApp.getInstance().getString(R.string.bluetoothchipreadingutils_bluetooth_device_not_available));
				}
			});
        	return;
        }
        
        // if device is not paired
        if (device.getBondState()!= BluetoothDevice.BOND_BONDED) {
        	uiHandler.post(new Runnable() {
				
				public void run() {
					ToastUtils.toastWarning(KassandraApp.getInstance().getString(R.string.bluetoothchipreadingutils_bluetooth_device_not_paired));
				}
			});
        	return;
        }
        
        // async print
     		AsyncTask asyncTask = new AsyncTask() {
     			
     			     private WindowManager wm;
     			     // This field shadows the method parameter. It is set from params[3] in
     			     // doInBackground, and the retry dialog re-sends with this value.
     			     private boolean addCRLF = true;
     			     private CircleButton cb;
     			     private BluetoothSocket socket;
     			     
     			     @Override
     			     protected void onPreExecute() {
     			    	// Window work is posted to the main looper. onPostExecute is delivered
     			    	// there later, so the button exists before its removal is attempted.
     			    	uiHandler.post(new Runnable() {
     						
     						public void run() {
     							wm = (WindowManager) KassandraApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
     							cb = new CircleButton(KassandraApp.getInstance());
         				        cb.setColor(KassandraApp.getInstance().getResources().getColor(R.color.KassandraBaseColor1));
         				        cb.setImageResource(R.drawable.ic_printer);
         				        
         				        LayoutParams params = new WindowManager.LayoutParams(
         				                WindowManager.LayoutParams.WRAP_CONTENT,
         				                WindowManager.LayoutParams.WRAP_CONTENT,
         				                WindowManager.LayoutParams.TYPE_PHONE,
         				                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
         				                PixelFormat.TRANSLUCENT);
         				        params.gravity = Gravity.TOP | Gravity.LEFT;

    				            Point p = new Point();
         				        wm.getDefaultDisplay().getSize(p);
         				        // 64dp is converted to pixels for a square button placed at the
         				        // bottom-left. For example, at density 2.0 px is 128, and on a
         				        // display 1920 pixels high y is 1792.
         				        float px = TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										64f,
										KassandraApp.getInstance().getResources().getDisplayMetrics());
     				        	params.width = (int)px;
     				        	params.height = (int)px;
         				        params.x = 0;
         				        params.y = (int)(p.y - px);
         				        
         				        //add the cb to window
         				        try {
         				        	// addView can throw, for example when overlay windows are not
         				        	// allowed. cb is then cleared so onPostExecute does not try to
         				        	// remove it.
         				        	wm.addView(cb, params);
         				        } catch (RuntimeException ex) {
         				        	cb = null;
         				        	LoggerFactory.getLogger(BluetoothPrinterUtils.class).error(ex.getMessage(), ex);
         				        }
     						}
     					});
     				 }
     			
     				@SuppressWarnings({"resource", "unchecked"})
					@Override
     				protected Object doInBackground(Object... params) {
     					// The argument order must match the execute call at the end of sendData.
     					BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) params[0];
     					BluetoothDevice device = (BluetoothDevice) params[1];
     					final List<byte[]> lines = (List<byte[]>) params[2];
     					addCRLF = (boolean) params[3];
     					try {
     						// Fixed service UUID that createRfcommSocketToServiceRecord looks up
     						// on the printer to open the RFCOMM channel.
     						UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
     						socket = device.createRfcommSocketToServiceRecord(uuid);
     						bluetoothAdapter.cancelDiscovery();
     						socket.connect();
     						
     						OutputStream os = null;
     						try {
     							os = socket.getOutputStream();
     							if (lines!=null) {
	     							// Each line is written as is, followed by CR LF only when
	     							// addCRLF is set, and flushed on its own.
	     							for (byte[] line : lines) {
	     								os.write(line);
	     								if (addCRLF) {
		     								os.write('\r');
		     								os.write('\n');
	     								}
		     							os.flush();
	     							}
     							}
     						} finally {
     							// The output stream is closed even when a write fails; the socket
     							// itself is closed in onPostExecute.
     							if (os!=null) {
     								os.close();
     							}
     						}
     					} catch (final Exception ex) {
     						LoggerFactory.getLogger(BluetoothPrinterUtils.class).error(ex.getMessage(), ex);
     			        	uiHandler.post(new Runnable() {
     							
     							public void run() {
     					        	// Choosing repeat posts a complete new sendData with the same
     					        	// device, lines, flag and listener. The call therefore re-runs
     					        	// every check and opens a new socket and overlay button.
     					        	DialogUtils.prepareWarningSystemDialog(
     					        			KassandraApp.getInstance().getBaseContext(),
     					        			KassandraApp.getInstance().getString(R.string.could_not_print_document_repeat_question),
     					        			KassandraApp.getInstance().getString(R.string.repeat),
     					        			new OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													uiHandler.post(new Runnable() {
														
														@Override
														public void run() {
															sendData(customBTDevice, lines, addCRLF, printListener);
														}
													});
												}
											}).show();
     							}
     						});
     					}
     					return null;
     				}
     				
     			     @Override
     			     protected void onPostExecute(Object result) {
     			    	 // Runs after success and after failure alike. The finally block removes
     			    	 // the overlay button and calls the listener even if closing the socket
     			    	 // throws, so the listener also fires once per retry.
     			    	 try {
     				    	 if (socket!=null) {
     				    		 try {
     								socket.close();
     								socket = null;
     							} catch (IOException ex) {
     								LoggerFactory.getLogger(BluetoothPrinterUtils.class).error(ex.getMessage(), ex);
     							}
     				    	 }
     			    	 } finally {
     				            if (cb != null) {
     				            	wm.removeView(cb);
     				            }
     			            if (printListener!=null) {
     			            	printListener.afterPrinetEvent();
     			            }
     			     }
     			    }
     			     
     			};
     			asyncTask.execute(bluetoothAdapter, device, lines, addCRLF);

	}
	
	/**
	 * Print test.
	 * @param value bluetooth device address, or null for the configured printer
	 */
	public static void testPrint(String value) {
		// addCRLF is false, so the bytes go out exactly as built. A null value selects the printer
		// from the preferences.
		try {
			List<byte[]> data = new ArrayList<byte[]>();
			data.add(new byte[]{});
			data.add("Test tlace ...".getBytes("US-ASCII"));
			data.add(new byte[]{});
			data.add(new byte[]{});
			// US-ASCII is a charset every Java platform must support, so the empty catch is not
			// expected to run.
			sendData(value, data, false, null);
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Builds a fixed receipt and sends it without added CR LF. number and hex must not be null;
	 * getBytes on null throws NullPointerException, which the catch does not handle.
	 */
	public static void printRetailSalesDocumentForCustomer(final String number, final String hex, final PrintListener printListener) {
		try {

			List<byte[]> data = new ArrayList<byte[]>();
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(number.getBytes("US-ASCII"));
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			byte[] hexb = hex.getBytes("US-ASCII");
			// A four-byte prefix whose last byte is hexb's length cast to byte, keeping only the
			// low eight bits; for example, 12 stays 12. hexb follows it directly, then the same
			// text again as its own entry.
			data.add(new byte[]{0x1D, 'k', 'I', (byte) hexb.length});
			data.add(hexb);
			data.add(hex.getBytes("US-ASCII"));
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add("\n- ASSECO BLUEGASTRO -".getBytes("US-ASCII"));
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			data.add(new byte[] {});
			// null selects the printer from the preferences; printListener is called from
			// onPostExecute when sending ends.
			sendData(null, data, false, printListener);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public static interface PrintListener {
		/**
		 * Called on the main thread from onPostExecute, after a failed attempt as well as a
		 * successful one.
		 */
		void afterPrinetEvent();
	}
}
