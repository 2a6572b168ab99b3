/*
 * Holds one RFCOMM link in a process-wide singleton: init supplies the adapter, then openServer
 * waits for a peer or openClient dials mDevice. Either way a Link thread connects, publishes its
 * socket under the object's lock, calls BLHelper.connectSuccess and passes each read chunk to
 * BLHelper.receiveData. sendMessage writes on the caller's thread. Each open calls close first,
 * which makes a still-connecting thread drop its socket.
 */
package com.example.bluetoothdemo.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.JalroNex.speedDiabloLOL.BLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The two-player link: one RFCOMM connection, as host (openServer) or as client (openClient) to
 * the device chosen in DiviceListActivity. Connecting and reading run off the UI thread.
 */
public class Bluetooth {
	private static final String TAG = "Bluetooth";
	/**
	 * Host and client must use the same UUID: the host registers it in its service record and the
	 * client looks it up there.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static Bluetooth sInstance = null;

	public Activity mActivity;
	public BluetoothAdapter mBtAdapter;
	/** the device chosen in DiviceListActivity */
	public BluetoothDevice mDevice;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;
	private Thread mThread;

	public static synchronized Bluetooth getInstance() {
		if (sInstance == null) {
			sInstance = new Bluetooth();
		}
		return sInstance;
	}

	public void init(Activity activity) {
		mActivity = activity;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void openServer() {
		close();
		try {
			final BluetoothServerSocket serverSocket = mBtAdapter.listenUsingRfcommWithServiceRecord(TAG, SERVICE_UUID);
			mServerSocket = serverSocket;
			start(new Link() {
				@Override
				BluetoothSocket connect() throws IOException {
					BluetoothSocket socket = serverSocket.accept();
					// Closing after the first accept means no second peer can join this game.
					serverSocket.close();
					return socket;
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "listen failed", e);
		}
	}

	public void openClient() {
		close();
		// Read now, so a later change to mDevice does not redirect this attempt.
		final BluetoothDevice device = mDevice;
		start(new Link() {
			@Override
			BluetoothSocket connect() throws IOException {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				socket.connect();
				return socket;
			}
		});
	}

	public void sendMessage(String message) {
		try {
			// Uses the default charset; before a link is up mSocket is null and the exception is
			// only logged.
			mSocket.getOutputStream().write(message.getBytes());
		} catch (Exception e) {
			Log.e(TAG, "send failed", e);
		}
	}

	/** Closes the sockets and ends the thread; does nothing when nothing is open. */
	public synchronized void close() {
		if (mThread != null) {
			// Nulling mThread makes a Link still in connect() close its socket when it returns;
			// closing the sockets makes a blocked accept or read throw and end the thread.
			mThread.interrupt();
			mThread = null;
		}
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		mServerSocket = null;
		mSocket = null;
	}

	private synchronized void start(Link link) {
		mThread = new Thread(link, TAG);
		mThread.start();
	}

	/** Connects, tells the game, then hands it every chunk read until the link ends. */
	private abstract class Link implements Runnable {
		abstract BluetoothSocket connect() throws IOException;

		@Override
		public void run() {
			try {
				BluetoothSocket socket = connect();
				synchronized (Bluetooth.this) {
					// A newer open or a close ran while connect() blocked, so this socket is no
					// longer wanted.
					if (mThread != Thread.currentThread()) {
						socket.close();
						return;
					}
					mSocket = socket;
				}
				BLHelper.connectSuccess();
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[1024];
				int count;
				// read returns -1 at end of stream; each chunk is whatever had arrived, so one
				// sent string may come split or joined with the next.
				while ((count = in.read(buffer)) > 0) {
					BLHelper.receiveData(new String(buffer, 0, count));
				}
			} catch (IOException e) {
				Log.e(TAG, "link ended", e);
			}
		}
	}
}
