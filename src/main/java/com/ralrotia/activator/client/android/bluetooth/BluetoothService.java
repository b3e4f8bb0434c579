package com.ralrotia.activator.client.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial Port Profile (RFCOMM) client for a paired Bluetooth scanner. One thread connects, then
 * another reads the stream. State changes, reads and writes are posted to the handler:
 * MESSAGE_STATE_CHANGE with the new state in arg1, MESSAGE_READ with the received text in obj and
 * its length in arg1, MESSAGE_WRITE with the sent bytes in obj.
 */
public class BluetoothService
	{
	private static final String TAG = "BluetoothService";

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Message codes read by BluetoothScanActivity's handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;

	// Connection states; 0 means idle or lost
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, Handler handler)
		{
		mHandler = handler;
		mState = STATE_NONE;
		}

	private synchronized void setState(int state)
		{
		Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}

	public synchronized int getState()
		{
		return mState;
		}

	/**
	 * Drops any connection in progress or in place and starts connecting to the device.
	 */
	public synchronized void connect(BluetoothDevice device)
		{
		Log.d(TAG, "connect to: " + device);
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(STATE_CONNECTING);
		}

	private synchronized void connected(BluetoothSocket socket, ConnectThread from)
		{
		if(from != mConnectThread)
			{
			closeSocket(socket);
			return;
			}
		mConnectThread = null;
		try
			{
			mConnectedThread = new ConnectedThread(socket);
			}
		catch(IOException e)
			{
			Log.e(TAG, "streams not available", e);
			closeSocket(socket);
			setState(STATE_NONE);
			return;
			}
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		}

	/**
	 * Closes the connection. With silent true the handler hears nothing, so a caller that is done
	 * with the scanner does not get a "not connected" state that would start a reconnect.
	 */
	public synchronized void stop(boolean silent)
		{
		Log.d(TAG, "stop");
		cancelThreads();
		mState = STATE_NONE;
		if(!silent)
			setState(STATE_NONE);
		}

	/**
	 * Sends bytes to the connected device; ignored when not connected.
	 */
	public void write(byte[] out)
		{
		ConnectedThread r;
		synchronized(this)
			{
			if(mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
			}
		r.write(out);
		}

	private void cancelThreads()
		{
		if(null != mConnectThread)
			{
			mConnectThread.cancel();
			mConnectThread = null;
			}
		if(null != mConnectedThread)
			{
			mConnectedThread.cancel();
			mConnectedThread = null;
			}
		}

	/**
	 * A connect attempt failed or an open connection dropped. Threads that were stopped on purpose
	 * are no longer current and report nothing.
	 */
	private synchronized void connectionEnded(Thread from)
		{
		if(from != mConnectThread && from != mConnectedThread)
			return;
		mConnectThread = null;
		mConnectedThread = null;
		setState(STATE_NONE);
		}

	private static void closeSocket(BluetoothSocket socket)
		{
		try
			{
			socket.close();
			}
		catch(IOException e)
			{
			Log.e(TAG, "close() of socket failed", e);
			}
		}

	private class ConnectThread extends Thread
		{
		private final BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device)
			{
			BluetoothSocket tmp = null;
			try
				{
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
				}
			catch(IOException e)
				{
				Log.e(TAG, "create() failed", e);
				}
			mSocket = tmp;
			}

		public void run()
			{
			if(null == mSocket)
				{
				connectionEnded(this);
				return;
				}
			try
				{
				// Blocks until connected or failed
				mSocket.connect();
				}
			catch(IOException e)
				{
				Log.e(TAG, "connect() failed", e);
				closeSocket(mSocket);
				connectionEnded(this);
				return;
				}
			connected(mSocket, this);
			}

		void cancel()
			{
			if(null != mSocket)
				closeSocket(mSocket);
			}
		}

	private class ConnectedThread extends Thread
		{
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) throws IOException
			{
			mSocket = socket;
			mInStream = socket.getInputStream();
			mOutStream = socket.getOutputStream();
			}

		public void run()
			{
			byte[] buffer = new byte[1024];
			try
				{
				while(true)
					{
					int bytes = mInStream.read(buffer);
					if(bytes < 0)
						break;
					String text = new String(buffer, 0, bytes);
					mHandler.obtainMessage(MESSAGE_READ, text.length(), -1, text).sendToTarget();
					}
				}
			catch(IOException e)
				{
				Log.e(TAG, "disconnected", e);
				}
			closeSocket(mSocket);
			connectionEnded(this);
			}

		void write(byte[] buffer)
			{
			try
				{
				mOutStream.write(buffer);
				mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
				}
			catch(IOException e)
				{
				Log.e(TAG, "Exception during write", e);
				}
			}

		void cancel()
			{
			closeSocket(mSocket);
			}
		}
	}
