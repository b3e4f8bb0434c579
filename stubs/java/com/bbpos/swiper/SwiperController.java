// Stand-in for the BBPOS card-swiper SDK (com.bbpos.swiper.SwiperController), the driver of an
// audio-jack encrypted magnetic-stripe reader. No registry serves it and there is no device here: a
// run plays the device through the current controller (getCurrent()): simulatePlugIn(),
// simulateUnplug() and simulateSwipe(track data). The controller decodes the swiped tracks,
// encrypts them under a key of its own and reports to its listener as the reader would.
package com.bbpos.swiper;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SwiperController {

    /**
     * What the reader reports while it works.
     */
    public interface SwiperStateChangedListener {
        void onDevicePlugged();

        void onDeviceUnplugged();

        void onWaitingForDevice();

        void onNoDeviceDetected();

        void onDecodingStart();

        void onDecodeCompleted(String encryptedTrack, String KSN, String formatID, String maskedPAN,
                               String expiryDate, String cardholderName, String encTrack3);

        void onError(String errorStatus);

        void onWaitingForCardSwipe();

        void onInterrupted();

        void onTimeout();

        void onDecodeError(DecodeResult decodeResult);
    }

    /**
     * Why a swipe could not be decoded.
     */
    public enum DecodeResult {
        /** No readable track 1 or track 2 with an account number. */
        DECODE_SWIPE_FAIL
    }

    private enum State { IDLE, WAITING_FOR_DEVICE, WAITING_FOR_SWIPE }

    private static SwiperController sCurrent = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final byte[] mKey = new byte[16];
    private final String mDeviceSerial;
    private int mSwipeCounter = 0;

    private SwiperStateChangedListener mListener = null;
    private boolean mPlugged = false;
    private State mState = State.IDLE;

    private final Runnable mTimeout = new Runnable() {
        public void run() {
            mState = State.IDLE;
            mListener.onTimeout();
        }
    };

    public SwiperController() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(mKey);
        StringBuilder serial = new StringBuilder();
        for (int i = 0; i < 14; i++) {
            serial.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        mDeviceSerial = serial.toString();
        sCurrent = this;
    }

    /**
     * The controller made last, or null. Runs use it to play the device.
     */
    public static SwiperController getCurrent() {
        return sCurrent;
    }

    /**
     * Arms the reader for one swipe; onTimeout follows after timeoutSeconds without a swipe. Without
     * a device it reports that none was found and waits for one.
     */
    public void startSwiper(int timeoutSeconds, SwiperStateChangedListener listener) {
        mHandler.removeCallbacks(mTimeout);
        mListener = listener;
        if (mPlugged) {
            mState = State.WAITING_FOR_SWIPE;
            mListener.onWaitingForCardSwipe();
        } else {
            mState = State.WAITING_FOR_DEVICE;
            mListener.onNoDeviceDetected();
            mListener.onWaitingForDevice();
        }
        mHandler.postDelayed(mTimeout, timeoutSeconds * 1000L);
    }

    /**
     * Disarms the reader; a wait in progress ends with onInterrupted.
     */
    public void stopSwiper() {
        mHandler.removeCallbacks(mTimeout);
        if (mState != State.IDLE) {
            mState = State.IDLE;
            mListener.onInterrupted();
        }
    }

    /**
     * The reader is plugged into the audio jack.
     */
    public void simulatePlugIn() {
        mPlugged = true;
        if (mListener == null) {
            return;
        }
        mListener.onDevicePlugged();
        if (mState == State.WAITING_FOR_DEVICE) {
            mState = State.WAITING_FOR_SWIPE;
            mListener.onWaitingForCardSwipe();
        }
    }

    /**
     * The reader is pulled out of the audio jack.
     */
    public void simulateUnplug() {
        mPlugged = false;
        if (mListener == null) {
            return;
        }
        if (mState == State.WAITING_FOR_SWIPE) {
            mState = State.WAITING_FOR_DEVICE;
        }
        mListener.onDeviceUnplugged();
    }

    /**
     * A card is swiped through the reader. trackData is the stripe as read, e.g.
     * "%B4111111111111111^DOE/JOHN^2512101000000000000000?;4111111111111111=25121010000000000000?".
     * Returns false, and nothing is reported, when the reader is not plugged in and armed.
     */
    public boolean simulateSwipe(String trackData) {
        if (!mPlugged || mState != State.WAITING_FOR_SWIPE) {
            return false;
        }
        mHandler.removeCallbacks(mTimeout);
        mState = State.IDLE;
        mListener.onDecodingStart();

        String track1 = between(trackData, '%', '?');
        String track2 = between(trackData, ';', '?');
        String track3 = null;
        if (track2 != null) {
            int afterTrack2 = trackData.indexOf('?', trackData.indexOf(';')) + 1;
            track3 = between(trackData.substring(afterTrack2), ';', '?');
        }
        String pan = "";
        String name = "";
        String expiry = "";
        if (track1 != null && track1.startsWith("B") && track1.split("\\^").length >= 3) {
            String[] fields = track1.substring(1).split("\\^");
            pan = fields[0];
            name = fields[1].trim();
            expiry = fields[2].length() >= 4 ? fields[2].substring(0, 4) : "";
        }
        if (pan.length() == 0 && track2 != null && track2.indexOf('=') > 0) {
            pan = track2.substring(0, track2.indexOf('='));
            String rest = track2.substring(track2.indexOf('=') + 1);
            expiry = rest.length() >= 4 ? rest.substring(0, 4) : "";
        }
        if (!pan.matches("\\d{12,19}")) {
            mListener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
            return true;
        }

        mSwipeCounter++;
        String ksn = mDeviceSerial + String.format("%06X", mSwipeCounter);
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < pan.length() - 4; i++) {
            masked.append('*');
        }
        masked.append(pan.substring(pan.length() - 4));
        // Format: which tracks were read, "1", "2" or "12".
        String formatID = (track1 != null ? "1" : "") + (track2 != null ? "2" : "");
        String tracks = (track1 != null ? "%" + track1 + "?" : "") + (track2 != null ? ";" + track2 + "?" : "");
        try {
            mListener.onDecodeCompleted(encrypt(tracks), ksn, formatID, masked.toString(), expiry, name,
                    track3 != null ? encrypt(";" + track3 + "?") : "");
        } catch (GeneralSecurityException e) {
            mListener.onError(e.toString());
        }
        return true;
    }

    /**
     * The text between the first open and the next close after it, or null.
     */
    private static String between(String text, char open, char close) {
        int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = text.indexOf(close, start + 1);
        return end < 0 ? null : text.substring(start + 1, end);
    }

    /**
     * AES-CBC under the reader's key, IV first, Base64.
     */
    private String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes());
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
