/*
 * Holds connection settings that are shared process-wide in static fields and JVM state: proxies,
 * timeouts, trusted hosts, an alternate download command and certificate revocation list (CRL)
 * checking. setup declares the options and installs a default HTTPS hostname verifier that accepts
 * a server when its certificate common name is in the trusted hosts list. loadDefaults fills in
 * the timeouts and CRL settings. processArguments copies the options into the static fields, proxy
 * and timeout system properties and the default Authenticator, so it must run before the getters
 * or validateAgainstCRL reflect user input. validateAgainstCRL loads and verifies the CRL on first
 * use and caches it for later connections.
 */
package com.hp.swa.command;

import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.SystemException;
import com.hp.swa.exception.UsageException;
import com.hp.swa.exception.ValidationException;
import com.hp.swa.util.Log;
import com.hp.swa.util.SWAProperties;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Handles general connection binary arguments that would be re-used between tasks..
 */
public class ConnectionOptions
{
    /**
     *	Extended command option for ftp proxy.
     */
    public static final String FTP_PROXY_NAME = "ftp_proxy";

    /**
     *	Extended command option for http proxy.
     */
    public static final String HTTP_PROXY_NAME = "http_proxy";

	/**
     *	Extended command option for https proxy.
     */
    public static final String HTTPS_PROXY_NAME = "https_proxy";

    /**
     *	Extended command option to specify timeout for downloads in milliseconds.
     */
    public static final String CONNECT_TIMEOUT = "connect_timeout";

	/**
	 * Milliseconds, kept as a string because processArguments copies it directly into a system
	 * property.
	 */
	public static final String CONNECT_TIMEOUT_DEF = "120000";

    /**
     *The system proporty to specify timeout for downloads in milliseconds.
     */
     public static final String SYS_CONNECT_TIMEOUT = "sun.net.client.defaultConnectTimeout";

    /**
     *	Extended command option to specify timeout for reading inputstream.
     */
    public static final String READ_TIMEOUT = "read_timeout";

	/**
	 * Default value of read_timeout.
	 */
	public static final String READ_TIMEOUT_DEF = "120000";

	/**
	 * The system property to specify timeout.
	 */
	public static final String SYS_READ_TIMEOUT = "sun.net.client.defaultReadTimeout";


	/**
	 *	The extended command option used to determine which certificate revocation list to use when validating
	 *	certificates when downloading contents from a server via SSL.
	 */
	public static final String CRLURL = "crl_url";
	/**
	 * Default CRL location, fetched only when CRL checking is on and validateAgainstCRL runs.
	 */
	public static final String CRLURL_DEF = "http://crl.verisign.com/RSASecureServer.crl";

	/**
	 * When this flag is false, validateAgainstCRL returns without any checks.
	 */
	public static final String CRLCHECK = "crl_check";
	public static final String CRLCHECK_DEF = "true";

	/**
	 * Certificate common names that the custom hostname verifier accepts.
	 */
	public static final String TRUSTED_HOSTS = "trusted_hosts";

	public static final String DOWNLOAD_COMMAND = "download_command";

	private static String ftpProxy = null;
	private static String httpProxy = null;
	private static String httpsProxy = null;
	private static URL crlURL = null;
	/**
	 * Set by loadCRL and reused by every later validateAgainstCRL call in the process.
	 */
	private static X509CRL crl = null;
	/**
	 * True until processArguments overwrites it with the crl_check option.
	 */
	private static boolean crlcheck = true;
	/**
	 * Null when the option is absent, which makes the hostname verifier reject every call.
	 */
	private static List trustedHosts = null;

	private static String downloadCommand = null;

	/**
	 * Returns the external download command that was specified with the
	 * download_command option, or null if none was given.
	 */
	public static String getAlternateGetCommand()
	{
		return downloadCommand;
	}

	/**
	 * Get list of hosts that we will trust if the certificate matches one
	 * listed in this list of trusted domains.
	 */
	public static Collection getTrustedHosts()
	{
		// Returns the field itself, which is null before processArguments runs or when no trusted
		// hosts were given.
		return trustedHosts;
	}

	/**
	 * Provides access to the URL that we contact for the CRL.
	 */
	public static URL getCrlURL()
	{
		return crlURL;
	}

	/**
	 * Provides access to the crlCheck boolean.
	 */
	public static boolean getCrlCheck()
	{
		return crlcheck;
	}

	/**
	 * Defines the extended options that we handle.
	 */
	public static void setup(SWAProperties props) throws SWAException
	{
		// Replaces the default verifier for HttpsURLConnection instances created afterward, so it
		// runs before any options are read.
		setupHostnameVerifier();
		props.allowOption("string", FTP_PROXY_NAME);
		props.allowOption("string", HTTP_PROXY_NAME);
		props.allowOption("string", HTTPS_PROXY_NAME);
		props.allowOption("string", CRLURL);
		props.allowOption("flag", CRLCHECK);
		props.allowOption("list", TRUSTED_HOSTS);
		props.allowOption("string", DOWNLOAD_COMMAND);
		props.allowOption("string", CONNECT_TIMEOUT);
		props.allowOption("string", READ_TIMEOUT);
	}

	public static void loadDefaults(SWAProperties props) throws SWAException
	{
		props.setProperty(CONNECT_TIMEOUT,CONNECT_TIMEOUT_DEF);
		props.setProperty(READ_TIMEOUT, READ_TIMEOUT_DEF);
		props.setProperty(CRLURL, CRLURL_DEF);
		props.setProperty(CRLCHECK, CRLCHECK_DEF);
	}
	/**
	 * Gets common name for certificate.
	 */
	private static String getCommonName(X509Certificate x509cert)
	{
		String res = null;

	    String subjDN = null;

	    if (x509cert != null)
		{
			// Captures the text after the first "CN=" up to the next comma, e.g. "CN=host.example,
			// O=Org" gives "host.example".
			String regex = "CN=([^,]*)";
			Pattern pattern = Pattern.compile(regex) ;

			subjDN = x509cert.getSubjectDN().getName();
			Matcher matcher = pattern.matcher(subjDN);
			boolean matches = matcher.find();

			if (matches)
				res = matcher.group(1);
		}

		if ( res == null)
		{
			Log.log(Log.VERBOSE, "Failed to determine Common Name from certificate. Certificate subject distinguished name is " +
				subjDN);
		}

		return res;
	}

	private static String getPeerCommonName(SSLSession sslSession) throws SSLPeerUnverifiedException
	{
		String res =null;

		Certificate[] certs = sslSession.getPeerCertificates();
		// The first certificate in the peer chain is the server's own certificate.
		X509Certificate x509cert = (X509Certificate)certs[0];

		Log.log(Log.DEBUG, "Peer Cert=" + x509cert);

		res = getCommonName(x509cert);

		if (res == null)
		{
			Log.log(Log.VERBOSE, "Failed to determine Common Name for sslSession.");
		}

		return res;
	}
 /**
	 * Set-up a custom Hostname verification.
	 * This needs to be run before any thing that is dependent on hostname not being null.
	 */
    private static void setupHostnameVerifier()
    {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier()
		{
			// Accepts a connection only when the certificate common name appears in trusted_hosts;
			// the URL hostname itself is only logged.
			public boolean verify(String urlHostname, SSLSession sslSession)
			{
				String certCommonName = null;

				try
				{
					certCommonName = getPeerCommonName(sslSession);
				}
				catch (SSLPeerUnverifiedException e)
				{
					// A peer without certificates is always rejected.
					return false;
				}

				Log.log(Log.VERBOSE, "Certificate issued to " + certCommonName + " does not match url hostname " + urlHostname);
				Collection trustedHosts = getTrustedHosts();

				Log.log(Log.DEBUG, "urlHostname= " + urlHostname);
				Log.log(Log.DEBUG, "certCommonName= " + certCommonName);
				Log.log(Log.DEBUG, "trustedHosts= " + trustedHosts);

				// Matching uses the list's contains, i.e. equals on each entry, so it is an exact
				// string comparison with no wildcards.
				if ( trustedHosts != null &&
					certCommonName != null &&
					trustedHosts.contains(certCommonName))
				{
					Log.log(Log.VERBOSE, "Certificate matches trusted host " + certCommonName);

					return true;
				}

				Log.log(Log.WARN, "Verified certificate was issued with the following common name, none of which are in the 'trusted_hosts' list:  " + certCommonName);

				return false;
			}
		} );
        
        return;
    }
    
  /**
  	* Set the system to use a specified proxy.
  	*/
	private static void setProxy(String protocol, String arg) throws UsageException
	{
		// Does nothing when the option was not given.
		if (protocol == null || arg == null)
			return;

		URL proxyURL = null;
		try
		{
			 proxyURL = new URL(arg);
		}
		catch (MalformedURLException e)
		{
			throw new UsageException("Specified " + protocol +
							"_proxy is not a valid URL.");
		}

		String host = proxyURL.getHost();
		// getPort returns -1 when the URL has no explicit port, so the port property is left
		// unset.
		int port = proxyURL.getPort();
		String userInfo = proxyURL.getUserInfo();

		Properties systemProps = System.getProperties();
		if (systemProps != null)
		{
			if (host != null)
				systemProps.setProperty(protocol + ".proxyHost", host);
			if (port >= 0)
				systemProps.setProperty(protocol + ".proxyPort", Integer.toString(port));
		}

		if (userInfo != null)
		{
			// The process has a single default Authenticator, so with several proxies the last
			// call with user info wins (https, given the order in processArguments).
			Authenticator.setDefault(new ProxyAuthenticator(userInfo));
		}
	}

	/**
	 * Hides the user info (credentials) of a proxy URL for logging.
	 */
	private static String hideUserInfo(String proxy)
	{
		if (proxy == null)
			return null;
		return proxy.replaceFirst("//[^/@]*@", "//***@");
	}

	/**
	 * Finds the certificate that matches the specified principal in the trustStore.
	 * @param principal
	 * @return the certificate, or null if none matches.
	 */
	public static X509Certificate locateCACert(X500Principal principal) throws SWAException
	{
		TrustManagerFactory tmf = null;
		try
		{
			tmf = TrustManagerFactory.getInstance("SunX509");
			// A null KeyStore makes the factory use the JVM's default trust store.
			tmf.init( (KeyStore) null);
		}
		catch (Exception e)
		{
			throw new SystemException("Failed to load trusted certificates from the trustStore.");
		}

		TrustManager[] managers = tmf.getTrustManagers();

		for (int i = 0; i < managers.length; i++)
		{
			X509TrustManager x509tm = (X509TrustManager)managers[i];
			X509Certificate[] caCerts = x509tm.getAcceptedIssuers();
			for (int j = 0; j < caCerts.length; j++)
			{
				X509Certificate ca = caCerts[j];
				X500Principal caPrincipal = ca.getSubjectX500Principal();
				// Compares subject names only; the first match is returned and its signature is
				// checked by the caller.
				if (principal.equals(caPrincipal))
					return ca;
			}
		}

		return null;
	}

	private static String getProxyFor(URL url)
	{
		String protocol = url.getProtocol();
		if ("ftp".equals(protocol))
			return ftpProxy;
		if ("http".equals(protocol))
			return httpProxy;
		if ("https".equals(protocol))
			return httpsProxy;
		else
			return null;
	}

	/**
	 * Downloads the CRL, finds the certificate whose subject is the CRL issuer in the trust store,
	 * and verifies the CRL signature with its public key; each failure ends in an exception.
	 */
	public static void loadCRL() throws SWAException
	{
		if (crlURL == null)
			throw new UsageException("Argument \"" + CRLURL + "\" is not specified.");

		Log.log(Log.VERBOSE, "Loading CRL from " + crlURL);
		try
		{
			// Uses the proxy system properties already set by processArguments.
			InputStream crlIs = crlURL.openStream();
			BufferedInputStream bis = new BufferedInputStream(crlIs);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			crl = (X509CRL)cf.generateCRL(bis);
		}
		catch (Exception e)
		{
			Log.log(Log.DEBUG, "Exception trying to load CRL. Exception: " + e.getMessage());

			// The proxy hint depends on whether a proxy is configured for the CRL URL's protocol.
			String myProxy = getProxyFor(crlURL);
			final String proxyMsg;

			if (myProxy == null)
				proxyMsg = "It may be necessary to specify a proxy.";
			else
				proxyMsg = "This could indicate a problem with your proxy, which is is currently set to \"" + myProxy + "\".";

			throw new UsageException("Unexpected error while downloading CRL from \"" +
					crlURL + "\" specified by extended option \"" + CRLURL + "\".  " +
					proxyMsg + "  Alternatively, you may choose to disable CRL checking." +
					"  Error was \"" + e.getMessage() + "\".");
		}

		Log.log(Log.VERBOSE, "Searching for certificate used to sign CRL.  Principal is " + crl.getIssuerX500Principal());
		X509Certificate caCert = locateCACert(crl.getIssuerX500Principal());

		if (caCert == null)
			throw new ValidationException("Failed to validate CRL loaded from \"" + crlURL + "\"." +
					" Unable to locate certificate used to sign the certificate revocation list.");

		try
		{
			// verify throws when the signature does not match the key, which leads to the
			// UsageException below.
			crl.verify(caCert.getPublicKey());
		}
		catch (Exception e)
		{
			Log.log(Log.DEBUG, "Failed to verify CRL. Exception was " + e.getMessage());
			throw new UsageException("Failed to validate CRL loaded from \"" + crlURL + "\"." +
					" The certificate revocation list at this location appears to be currupt.");
		}
	}


	/**
	 * Performs validation against certificate revocation list.
	 */
	public static void validateAgainstCRL(HttpsURLConnection sslConn) throws SSLPeerUnverifiedException, SWAException
	{
		if (crlcheck == false)
		{
			//
			//Skip CRL check
			//
			return;
		}

		if (crl == null)
		{
			// Loads the CRL lazily, so after one successful load later connections reuse the
			// cached copy.
			loadCRL();
		}

		//
		//Look to make sure that the server's certificate was signed
		//with the same certificate used to sign the configured CRL
		//
		Certificate[] certs = sslConn.getServerCertificates();
		// The last certificate in the chain is the one closest to the root; for a chain [server,
		// intermediate], the intermediate's issuer must equal the CRL issuer.
		X509Certificate lastCert = (X509Certificate)certs[certs.length - 1];
		X500Principal issuerPrincipal = lastCert.getIssuerX500Principal();

		if (crl != null && !issuerPrincipal.equals(crl.getIssuerX500Principal()))
		{
			Log.log(Log.VERBOSE, "Server certificate issuer is " + issuerPrincipal);
			Log.log(Log.VERBOSE, "CRL issuer is " + crl.getIssuerX500Principal());

			throw new UsageException("Certificate issued to " + getCommonName(lastCert) +
				" was not signed by the same certificate as the " +
				" certificate revocation list (CRL) \"" + crlURL + "\", specified" +
				" by the \"" + CRLURL + "\" extended option. " +
				"It may be necessary to disable the " +
				"CRL checking with the \"" + CRLCHECK + "\" option.");
		}

		// Each certificate in the chain is checked, and the first revoked one stops the connection
		// with SSLPeerUnverifiedException.
		for (int i = 0; i < certs.length; i++)
		{
			X509Certificate cert = (X509Certificate)certs[i];
			Log.log(Log.VVERBOSE, "Validating certificate " + cert.getSerialNumber() + " against CRL.");
			if (crl.isRevoked(cert))
			{
				throw new SSLPeerUnverifiedException( "Certificate issued to " + getCommonName(cert) +
					" has been revoked.");
			}
		}
	}

	/**
	 * Process command line arguments related to connectivity.
	 */
    public static void processArguments(SWAProperties props) throws SWAException
    {
        trustedHosts = props.getList(TRUSTED_HOSTS);
        Log.log(Log.DEBUG, "Option: " + TRUSTED_HOSTS + " = " + trustedHosts);

        ftpProxy = props.getProperty(FTP_PROXY_NAME);
        httpProxy = props.getProperty(HTTP_PROXY_NAME);
        httpsProxy = props.getProperty(HTTPS_PROXY_NAME);

        Log.log(Log.DEBUG, "Option: ftpProxy = " + hideUserInfo(ftpProxy));
        Log.log(Log.DEBUG, "Option: httpProxy = " + hideUserInfo(httpProxy));
        Log.log(Log.DEBUG, "Option: httpsProxy = " + hideUserInfo(httpsProxy));

		// The order matters for the shared Authenticator, as noted in setProxy.
		setProxy("ftp", ftpProxy);
		setProxy("http", httpProxy);
		setProxy("https", httpsProxy);

		downloadCommand = props.getProperty(DOWNLOAD_COMMAND);

		// Timeouts; defaults are set in loadDefaults()
		String connectTO = props.getProperty(CONNECT_TIMEOUT);
		String readTO    = props.getProperty(READ_TIMEOUT);

		Log.log(Log.DEBUG,"Option: connect_timeout=" + connectTO);
		Log.log(Log.DEBUG,"Option: read_timeout=" + readTO);

		//Setting timeouts
		System.setProperty(SYS_CONNECT_TIMEOUT, connectTO);
		System.setProperty(SYS_READ_TIMEOUT, readTO);

		crlcheck = props.getPropertyAsBool(CRLCHECK);

		String prop = props.getProperty(CRLURL);
		// When the option is absent, crlURL keeps its previous value.
		if (prop != null)
		{
			try
			{
				crlURL = new URL(prop);
			}
			catch (Exception e)
			{
				throw new UsageException("Failed to constuct valid URL for " + CRLURL + " from " + prop);
			}
		}

		Log.log(Log.DEBUG, "Option: " + CRLCHECK + " = " + crlcheck);
        Log.log(Log.DEBUG, "Option: crlURL = " + crlURL);

        // With loadDefaults applied, crl_url has a value, so this only triggers when the defaults
        // were not loaded or were overridden.
        if (crlcheck && crlURL == null)
        	throw new UsageException("Failed to constuct valid URL for " + CRLURL + " when " + CRLCHECK + " specified.");
	}
}
