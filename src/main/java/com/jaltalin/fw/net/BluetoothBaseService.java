/*
 * Runs one RFCOMM link for a duel using three worker threads. AcceptThread waits for an incoming
 * peer, ConnectThread dials a chosen device, and ConnectedThread reads the open socket. This
 * object's monitor guards all state and thread fields. An accepted or dialled socket goes through
 * connected, which stops the other threads and starts reading. Each state change, the peer's name
 * and every chunk read are passed to BtService. When the current dial or link ends, linkEnded
 * calls start so the service listens again.
 */
package com.jaltalin.fw.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link of a duel: listens for a peer, connects to one, and reads and writes the
 * connected socket on threads of its own. Each state change, the peer's name and every chunk
 * read are handed to BtService. A lost or failed link goes back to listening.
 */
public class BluetoothBaseService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	static final String NAME = "FighterWingDuel";
	static final UUID SERVICE_UUID = UUID.fromString("6a1f6a0e-2a55-4f2c-9b0f-4657a7d2d0c1");

	private final BluetoothAdapter adapter;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;
	private int state = STATE_NONE;
	/**
	 * connected sets this flag, and it is cleared whenever the connected thread is dropped.
	 */
	private boolean server = false;

	public BluetoothBaseService(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	private synchronized void setState(int state) {
		this.state = state;
		// This runs under the lock, so BtService receives the state changes in the order they
		// happen.
		BtService.setConnectionStatus(state);
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * True when the current link was accepted while listening.
	 */
	public synchronized boolean isServer() {
		return server;
	}

	/**
	 * Drops any link and listens for a peer.
	 */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		setState(STATE_LISTEN);
		// An existing accept thread keeps waiting, because start cancels only the dial and the
		// link.
		if (acceptThread == null) {
			acceptThread = new AcceptThread();
			acceptThread.start();
		}
	}

	public synchronized void connect(BluetoothDevice device) {
		// A dial in progress is replaced. The accept thread keeps running, so a peer that dials
		// first can still be accepted.
		if (state == STATE_CONNECTING) {
			cancelConnect();
		}
		cancelConnected();
		connectThread = new ConnectThread(device);
		setState(STATE_CONNECTING);
		connectThread.start();
	}

	synchronized void connected(BluetoothSocket socket, BluetoothDevice device, boolean accepted) {
		cancelConnect();
		cancelConnected();
		// The accept thread is stopped as well, so only one link exists at a time.
		cancelAccept();
		server = accepted;
		connectedThread = new ConnectedThread(socket);
		BtService.setConnectedDevice(device.getName());
		setState(STATE_CONNECTED);
		connectedThread.start();
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(STATE_NONE);
	}

	/**
	 * Sends the bytes when connected; otherwise they are dropped.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		// Only the reference is taken under the lock. The write itself runs outside the lock, so a
		// slow send does not block state changes.
		synchronized (this) {
			if (state != STATE_CONNECTED)
				return;
			r = connectedThread;
		}
		r.write(out);
	}

	private void cancelAccept() {
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
	}

	private void cancelConnect() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnected() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
		server = false;
	}

	private synchronized void linkEnded(Thread thread) {
		// A cancelled thread has already been replaced or cleared by the time it gets the lock,
		// because cancelling happens inside synchronized methods. Only the current dial or link
		// therefore makes the service listen again.
		if (thread == connectThread || thread == connectedThread) {
			start();
		}
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket serverSocket;

		public void run() {
			try {
				serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, SERVICE_UUID);
				while (true) {
					// accept blocks until a peer connects or until cancel closes the server
					// socket. Closing it throws, which ends the thread.
					BluetoothSocket socket = serverSocket.accept();
					if (socket == null)
						continue;
					synchronized (BluetoothBaseService.this) {
						// A link already exists, so this extra peer is closed.
						if (state == STATE_LISTEN || state == STATE_CONNECTING) {
							connected(socket, socket.getRemoteDevice(), true);
							return;
						}
						close(socket);
					}
				}
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(serverSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			try {
				// Discovery slows down a connection, so it is stopped before dialling.
				adapter.cancelDiscovery();
				socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				socket.connect();
			} catch (IOException e) {
				close(socket);
				linkEnded(this);
				return;
			}
			synchronized (BluetoothBaseService.this) {
				// This is cleared before calling connected, so that its cancelConnect does not
				// close the socket that was just opened.
				connectThread = null;
			}
			connected(socket, device, false);
		}

		void cancel() {
			close(socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream in;
		private OutputStream out;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					int n = in.read(buffer);
					// A negative count means the peer closed the stream. The loop then ends and
					// linkEnded runs.
					if (n < 0)
						break;
					// The bytes are copied so that the next read into the reused buffer cannot
					// change bytes already handed on.
					byte[] chunk = new byte[n];
					System.arraycopy(buffer, 0, chunk, 0, n);
					BtService.addIncomingBytes(chunk);
				}
			} catch (IOException e) {
			}
			linkEnded(this);
		}

		void write(byte[] bytes) {
			try {
				out.write(bytes);
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(socket);
		}
	}
}
