/*
 * Provides an SSLSocketFactory subclass that forwards every call to the platform's default
 * factory, so its sockets and cipher suites are the default ones.
 */
package com.dalsato.allevents.utill;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the app's HTTPS connections.
 */
public class NetworkUtils2 {

	/**
	 * The app names no pins: sockets come from the platform's factory and are checked against its
	 * trusted certificates.
	 */
	public static class PinnedSocketFactory extends SSLSocketFactory {
		/**
		 * Taken once per instance; getDefault is typed as SocketFactory, hence the cast.
		 */
		private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

		@Override
		public String[] getDefaultCipherSuites() {
			return factory.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return factory.getSupportedCipherSuites();
		}

		/**
		 * Wraps an already connected socket, such as a tunnel through a proxy; with autoClose
		 * true, closing the TLS socket also closes s.
		 */
		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return factory.createSocket(s, host, port, autoClose);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return factory.createSocket(host, port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			// Like the other variants, this one only delegates; the local address and port choose
			// the outgoing end of the connection.
			return factory.createSocket(host, port, localHost, localPort);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return factory.createSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return factory.createSocket(address, port, localAddress, localPort);
		}
	}
}
