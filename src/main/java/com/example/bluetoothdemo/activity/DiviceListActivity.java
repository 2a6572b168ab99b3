/*
 * Shows the bonded devices of the adapter held by the Bluetooth singleton as name-and-address rows
 * in a plain ListView. Tapping a row stores that device on the singleton and finishes with
 * RESULT_SELECTED_DRIVICE, which the caller reads in onActivityResult before it dials that device.
 */
package com.example.bluetoothdemo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices; the one tapped is kept on Bluetooth and the screen finishes with
 * RESULT_SELECTED_DRIVICE.
 */
public class DiviceListActivity extends Activity {
	/**
	 * Filled in the same order as the row labels, so a clicked position indexes straight into it.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		// Needs Bluetooth.init to have run first, since mBtAdapter is null until then; with no
		// bonded devices the list is empty and the screen can only be left with the back key,
		// without the selected result.
		for (BluetoothDevice device : Bluetooth.getInstance().mBtAdapter.getBondedDevices()) {
			mDevices.add(device);
			names.add(device.getName() + "\n" + device.getAddress());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bluetooth.getInstance().mDevice = mDevices.get(position);
				setResult(RequestResult.RESULT_SELECTED_DRIVICE);
				finish();
			}
		});
		setContentView(listView);
	}
}
