package sk.zalriro.kassandra.view.activationwizard;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.remote.TestRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.MathUtils;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.util.ValidationHelper;
import sk.zalriro.kassandra.view.SettingsActivity;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout;

/**
 * Layout to ask for server settings.
 */
public class ConnectionToServerLayout extends ActivationWizardRelativeLayout implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Layout;
	 */
	private EditText editTextConnToServerHostname;
	/**
	 * Layout;
	 */
	private EditText editTextConnToServerPort;
	/**
	 * Layout;
	 */
	private CheckBox checkBoxConnToServerSecuredConnection;
	/**
	 * Layout;
	 */
	private EditText editTextConnToServerTimeout;
	/**
	 * Layout;
	 */
	private Button buttonConnToServerTryAutoDetect;
	/**
	 * Flag if autodetect thread is still active;
	 */
	private volatile boolean flagActive;

	/**
	 * Logger;
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ConnectionToServerLayout( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	/**
	 * Secured port string;
	 */
	public final String SECURED_PORT_STRING = "8443";
	/**
	 * Unsecured port string;
	 */
	public final String UNSECURED_PORT_STRING = "8080";
	/**
	 * Default timeout string;
	 */
	public final String DEFAULT_TIMEOUT_STRING = "20000";
	/**
	 * Default port string;
	 */
	public final String DEFAULT_PORT_STRING = SECURED_PORT_STRING;
	/**
	 * Default test timeout;
	 */
	public final int DEFAULT_TEST_TIMEOUT = 250;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// hostname
		editTextConnToServerHostname = (EditText) this.findViewById(R.id.editTextConnToServerHostname);
		// port
		editTextConnToServerPort = (EditText) this.findViewById(R.id.editTextConnToServerPort);
		editTextConnToServerPort.setText(DEFAULT_PORT_STRING);
		// enc
		checkBoxConnToServerSecuredConnection = (CheckBox) this.findViewById(R.id.checkBoxConnToServerSecuredConnection);
		// The checkbox is checked before the listener is attached, so this doesn't rewrite the
		// port just set.
		checkBoxConnToServerSecuredConnection.setChecked(true);
		checkBoxConnToServerSecuredConnection.setOnCheckedChangeListener(this);
		// timeout (max 30 sec)
		editTextConnToServerTimeout = (EditText) this.findViewById(R.id.editTextConnToServerTimeout);
		editTextConnToServerTimeout.setText(DEFAULT_TIMEOUT_STRING);
		editTextConnToServerTimeout.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ) {
				// timeout check
				try {
					// The text after the edit is dest with dstart..dend replaced by the source
					// range. For example, "3000" plus "1" gives 30001, which is rejected.
					// Non-numeric input is rejected the same way.
					int timeout = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
					if (timeout <= SettingsActivity.BaseSettingsFragment.MAX_TIMEOUT) {
						// ok
						return null;
					}
				} catch ( NumberFormatException ex ) {
					/* do nothing */
				}
				// not ok
				return "";
			}
		} });
		editTextConnToServerTimeout.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange( View v, boolean hasFocus ) {
				if (!hasFocus) {
					// has minimum?
					int input;
					try {
						input = Integer.parseInt(editTextConnToServerTimeout.getText().toString());
					} catch ( NumberFormatException ex ) {
						// empty input is reported by validation
						return;
					}
					// The minimum of 3000 is enforced only when the field loses focus, so the
					// filter above allows smaller values while typing.
					if (input < SettingsActivity.BaseSettingsFragment.MIN_TIMEOUT) {
						editTextConnToServerTimeout.setText(String.valueOf(SettingsActivity.BaseSettingsFragment.MIN_TIMEOUT));
					}
				}
			}
		});
		// try autodetect
		buttonConnToServerTryAutoDetect = (Button) this.findViewById(R.id.buttonConnToServerTryAutoDetect);
		buttonConnToServerTryAutoDetect.setOnClickListener(new View.OnClickListener() {
			public void onClick( View view ) {
				autodetectServer();
			}
		});
	}

	@Override
	public boolean onCanLeave( sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout.Action action, ActivationWizardRelativeLayout to ) {
		// only next action
		if (action == Action.NEXT) {
			// validate and test connection
			try {
				// validation
				ValidationHelper vh = new ValidationHelper(getMyActivity());
				// check required
				if (!vh.validRequired(true, editTextConnToServerHostname, editTextConnToServerPort, editTextConnToServerTimeout)) {
					return false;
				}
				// get data
				final String hostname = editTextConnToServerHostname.getText().toString().trim();
				// A non-numeric port throws here and ends in the warning dialog below.
				final int port = Integer.valueOf(editTextConnToServerPort.getText().toString().trim());
				final boolean encrypted = checkBoxConnToServerSecuredConnection.isChecked();
				final int timeout = Integer.valueOf(editTextConnToServerTimeout.getText().toString().trim());
				logger.debug("host: " + hostname + ", port: " + port + ", timeout: " + timeout + ", encrypted: " + encrypted);
				// test if data differ
				if (getMyActivity().getConnectionSettings() != null && hostname.equals(getMyActivity().getConnectionSettings().getHostname()) && port == getMyActivity().getConnectionSettings().getPort() && timeout == getMyActivity().getConnectionSettings().getTimeout() && encrypted == getMyActivity().getConnectionSettings().isEncrypted()) {
					// no change => no test
					return true;
				}
				// reset settings until the connection is tested
				getMyActivity().setConnectionSettings(null);
				// test connection existence
				checkConnection(hostname, port, encrypted, timeout, new Runnable() {
					@Override
					public void run() {
						// set settings
						ActivationWizardActivity.ConnectionSettings conn = new ActivationWizardActivity.ConnectionSettings();
						conn.setHostname(hostname);
						conn.setPort(port);
						conn.setEncrypted(encrypted);
						conn.setTimeout(timeout);
						// Settings are stored before next() so the repeated onCanLeave sees
						// matching values and returns true.
						getMyActivity().setConnectionSettings(conn);
						// next
						getMyActivity().next();
					}
				});
				// no next before test result
				return false;
			} catch ( Exception ex ) {
				// error
				logger.error(ex.getMessage(), ex);
				// Any parse or setup failure lands here and blocks the step.
				DialogUtils.prepareWarningDialog(getMyActivity(), R.string.could_not_validate_input_data).show();
				// no next
				return false;
			}
		}
		// every other action ok
		return true;
	}

	/**
	 * Check connection.
	 * 
	 * @param host
	 * @param port
	 * @param encrypted
	 * @param timeout
	 * @param onSuccess
	 */
	private void checkConnection( final String host, final int port, final boolean encrypted, final int timeout, final Runnable onSuccess ) {
		// The activity is captured on the UI thread for use from the background thread.
		final ActivationWizardActivity awa = getMyActivity();
		new AsyncTask() {
			/**
			 * Progress dialog;
			 */
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// show progress dialog
				this.pd = new ProgressDialog(getContext());
				this.pd.setTitle(null);
				this.pd.setMessage(getContext().getText(R.string.communication));
				// Not cancelable, so the user waits for the test to finish or time out.
				this.pd.setCancelable(false);
				this.pd.setIndeterminate(true);
				this.pd.show();
			}

			@Override
			protected Object doInBackground( Object... params ) {
				boolean test;
				try {
					// test connection
					test = testKassandraService(host, port, timeout, encrypted);
				} catch ( Exception ex ) {
					// error log
					logger.error(ex.getMessage());
					test = false;
				}
				// result
				if (test) {
					// ok next settings;
					awa.runOnUiThread(onSuccess);
				} else {
					// test failed
					awa.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(getContext(), R.string.settings_activity_test_failure).show();
						}
					});
				}
				// all done
				return null;
			}

			@Override
			protected void onPostExecute( Object result ) {
				// hide progress
				if (this.pd != null) {
					this.pd.dismiss();
				}
			}
		}.execute();
	}

	/**
	 * Set found hostname and port;
	 * 
	 * @param host
	 * @param port
	 */
	private void setFoundServer( final String host, final Integer port ) {
		getMyActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editTextConnToServerHostname.setText(host);
				editTextConnToServerPort.setText(port.toString());
				// Setting the checkbox fires onCheckedChanged. The port text is already 8443 or
				// 8080 by then, so the listener writes back the matching default.
				checkBoxConnToServerSecuredConnection.setChecked(port == 8443);
			}
		});
	}

	/**
	 * Test connection with an existing kassandra service.
	 * 
	 * @param ip
	 * @param port
	 * @param timeout
	 * @param encrypted
	 * @return true if the service answered correctly
	 */
	private boolean testKassandraService( String ip, int port, Integer timeout, boolean encrypted ) {
		// synchronized;
		synchronized ( this ) {
			try {
				// test
				final TestRemote remote = new TestRemote(getMyActivity());
				remote.getRemote().setShowMessages(false);
				// A null timeout comes from the autodetect scan and means the short 250 ms test
				// timeout.
				remote.getRemote().setTimeout(timeout != null ? timeout : DEFAULT_TEST_TIMEOUT);
				remote.getRemote().setUrlThis(ip, port, encrypted);
				String test = remote.test("test");
				// result
				if (test.equals("tset")) {
					return true;
				} else {
					// wrong result comunication
					throw new IOException("Wrong test.");
				}
			} catch ( Throwable th ) {
				// false
				logger.warn(th.getMessage(), th);
				// no service
				return false;
			}
		}
	}

	/**
	 * Try autodetecting server. Test ip addresses in nearby ranges on the secured and unsecured ports.
	 */
	private void autodetectServer() {
		// set that we could try to detect
		flagActive = true;
		// start searching thread
		final ActivationWizardActivity awa = getMyActivity();
		new AsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// progress title
				showProgress(R.string.searching_server_is_in_progress);
			}

			@Override
			protected Object doInBackground( Object... params ) {
				try {
					// find IP
					WifiManager wm = (WifiManager) awa.getSystemService(Context.WIFI_SERVICE);
					// connection info
					WifiInfo wifiInfo = wm.getConnectionInfo();
					// not connected
					if (wifiInfo == null) {
						// Without Wi-Fi info the task ends silently and only the progress is
						// hidden.
						return null;
					}
					// my ip
					int ipAddress = wifiInfo.getIpAddress();
					// my ip array as byte array
					byte[] ipAddressArray = new byte[4];
					ipAddressArray[0] = (byte) (ipAddress);
					ipAddressArray[1] = (byte) (ipAddress >>> 8);
					ipAddressArray[2] = (byte) (ipAddress >>> 16);
					ipAddressArray[3] = (byte) (ipAddress >>> 24);
					// convert MyIP as int array
					final int[] ipa = MathUtils.byteArrayToUnsignedIntArray(ipAddressArray);
					// my ip as InetAddress
					final InetAddress myip = Inet4Address.getByAddress(ipAddressArray);
					// secured and unsecured ports
					int[] ports = { Integer.valueOf(SECURED_PORT_STRING), Integer.valueOf(UNSECURED_PORT_STRING) };
					// store found ip and port
					String foundIp = null;
					Integer foundPort = null;
					// init third octet try for my ip 3rd octet
					int myMid = ipa[2];
					// socket
					Socket s = new Socket();
					// for all ports
					search: for ( int p = 0; p < ports.length; p++ ) {
						// direction and distance of the third octet from my third octet
						boolean plus = true;
						int add = 0;
						// The third octet is tried at distances 0, -1, +1, -2, +2, -3, so a device
						// on x.x.10.x scans 10, 9, 11, 8, 12, 7. The byte cast wraps values
						// outside 0..255, so -1 becomes 255.
						for ( int k = 0; k < 3; k++ ) {
							for ( int i = 0; i < 2; i++ ) {
								// third octet
								int j = myMid + ( plus ? 1 : -1 ) * add;
								// last octet
								for ( int l = 1; l < 256; l++ ) {
									try {
										// search ip with the tried third and last octet
										ipAddressArray[2] = (byte) j;
										ipAddressArray[3] = (byte) l;
										// search ip
										final InetAddress ip = Inet4Address.getByAddress(ipAddressArray);
										// ok not same as me
										if (!ip.equals(myip)) {
											// socket address to check
											InetSocketAddress isa = new InetSocketAddress(ip.getHostAddress(), ports[p]);
											// new not connected socket
											s = new Socket();
											// timeout 10ms for test
											s.connect(isa, 10);
											// if thread is still active
											if (flagActive) {
												// if found response && test webservice
												if (s.isConnected() && testKassandraService(ip.getHostAddress(), ports[p], null, ports[p] == 8443)) {
													// socket of the found server is closed in finally
													// found!
													foundIp = ip.getHostAddress();
													foundPort = ports[p];
													// search stop
													break search;
												}
											} else {
												return null;
											}
										}
									} catch ( Throwable th ) {
										/* ignored */
									} finally {
										// close socket if exists even after exception throw
										if (s != null) {
											s.close();
										}
									}
								}
								// switch direction
								plus = !plus;
								if (!plus) {
									add++;
								}
							}
						}
					}
					// nothing found
					if (foundIp == null) {
						return null;
					}
					// found ip
					InetAddress foundAddr = null;
					try {
						// For a literal IP this does no lookup. The host name below is resolved on
						// demand, and the IP string is used when that name is blank.
						foundAddr = InetAddress.getByName(foundIp);
						// if address resolved
						if (foundAddr != null && !StringUtils.isBlankWithTrim(foundAddr.getHostAddress())) {
							// The found server is tested a second time before its address is
							// reported. A failed test keeps the raw IP, not the host name.
							boolean test = testKassandraService(foundAddr.getHostAddress(), foundPort, null, foundPort == 8443);
							// service not responding
							if (!test) {
								// not found server!!!
								foundAddr = null;
							}
						}
					} catch ( Exception ex ) {
						// dns search error
						logger.warn(ex.getMessage(), ex);
					}
					// set found address if exists
					setFoundServer(foundAddr != null && !StringUtils.isBlankWithTrim(foundAddr.getHostName()) ? foundAddr.getHostName() : foundIp, foundPort);
				} catch ( final Exception ex ) {
					// error
					logger.error(ex.getMessage(), ex);
					awa.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// show error message
							DialogUtils.prepareErrorDialog(getMyActivity(), ex.getMessage()).show();
						}
					});
				}
				// doesnt matter
				return null;
			}

			@Override
			protected void onPostExecute( Object result ) {
				super.onPostExecute(result);
				// hide progress
				hideProgress();
			}
		}.execute();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// tell that i am inactive
		flagActive = false;
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		// encrypted
		if (buttonView.equals(checkBoxConnToServerSecuredConnection)) {
			String value = editTextConnToServerPort.getText().toString();
			// change default port
			if (value == null || value.equals(UNSECURED_PORT_STRING) || value.equals(SECURED_PORT_STRING)) {
				editTextConnToServerPort.setText(isChecked ? SECURED_PORT_STRING : UNSECURED_PORT_STRING);
			}
		}
	}

	@Override
	public String getLayoutKey() {
		return this.getClass().getSimpleName();
	}
}
