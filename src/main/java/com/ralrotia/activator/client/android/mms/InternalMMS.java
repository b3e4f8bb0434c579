package com.ralrotia.activator.client.android.mms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Classe InternalMMS monta e envia uma mensagem MMS com uma imagem JPEG diretamente ao MMSC.
 */

public class InternalMMS {

	private boolean mListening;
	private boolean mSending;
	private Context mContext;

	private ConnectivityManager mConnMgr;

	private PowerManager.WakeLock mWakeLock;
	private NetworkInfo mOtherNetworkInfo;
	private ConnectivityBroadcastReceiver mReceiver;
	private State mState;
	private NetworkInfo mNetworkInfo;
	private static final String TAG = "InternalMMS";
	
	public InternalMMS(Context context) {
		this.mContext = context;
		this.mListening = true;
		this.mSending = false;
		this.mConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
/**
*
* Cria um wake lock parcial para a execucao de uma tarefa em segundo plano.
*/
	private synchronized void createWakeLock() {
		// Create a new wake lock if we haven't made one yet.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMS Connectivity");
			// Without reference counting, one release drops the lock however many times it was
			// acquired.
			mWakeLock.setReferenceCounted(false);
		}
	}
/**
*
* Utiliza o Wake Lock para se manter ativo ate a tarefa ser completada.
*/
	private void acquireWakeLock() {
		
		// It's okay to double-acquire this because we are not using it
		// in reference-counted mode.
		mWakeLock.acquire();
	}
/**
*
* Cancela o uso do Wake Lock e libera para economia do aparelho.
*/
	private void releaseWakeLock() {
		// Don't release the wake lock if it hasn't been created and acquired.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
/**
*
* Monta e envia a mensagem; retorna true somente se o MMSC responder com o codigo 200.
*/
	public boolean sendMMS(String apn_str, String aNumber, String[] bNumbers,
			String subject, String header, String pathImage) {

		mSending = true;
		MMMessage mess = new MMMessage();
		// SetMessage and AddContents run outside the send try, so a null bNumbers or pathImage
		// throws to the caller; only an unreadable image makes sendMMS return false.
		SetMessage(mess, aNumber, bNumbers, subject);

		try {
			AddContents(mess, pathImage);
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
			return false;
		}

		MMEncoder encoder = new MMEncoder();
		encoder.setMessage(mess);

		int responseCode;
		try {
			encoder.encodeMessage();

			byte[] message = encoder.getMessage();

			MMSender sender = new MMSender();

			//* Sem URL informada, usa o MMSC do primeiro APN de MMS configurado no aparelho

			if (apn_str == null || apn_str.length() == 0) {
				APNHelper apn = new APNHelper(mContext);
				List<APNHelper.APN> apnList = apn.getMMSApns();

				if (apnList.size() > 0)
					apn_str = apnList.get(0).MMSCenterUrl;

			}

			boolean leakMessage = false;
			sender.setMMSCURL(apn_str);
			sender.addHeader("X-NOKIA-MMSC-Charging", "100");
			MMResponse mmresp = sender.send(message, leakMessage, null, 80);

			//* Imprime, no Log do aplicativo, para qual servidor foi enviada, o codigo de resposta e os cabecalhos
			Log.d(TAG, "Message sent to " + sender.getMMSCURL());

			Log.d(TAG, "Response code: " + mmresp.getResponseCode() + " "
					+ mmresp.getResponseMessage());

			String headerName;
			// The update clause logs after the body reads the next name, so each header name is
			// logged with its own value.
			for (@SuppressWarnings("unchecked")
			Enumeration<String> e = mmresp.getHeadersList(); e.hasMoreElements(); Log
					.d(TAG, headerName + ": " + mmresp.getHeaderValue(headerName)))
				headerName = e.nextElement();

			responseCode = mmresp.getResponseCode();
		} catch (Exception e) {

			System.out.println(e.getMessage());
			return false;
		}

		//* Qualquer resposta diferente de 200 conta como falha no envio
		if (responseCode != 200)
			return false;
		// The flags are cleared only on a 200 response, so a send that fails or throws leaves
		// mSending true and mListening unchanged.
		try {
			mSending = false;
			mListening = false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return true;
	}

	private void SetMessage(MMMessage mess, String aNumber, String[] bNumbers,
			String subject) {

		mess.setVersion((byte) 0x90); // N.B, X-MM-Message-Version: 0x90= v1.0
		mess.setMessageType((byte) 0x80); // mandatory mess type m-send-req
											// 0x80
		mess.setTransactionId("0000000066");
		mess.setDate(new Date(System.currentTimeMillis()));
		// Numbers are given without the plus; 5511999990000 becomes +5511999990000/TYPE=PLMN. An
		// empty bNumbers adds no recipient.
		mess.setFrom("+" + aNumber + "/TYPE=PLMN");

		for (int i = 0, l = bNumbers.length; i < l; ++i)
			mess.addToAddress("+" + bNumbers[i] + "/TYPE=PLMN");

		mess.setDeliveryReport(true);
		mess.setReadReply(false);
		mess.setSenderVisibility((byte) 0x81);
		mess.setSubject(subject);

		mess.setMessageClass((byte) 0x80);
		mess.setPriority((byte) 0x82);
		mess.setContentType("application/vnd.wap.multipart.mixed");
	}

	private void AddContents(MMMessage mess, String pathImage) {
		File fileProfileImage = new File(pathImage);
		Uri imageUri = Uri.fromFile(fileProfileImage);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bitmap bitmap = null;
		// If the image cannot be read, the error is printed and reported to sendMMS, and no part
		// is added.
		try {
			bitmap = android.provider.MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(), imageUri);
			if (bitmap == null) {
				throw new IOException("Cannot decode " + pathImage);
			}
			// The image is re-encoded as JPEG at quality 50 on the 0 to 100 scale, whatever its
			// source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out); // add pic

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		MMContent content = new MMContent();
		byte[] data = out.toByteArray();

		content.setContent(data, 0, data.length);

		// The id is wrapped in angle brackets, as MIME Content-ID values are.
		content.setContentId("<0>");
		content.setType("image/jpeg");

		mess.addContent(content);

	}

	/**
	 * Enum representing the different states a a mobile data connection can be
	 * in.
	 */
	public enum State {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}
	private 
	/**
	 * This broadcast receiver is triggered when the radio changes mobile
	 * network connectivity.
	 */
	class ConnectivityBroadcastReceiver extends
			android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions, and every broadcast after a successful send clears mListening, are
			// ignored.
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| mListening == false) {
				
				Log.w(TAG, "onReceived() called with " + mState.toString()
						+ " and " + intent);
				
				return;
			}

			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnectivity) {
				// A missing EXTRA_NO_CONNECTIVITY defaults to false and counts as connected.
				mState = State.NOT_CONNECTED;
			} else {
				mState = State.CONNECTED;
			}

			mNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			mOtherNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

			// If we are receiving a connect for the type
			// we are currently expecting on.
			if (mNetworkInfo == null) {
				Log.v(TAG, "   type is not TYPE_MOBILE_MMS, bail");
				return;
			}

			if (!mNetworkInfo.isConnected()) {
				Log.v(TAG, "   TYPE_MOBILE_MMS not connected, bail");
				return;
			}

			Log.v(TAG, "connected..");
			if (!mSending) {
				mSending = true;
			}
		}
	}
}
