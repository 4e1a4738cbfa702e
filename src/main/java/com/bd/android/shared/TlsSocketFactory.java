/*
 * Builds one TLS context lazily on first use and reuses it for every socket. Each connection is
 * made with the timeouts taken from the request parameters, and the host name is checked against
 * the certificate before the socket is returned.
 */
package com.bd.android.shared;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for the "https" scheme. Its sockets come from a TLS context whose server checks
 * go through DefaultTrustManager, and the certificate must be issued for the host connected to.
 */
class TlsSocketFactory implements LayeredSocketFactory {
	
	private SSLContext sslContext = null;
	
	/**
	 * Null key managers mean no client certificate is offered. Any setup failure, including
	 * DefaultTrustManager finding no trust manager, is rethrown as IOException to fit the
	 * factory's signatures.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext result = SSLContext.getInstance("TLS");
			result.init(null, new TrustManager[] { new DefaultTrustManager () }, null);
			return result;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		// HttpManager sets these to its connect timeout and to 33000 ms.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);		
		SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());
        
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
            	localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        sslSocket.connect(remoteAddress, connTimeout);
        // The read timeout is set before verification, so it also covers the handshake that
        // verification starts.
        sslSocket.setSoTimeout(soTimeout);	        
        // Fetching the session runs the TLS handshake, so DefaultTrustManager checks the chain
        // here. The host name must then match the certificate, or an SSLException is thrown.
        new BrowserCompatHostnameVerifier().verify(host, sslSocket);
        
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Every socket from this factory is TLS.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket and checks the host name the same way.
		Socket sslSocket = getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		new BrowserCompatHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}

	@Override
	public boolean equals(Object o) {
		// Any two instances compare equal, and hashCode is per class, so equal objects hash alike.
		return ((o != null) && (o.getClass().equals(TlsSocketFactory.class)));
	}
	
	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}
}
