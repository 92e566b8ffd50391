package sk.zalriro.kassandra.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory that trusts the certificates of the given trust store (R.raw.truststore,
 * see RemoteHelper). Host names are checked by the verifier the caller sets.
 */
public class KassandraSSLSocketFactory extends SSLSocketFactory {

	public KassandraSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
