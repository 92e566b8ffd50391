/*
 * Wraps JSON-over-HTTP calls to a remote service. The constructor builds the base URL and timeout
 * from shared preferences (or from an explicit timeout), then an HTTP client whose scheme, port
 * and timeouts come from the same settings; setUrlThis can later replace both URL and client.
 * remoteCall posts a body to the base URL plus an optional sub-path and returns the raw response
 * stream, and the remoteCallReturn* methods read that stream, parse it with Gson and either throw
 * or show an error dialog on failure. Every outcome updates one static communication state, and
 * each change of it is broadcast as an Intent.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.view.SettingsActivity;

/**
 * Napojenie sa na remote interface.
 */
public class RemoteHelper {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String TRUSTSTORE_PASS = "TRUSTSTORE_PASSWORD";
	
	/**
	 * Communication states held in lastCommunicationState; only FAILURE and OK are ever broadcast,
	 * NONE is just the starting value.
	 */
	public static final int COMMUNICATION_NONE = -1;
	public static final int COMMUNICATION_FAILURE = 0;
	public static final int COMMUNICATION_OK = 1;
	/**
	 * Extra key of the broadcast Intent; its value is one of the COMMUNICATION_* ints boxed as
	 * Integer.
	 */
	public static final String PARAM_COMMUNICATION_STATE = "PARAM_COMMUNICATION_STATE";
	public static final String ACTION_COMMUNICATION_STATE = "ACTION_COMMUNICATION_STATE";
	/**
	 * Static, so shared by every instance; because it starts as NONE, the first OK or FAILURE
	 * after the process starts is always broadcast.
	 */
	public static volatile int lastCommunicationState = COMMUNICATION_NONE;
	
	public static final String ENCODING = "UTF-8";

	/**
	 * Base URL made of scheme, host, port and APP_URL with no trailing slash; remoteCall appends
	 * "/" and the sub-path.
	 */
	private String url = null;

	/**
	 * The constructor gives this client a cookie store, so cookies persist across calls made
	 * through this instance.
	 */
	private HttpClient client;

	private Context context;

	public static final String APP_URL = "KassandraService/json";

	/**
	 * Milliseconds, used when neither the constructor argument nor a parseable setting supplies a
	 * timeout.
	 */
	public static final int DEFAULT_TIMEOUT = 20000;

	/** Casovy limit v milisekundach */
	private Integer timeout = null;
	
	/** Zobrazenie error dialogu s chybou pri vyhodeni vynimky */
	private boolean showMessages = true;
	
	/** Ci sa vysielaju data encryptovane */
	private Boolean encrypted = null;
	
	/**
	 * Dates are written and parsed with millisecond precision and a numeric zone offset.
	 */
	private Gson gson;

	public RemoteHelper(Context context) {
		this(context, null);
	}

	public RemoteHelper(Context context, Integer timeout) {
		this.context = context;

		this.timeout = timeout;
		
		// An explicit timeout means the settings value is ignored; with null, loadUrlFromSettings
		// may set timeout from preferences, clamped to the settings range.
		loadUrlFromSettings(timeout != null);
		
		// Still null only when the stored timeout was blank or not a number (the parse error is
		// caught), so a setting of "abc" ends at 20000 ms.
		if (this.timeout == null)
			this.timeout = DEFAULT_TIMEOUT;
		
		// Must come after the timeout is settled, because the client's connection and socket
		// timeouts are copied from it here.
		client = getNewHttpClient();

		BasicCookieStore cookieStore = new BasicCookieStore();
		((DefaultHttpClient) client).setCookieStore(cookieStore);
		
		gson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
				.create();
	}

	/**
	 * Builds an HTTP/1.1 client for a single scheme: plain http, or https through
	 * KassandraSSLSocketFactory over the truststore loaded from the raw resource. Any exception
	 * here, including a non-numeric port setting, is logged and yields a default client without
	 * these params.
	 */
	private HttpClient getNewHttpClient() {
		DefaultHttpClient client;
		
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			char[] password = TRUSTSTORE_PASS.toCharArray();
			InputStream in = context.getResources().openRawResource(R.raw.truststore);
			trustStore.load(in, password);
			in.close();

			SSLSocketFactory sf = new KassandraSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			// auxilary http params
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);

			HttpProtocolParams.setContentCharset(params, ENCODING);
			HttpProtocolParams.setHttpElementCharset(params, ENCODING);

			SchemeRegistry registry = new SchemeRegistry();
			// http alebo https, port sa berie z nastaveni
			
			boolean encrypted;
			// A non-null encrypted field, set by setUrlThis or setEncrypted, overrides the
			// "kassandra.encryptComm" preference.
			if (this.encrypted == null) {
				encrypted = PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("kassandra.encryptComm", false);
			}
			else
				encrypted = this.encrypted;
			
			// The port of the registered scheme is read from the "kassandra.port" preference,
			// default 8080.
			int port = Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("kassandra.port","8080").trim());
			
			if (!encrypted)
				registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), port));
			else
				registry.register(new Scheme("https", sf, port));
			
			
			// A thread-safe connection manager lets one client serve calls from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			client = new DefaultHttpClient();
		}

		return client;
	}

	/** Casovy limit v milisekundach */
	public Integer getTimeout() {
		return timeout;
	}

	/** Casovy limit v milisekundach */
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public boolean isShowMessages() {
		return showMessages;
	}

	public void setShowMessages(boolean showMessages) {
		this.showMessages = showMessages;
	}

	public Boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Nastavuje komunikaciu na zadany host a port
	 */
	public void setUrlThis(String hostIp, int port, boolean encrypted) {
		StringBuilder sb = new StringBuilder();
		// Set before the client is rebuilt, so getNewHttpClient registers the matching http or
		// https scheme.
		this.encrypted = encrypted;
		
		sb.append(encrypted ? "https://" : "http://");
		sb.append(hostIp.trim());
		sb.append(":");
		sb.append("" + port);
		sb.append("/");
		sb.append(APP_URL);
		
		// Shuts down the old client's pooled connections before replacing it; url is assigned only
		// after the new client exists.
		if (client != null)
			client.getConnectionManager().shutdown();
		client = getNewHttpClient();
		this.url = sb.toString();
	}

	/**
	 * Builds url from the hostname (default localhost), port (default 8080) and encryption
	 * preferences. Parsing the port with Integer.valueOf means a non-numeric port throws
	 * NumberFormatException out of the constructor.
	 */
	private void loadUrlFromSettings(boolean ignoreTimeoutFromSettings) {
		StringBuilder sb = new StringBuilder();
		
		boolean encrypted;
		if (this.encrypted == null) {
			encrypted = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("kassandra.encryptComm", false);
		}
		else
			encrypted = this.encrypted;
		
		sb.append(encrypted ? "https://" : "http://");
		sb.append(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("kassandra.hostname", "localhost").trim());
		sb.append(":");
		sb.append(Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("kassandra.port","8080").trim()));
		sb.append("/");
		sb.append(APP_URL);
		
		// An out-of-range timeout is clamped to MIN_TIMEOUT or MAX_TIMEOUT, and the clamped value
		// is written back to the settings; a parse failure is only logged and leaves timeout
		// unchanged.
		if (!ignoreTimeoutFromSettings) {
			String sTimeout = PreferenceManager
					.getDefaultSharedPreferences(context)
					.getString("kassandra.timeout",String.valueOf(DEFAULT_TIMEOUT));
			if (sTimeout != null && !sTimeout.trim().isEmpty())
				try {
					this.timeout = Integer.valueOf(sTimeout);
					if (this.timeout < SettingsActivity.BaseSettingsFragment.MIN_TIMEOUT) {
						this.timeout = SettingsActivity.BaseSettingsFragment.MIN_TIMEOUT;
						storeTimeoutSettings(this.timeout);
					}
					else
					if (this.timeout > SettingsActivity.BaseSettingsFragment.MAX_TIMEOUT) {
						this.timeout = SettingsActivity.BaseSettingsFragment.MAX_TIMEOUT;
						storeTimeoutSettings(this.timeout);
					}
				} catch (Throwable th) {
					logger.warn(th.getMessage());
				}
		}
		
		this.url = sb.toString();
	}

	private void storeTimeoutSettings(int timeout) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString("kassandra.timeout", String.valueOf(timeout));
		edit.commit();
	}

	/**
	 * Returns the response body stream, or null when the response has no entity, and the caller
	 * must close it. Any HTTP response, whatever its status, counts as COMMUNICATION_OK.
	 */
	protected InputStream remoteCall(String subUrl, Object params)
		throws IOException {
		Version.applyBGVersionToRemoteObject(params);

		// A null subUrl posts to the base URL itself; otherwise the trimmed sub-path is appended
		// after "/".
		HttpPost post = new HttpPost(url
			+ (subUrl != null ? "/" + subUrl.trim() : ""));
		
		logger.debug(post.getURI().toString());
		
		if (params != null) {
			// A String params is sent as it is, as already-formed JSON; any other object is
			// serialized by Gson. A null params sends no body.
			String s = params != null && params instanceof String ? params
				.toString() : gson.toJson(params);
			StringEntity p = new StringEntity(s, ENCODING);
			post.setEntity(p);
		}
		post.setHeader("Accept", "application/json;charset=" + ENCODING);
		post.setHeader("Content-type", "application/json;charset=" + ENCODING);
		
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			
			broadcastCommunicationState(COMMUNICATION_OK);
			
			InputStream content = (ent != null ? ent.getContent() : null);
	
			return content;
		} catch (SocketTimeoutException ex) {
			logger.error(ex.getMessage(), ex);
			broadcastCommunicationState(COMMUNICATION_FAILURE);
			throw new ConnectException(context.getResources().getString(
				R.string.communication_failure));
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
			broadcastCommunicationState(COMMUNICATION_FAILURE);
			throw new ConnectException(context.getResources().getString(
				R.string.communication_failure));
		}
	}

	/**
	 * Posle broadcast so zmenenym stavom komunikacie
	 * @param commState
	 */
	private synchronized void broadcastCommunicationState(int commState) {
		// The method-level lock covers only this instance; the class lock makes the
		// compare-and-set of the static state atomic across all instances, so one change is
		// broadcast once.
		synchronized (RemoteHelper.class) {
			if (commState != lastCommunicationState) {
				lastCommunicationState = commState;

				if (commState != COMMUNICATION_NONE) {
					Intent i = new Intent(ACTION_COMMUNICATION_STATE);
					i.putExtra(PARAM_COMMUNICATION_STATE, Integer.valueOf(commState));
					context.sendBroadcast(i);
				}
			}
		}
	}

	/**
	 * Outside an Activity there is no UI thread to post a dialog to, so the error is rethrown as
	 * IllegalStateException; inside one, the dialog is posted to the UI thread and the caller
	 * continues.
	 */
	private void showErrorMessage(final Throwable th) {
		if (!(context instanceof Activity))
			throw new IllegalStateException(th.getMessage(), th);
		else 
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareErrorDialog(
						RemoteHelper.this.context, th.getMessage()).show();
				}
			});
	}
	
	/**
	 * Expects the body to be a JSON string, so a body of "\"42\"" yields 42. Returns null when
	 * there is no body, or on a failure that showMessages turns into a dialog.
	 */
	public String remoteCallReturnString(String subUrl, Object params) {
		String s = null;
		
		try {
			InputStream is = remoteCall(subUrl, params);
			try {
				String jsonResponse = StringUtils.stringFromInputStream(is,ENCODING);
				s = gson.fromJson(jsonResponse, String.class);
			} finally {
				if (is != null)
					is.close();
			}
		} catch (Throwable th) {
			// Also reached when parsing fails after remoteCall has already broadcast OK, so a bad
			// body flips the state to FAILURE.
			broadcastCommunicationState(COMMUNICATION_FAILURE);
			
			// With showMessages off, every failure, including the ConnectException from
			// remoteCall, reaches the caller as an IllegalStateException.
			if (!showMessages)
				throw new IllegalStateException(th.getMessage(), th);
			else {
				logger.error(th.getMessage(), th);
				
				showErrorMessage(th);
			}
		}
		
		return s;
	}
	
	public Long remoteCallReturnLong(String subUrl, Object params) {
		String s = remoteCallReturnString(subUrl, params);
		
		// "42" becomes 42L; a string that is not a whole number throws NumberFormatException here,
		// outside the handling above.
		return s != null ? Long.valueOf(s) : null;
	}

	/**
	 * Same flow as remoteCallReturnString, but parses the body into clazzReturnType; returns null
	 * after a failure that is shown as a dialog.
	 */
	public Object remoteCallReturnObject(String subUrl, Class<?> clazzReturnType, Object params) {
		Object ret = null;
		String jsonResponse = "";
		
		try {
			InputStream is = remoteCall(subUrl, params);
			try {
				jsonResponse = StringUtils.stringFromInputStream(is,ENCODING);
				ret = gson.fromJson(jsonResponse, clazzReturnType);
			} finally {
				if (is != null)
					is.close();
			}
		} catch (Throwable th) {
			broadcastCommunicationState(COMMUNICATION_FAILURE);
			
			if (!showMessages)
				throw new IllegalStateException(th.getMessage(), th);
			else {
				// jsonResponse is still "" when the failure happened before the body was read.
				logger.error("RemoteHelper-jsonResponse: " + jsonResponse);
				logger.error(th.getMessage(), th);
				
				showErrorMessage(th);
			}
		}
		
		return ret;
	}
	
	/** Na rozdiel od remoteCallReturnObject vynimky nezachytava, ale vyhadzuje dalej.
	 */
	public Object remoteCallReturnObjectAndThrow(String subUrl, Class<?> clazzReturnType, Object params) throws IOException {
		// Transport failures propagate as the ConnectException from remoteCall; only a Gson parse
		// failure is broadcast here and wrapped in IllegalStateException, and the stream is closed
		// in every case.
		Object ret = null;
		String jsonResponse = "";
		
		InputStream is = remoteCall(subUrl, params);
		try {
			jsonResponse = StringUtils.stringFromInputStream(is,ENCODING);
			try {
				ret = gson.fromJson(jsonResponse, clazzReturnType);
			} catch (Throwable th) {
				logger.error("RemoteHelper-jsonResponse: " + jsonResponse);
				logger.error(th.getMessage(), th);
				
				broadcastCommunicationState(COMMUNICATION_FAILURE);
				throw new IllegalStateException(th.getMessage(), th);
			}
		} finally {
			if (is != null)
				is.close();
		}
		
		return ret;
	}

	/**
	 * True only when an active network exists and reports itself connected; no request is sent to
	 * the server.
	 */
	public static boolean isConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

}
