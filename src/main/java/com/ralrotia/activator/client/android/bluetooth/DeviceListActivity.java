/*
 * Builds a list of the adapter's bonded devices and returns the address of the row that is
 * clicked. Row text goes into the ArrayAdapter, and addresses go into a parallel list filled in
 * the same loop, so a click position maps straight to its address without parsing the row text.
 */
package com.ralrotia.activator.client.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. Picking one returns RESULT_OK with its MAC address under
 * EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends BaseActivity
	{
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Index i holds the address of the row at list position i, because both are appended together
	 * for each device.
	 */
	private final ArrayList<String> mAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list);

		// Stays RESULT_CANCELED unless a device is picked
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Only already paired devices are offered; no discovery is started, so an unpaired scanner
		// never appears here.
		Set<BluetoothDevice> paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		for(BluetoothDevice device : paired)
			{
			// Each row shows the name on one line and the address below it; a device with no name
			// shows as "null" through string concatenation.
			names.add(device.getName() + "\n" + device.getAddress());
			mAddresses.add(device.getAddress());
			}

		ListView list = (ListView) findViewById(R.id.device_list);
		// With no bonded devices the adapter stays empty and this view is shown in place of the
		// list.
		list.setEmptyView(findViewById(R.id.device_list_empty));
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
				Intent intent = new Intent();
				// The position is valid in mAddresses because it was filled in the same order as
				// the adapter.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
				}
			});
		}
	}
