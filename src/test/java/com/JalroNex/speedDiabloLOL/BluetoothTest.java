/*
 * Robolectric tests of the two-player link driven through BLHelper: hosting and being joined, data
 * each way, disconnecting, and joining the paired device picked in DiviceListActivity. The link's
 * thread runs on its own, so tests wait with Host.await for the game's log line instead of
 * asserting at once. tearDown closes the singleton so the next test inherits no open socket or
 * thread.
 */
package com.JalroNex.speedDiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a freshly started game.
	 */
	private final DiabloLOL game = Host.start();
	private final BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

	@After
	public void tearDown() {
		Bluetooth.getInstance().close();
	}

	/** Hosts a game that the peer joins; returns the link's socket. */
	private BluetoothSocket hostAndConnect() throws Exception {
		BLHelper.onBluetoothHost();
		// Read by reflection because the field is private; deviceConnected lets the shadow's
		// blocked accept return as if the peer had joined.
		BluetoothServerSocket server = ReflectionHelpers.getField(Bluetooth.getInstance(), "mServerSocket");
		BluetoothSocket socket = shadowOf(server).deviceConnected(peer);
		// connectSuccess() is logged only after the Link thread has set mSocket, so later sends
		// have a socket to write to.
		Host.await(() -> Host.reached("connectSuccess()"));
		return socket;
	}

	@Test
	public void hostReceivesThePeersData() throws Exception {
		BluetoothSocket socket = hostAndConnect();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Bytes fed to the shadow socket come out of the Link thread's read and reach the game as
		// one receiveData string.
		shadowOf(socket).getInputStreamFeeder().write("move 3".getBytes());
		Host.await(() -> Host.reached("receiveData(move 3)"));
	}

	@Test
	public void sendDataReachesThePeerAndDisconnectClosesTheLink() throws Exception {
		BluetoothSocket socket = hostAndConnect();
		BLHelper.sendData("hit");
		byte[] sent = new byte[3];
		// No wait here: the bytes are expected in the sink as soon as sendData returns.
		assertEquals(3, shadowOf(socket).getOutputStreamSink().read(sent));
		assertEquals("hit", new String(sent));
		BLHelper.onBluetoothDisconnect();
		assertFalse(socket.isConnected());
	}

	@Test
	public void clientConnectsToTheChosenPairedDevice() throws Exception {
		// The single bonded device becomes row 0 of the list the client screen shows.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
		BLHelper.onBluetoothClient();
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(RequestResult.REQUEST_MAIN, request.requestCode);
		DiviceListActivity list = Robolectric.buildActivity(DiviceListActivity.class, request.intent).setup().get();
		ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		devices.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// The list screen's result code is handed back to the game as onActivityResult would get
		// it, after which the game dials the stored device.
		shadowOf(game).receiveResult(request.intent, shadowOf(list).getResultCode(), null);
		Host.await(() -> Host.reached("connectSuccess()"));
	}
}
