package com.ralrotia.activator.client.android.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.driverslicense.DriversLicense;
import com.ralrotia.activator.client.android.driverslicense.DriversLicenseFactory;
import com.ralrotia.activator.client.android.filteredscan.FilterPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterScanFactory;
import com.ralrotia.activator.client.android.filteredscan.FilterScanner;

import java.util.ArrayList;

/**
 * Activity that reads one scan from a Bluetooth scanner and returns it under RESULT. SCAN_TYPE
 * picks the parser: SCAN_TYPE_DL and SCAN_TYPE_FILTER have their own, and any other value,
 * including a missing one (-1), uses the plain text path.
 */
public class BluetoothScanActivity extends BaseActivity
	{
	/**
	 * Posted to the same handler as the service messages (1, 2, 3), so it and COMPLETE must not
	 * reuse those codes.
	 */
	public static final int MESSAGE_RETRY = 5123;

	public static final int MAX_CONNECT_ATTEMPTS = 2;
	public static final String FILTER = "FILTER";
	public static final String RESULT = "RESULT";
	public static final String STATE = "STATE";
	public static final String SCAN_TYPE = "TYPE";
	public static final String LENGTH = "LENGTH";
	public static final int SCAN_TYPE_DL = 1;
	public static final int SCAN_TYPE_TEXT = 2;
	public static final int SCAN_TYPE_FILTER = 4;
	private static final String TAG = "BluetoothScanner";
	private static final String DEVICE_ADDRESS = "DeviceAddress";
	private static final int COMPLETE = 1974;
	private static final boolean D = true;
	private static final int CANCEL = 0;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Starts at 1 and connect() adds one per call. With MAX_CONNECT_ATTEMPTS at 2, a first drop
	 * gives one automatic retry, and the second drop shows the prompt.
	 */
	private int mConnectAttempts = 1;
	private BluetoothAdapter mBluetoothAdapter = null;
	private String mDeviceAddress = null;
	private ProgressDialog mDialog = null;
	private DriversLicense mDriversLicense = null;
	private FilterScanner mFilterScanner = null;
	private int mType = -1;
	private int mLength = -1;
	private String mMessage = new String();
	private boolean mBack = true;

	// Member object for the Bluetooth services
	private BluetoothService mBluetoothService = null;

	private String mImageFileName = null;
	private String mLandscapeImageFileName = null;
	private ImageView mImageView = null;

	private LinearLayout mLayout = null;

	private boolean mComplete = false;
	private Intent mFinishIntent = null;

	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler()
		{
		@Override
		public void handleMessage(Message msg)
			{
			switch(msg.what)
				{
				case BluetoothService.MESSAGE_STATE_CHANGE: // state change
					if(D)
						Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					switch(msg.arg1)
						{
						case BluetoothService.STATE_CONNECTED: // connected
							dismissStatusDialog();
							break;
						case BluetoothService.STATE_CONNECTING: // connecting
							showStatusDialog(R.string.please_wait);
							break;
						case BluetoothService.STATE_NONE: // not connected
							dismissStatusDialog();
							// Reset to 0 so that the connect() behind OK brings the count back to
							// 1, which allows one more automatic retry after it.
							if(MAX_CONNECT_ATTEMPTS == mConnectAttempts)
								{
								mConnectAttempts = 0;
								AlertDialog alert = new AlertDialog.Builder(BluetoothScanActivity.this).create();
								alert.setMessage(getString(R.string.bt_turn_scanner_on));
								alert.setButton("OK", new DialogInterface.OnClickListener()
									{
									public void onClick(DialogInterface dialog, int which)
										{
										connect();
										}
									});
								alert.show();
								}
							else
								{
								Log.i(TAG, "Retry...");
								// Start the Bluetooth services
								setup();
								connect();
								}
							break;
						}
					break;
				case BluetoothService.MESSAGE_WRITE: // write
					byte[] writeBuf = (byte[]) msg.obj;
					// construct a string from the buffer
					String writeMessage = new String(writeBuf);

					break;
				case BluetoothService.MESSAGE_READ: // read
					// Reads that arrive once a result has been set are ignored.
					if(mComplete || null != mFinishIntent)
						break;
					// the message text received from the scanner
					String readMessage = (String) msg.obj;
					if(null == readMessage || 0 == readMessage.length())
						break;

					Log.i(TAG, readMessage);
					if(mType == SCAN_TYPE_DL)
						{
						if(mDriversLicense.process(readMessage))
							{
							mFinishIntent = new Intent();
							mFinishIntent.putExtra(RESULT, mDriversLicense);
							// Finishing is posted 200 ms later rather than done here, and the
							// result travels in mFinishIntent.
							mHandler.sendMessageDelayed(mHandler.obtainMessage(COMPLETE), 200);
							}
						}
					else if(mType == SCAN_TYPE_FILTER)
						{
						if(mFilterScanner.process(readMessage))
							{
							ArrayList<FilterPrompt> prompts = mFilterScanner.getPrompts();
							mFinishIntent = new Intent();
							mFinishIntent.putExtra(RESULT, prompts);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(COMPLETE), 200);
							}
						}
					else
						{
						String readMask = null;

						// With no LENGTH extra, one read is the whole scan. When arg1 is over 5,
						// three characters are cut from each end: arg1 10 keeps indexes 3 to 6.
						if(-1 == mLength)
							{
							readMask = readMessage;
							if(msg.arg1 > 5)
								readMask = readMessage.substring(3, msg.arg1 - 3);

							mFinishIntent = new Intent();
							mFinishIntent.putExtra(RESULT, readMask);
							mHandler.sendMessageDelayed(mHandler.obtainMessage(COMPLETE), 200);
							}
						else
							{
							// A fixed length may span several reads, so the pieces are joined and
							// CRs removed before counting. With mLength 8, the reads "1234\r" and
							// "56789" give "123456789", which is cut to "12345678".
							mMessage += readMessage;
							mMessage = mMessage.replace("\r", "");
							if(mLength <= mMessage.length())
								{
								mMessage = mMessage.substring(0, mLength);
								Log.i(TAG, "returning: " + mMessage);
								mFinishIntent = new Intent();
								mFinishIntent.putExtra(RESULT, mMessage);
								mHandler.sendMessageDelayed(mHandler.obtainMessage(COMPLETE), 200);
								}
							}
						}
					break;
				// Drops the connection before finishing, so the service sends nothing more for
				// this scan.
				case COMPLETE:
					disconnect();
					mComplete = true;
					setResult(Activity.RESULT_OK, mFinishIntent);
					finish();
					break;
				case MESSAGE_RETRY:
					Log.i(TAG, "Retry...");
					connect();
					break;
				}
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		if(D)
			Log.e(TAG, "+++ ON CREATE +++");

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if(mBluetoothAdapter == null)
			{
			Toast.makeText(this, "Bluetooth is not available.", Toast.LENGTH_LONG).show();
			finish();
			// Everything after this point assumes mBluetoothAdapter is not null.
			return;
			}

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.scan_drivers_license);

		Intent i = getIntent();
		// Passing BACK as false disables the back key; see onBackPressed.
		mBack = i.getBooleanExtra("BACK", true);
		mLength = i.getIntExtra(LENGTH, -1);
		mType = i.getIntExtra(SCAN_TYPE, -1);
		// The DL type needs a STATE extra and the FILTER type needs a FILTER extra. Without a
		// parser for it the activity ends here.
		if(SCAN_TYPE_DL == mType)
			{
			String state = i.getStringExtra(STATE);
			mDriversLicense = DriversLicenseFactory.getDriversLicense(state);
			if(null == mDriversLicense)
				{
				Toast.makeText(this, "No Drivers License Parser!", Toast.LENGTH_LONG).show();
				finish();
				return;
				}
			}
		else if(SCAN_TYPE_FILTER == mType)
			{
			String fName = i.getStringExtra(FILTER);
			mFilterScanner = FilterScanFactory.getInstance().getFilterScanner(fName);
			if(null == mFilterScanner)
				{
				Toast.makeText(this, "No Filter Parser!", Toast.LENGTH_LONG).show();
				finish();
				return;
				}
			}

		mImageFileName = i.getStringExtra("IMAGE");
		mLandscapeImageFileName = i.getStringExtra("LANDSCAPE_IMAGE");
		mImageView = (ImageView) findViewById(R.id.image_view);
		mLayout = (LinearLayout) findViewById(R.id.scan_drivers_license_layout);
		super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);
		}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
		{
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		mLayout.setOrientation(newConfig.orientation);
		// Chooses the portrait or landscape image again for the new orientation.
		setImage(mImageFileName, mLandscapeImageFileName, mImageView);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		menu.add(0, CANCEL, 0, "Cancel Survey");
		return super.onCreateOptionsMenu(menu);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		switch(item.getItemId())
			{
			case CANCEL:
				Intent intent = new Intent();
				// A cancel is reported as RESULT_CANCELED with RESULT set to "ABORT".
				intent.putExtra(RESULT, "ABORT");
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				return true;
			}
		return super.onOptionsItemSelected(item);
		}

	@Override
	public void onStart()
		{
		super.onStart();
		if(D)
			Log.e(TAG, "++ ON START ++");

		// Read shared preferences
		SharedPreferences settings = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
		// The address saved by saveDeviceAddress. When it is null, the device picker runs.
		mDeviceAddress = settings.getString(DEVICE_ADDRESS, null);

		// If BT is not on, request that it be enabled.
		if(!mBluetoothAdapter.isEnabled())
			{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} // Otherwise, setup the session
		else if(null == mDeviceAddress)
			{
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		else if(null == mBluetoothService)
			{
			// This only creates the service; onResume starts the connection.
			setup();
			}
		}

	@Override
	public void onBackPressed()
		{
		if(mBack)
			super.onBackPressed();
		}

	private void setup()
		{
		Log.d(TAG, "setup");

		// Stop existing service, if any
		if(null != mBluetoothService)
			{
			// Stopped first so that only one service posts to mHandler.
			mBluetoothService.stop(true);
			mBluetoothService = null;
			}

		// Initialize the BluetoothService to perform bluetooth connections
		mBluetoothService = new BluetoothService(this, mHandler);
		}

	@Override
	public synchronized void onResume()
		{
		super.onResume();
		if(D)
			Log.e(TAG, "+ ON RESUME +");

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it... and
		// so on.
		if(null != mBluetoothService)
			{
			// Only if the service is not connected yet (state 0), do we know
			// that we haven't started already
			if(BluetoothService.STATE_NONE == mBluetoothService.getState())
				{
				if(null != mDeviceAddress)
					{
					// Get the device MAC address
					String address = mDeviceAddress;
					// Get the BLuetoothDevice object
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
					// Attempt to connect to the device
					mBluetoothService.connect(device);
					}
				}
			}
		}

	@Override
	public synchronized void onPause()
		{
		super.onPause();
		if(D)
			Log.e(TAG, "- ON PAUSE -");
		}

	private void disconnect()
		{
		if(null != mBluetoothService)
			{
			mBluetoothService.stop(true);
			mBluetoothService = null;
			}
		}

	@Override
	public void onStop()
		{
		super.onStop();
		// The service is torn down whenever the activity stops. onStart then finds it null and
		// calls setup(), and onResume connects again.
		disconnect();
		if(D)
			Log.e(TAG, "--- ON DESTROY ---");
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		}

	private void saveDeviceAddress(String address)
		{
		// Read shared preferences
		SharedPreferences settings = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DEVICE_ADDRESS, address);
		// Apply the edits!
		editor.commit();
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		if(D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch(requestCode)
			{
			case REQUEST_CONNECT_DEVICE:

				// When DeviceListActivity returns with a device to connect
				if(Activity.RESULT_OK == resultCode)
					{
					// Creates the service before connect is called on it.
					setup();
					// Get the device MAC address
					mDeviceAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					// Save Address
					saveDeviceAddress(mDeviceAddress);
					// Get the BLuetoothDevice object
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
					// Attempt to connect to the device
					mBluetoothService.connect(device);
					}
				else
					{
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, "No device to connect to... exiting", Toast.LENGTH_SHORT).show();
					// Closing the picker without a device ends the scan.
					finish();
					}
				break;
			case REQUEST_ENABLE_BT:
				// When the request to enable Bluetooth returns
				if(Activity.RESULT_OK == resultCode)
					{
					setup();
					if(null == mDeviceAddress)
						{
						// Launch the DeviceListActivity to see devices and do scan
						Intent serverIntent = new Intent(this, DeviceListActivity.class);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
						}
					else
						connect();
					}
				else
					{
					// User did not enable Bluetooth or an error occurred
					Log.d(TAG, "BT not enabled");
					Toast.makeText(this, "Bluetooth not enabled!", Toast.LENGTH_SHORT).show();
					finish();
					}
			}
		}

	private void connect()
		{
		// Quietly does nothing, apart from a log line, until both the service and an address
		// exist.
		if(null != mBluetoothService && null != mDeviceAddress)
			{
			mConnectAttempts++;
			// Get the BLuetoothDevice object
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
			// Attempt to connect to the device
			mBluetoothService.connect(device);
			}
		else
			Log.i(TAG, "No service or Device in connect()");
		}

	private void showStatusDialog(int ind)
		{
		// Each connecting state shows a new dialog, and only the newest is kept for dismissal.
		mDialog = ProgressDialog.show(this, "", getString(ind), true);
		}

	private void dismissStatusDialog()
		{
		// mDialog stays null only until the first dialog is shown.
		if(null == mDialog)
			return;
		if(mDialog.isShowing())
			mDialog.dismiss();
		}
	}
