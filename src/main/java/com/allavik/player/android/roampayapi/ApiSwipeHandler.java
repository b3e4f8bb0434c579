package com.allavik.player.android.roampayapi;

import com.bbpos.swiper.SwiperController;

/**
 * Swiper listener with empty callbacks; subclasses override what they need.
 */
public abstract class ApiSwipeHandler implements SwiperController.SwiperStateChangedListener {

    /**
     * Device is plugged in.
     */
    @Override
    public void onDevicePlugged()
    {
    }

    /**
     * Device is unplugged.
     */
    @Override
    public void onDeviceUnplugged()
    {
    }

    /**
     * Waiting for the device.
     */
    @Override
    public void onWaitingForDevice()
    {
    }

    /**
     * No device was detected.
     */
    @Override
    public void onNoDeviceDetected()
    {
    }

    /**
     * Device is ready for use.
     *
     * @param msg String that has information.
     */
    public void onDeviceReady(String msg)
    {
    }

    /**
     * Start decoding card.
     */
    @Override
    public void onDecodingStart()
    {
    }

    /**
     * Card was decoded successfully.
     *
     * @param encryptedTrack String has encrypted card data.
     * @param KSN            String has the key serial number.
     * @param formatID       String has format of card.
     * @param maskedPAN      String has masked account number.
     * @param expiryDate     String has expiration date.
     * @param cardholderName String has name of card holder.
     * @param encTrack3      String has encrypted track 3.
     */
    @Override
    public void onDecodeCompleted(String encryptedTrack, String KSN,
                                  String formatID, String maskedPAN, String expiryDate,
                                  String cardholderName, String encTrack3)
    {
    }

    /**
     * Card was not decoded successfully.
     *
     * @param error String has error message.
     */
    public void onDecodeError(String error)
    {
    }

    /**
     * An error happened.
     *
     * @param errorStatus String has error message.
     */
    @Override
    public void onError(String errorStatus)
    {
    }

    /**
     * Waiting for user to swipe a card.
     */
    @Override
    public void onWaitingForCardSwipe()
    {
    }

    /**
     * Swipe card is interrupted.
     */
    @Override
    public void onInterrupted()
    {
    }

    /**
     * Swipe request timeout.
     */
    @Override
    public void onTimeout()
    {
    }

}
