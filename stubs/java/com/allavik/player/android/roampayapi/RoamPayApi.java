// Stand-in for the ROAM pay API (com.allavik.player.android.roampayapi.RoamPayApi): the client of
// the ROAM card-payment service and driver of its BBPOS audio-jack swiper. No registry serves it and
// this build has no payment service. Sessions open locally for any complete set of credentials;
// swipes run through the BBPOS stand-in (com.bbpos.swiper.SwiperController). As a billing stand-in
// it declines every sale, refund and void; only tests may set approveSalesForTesting to approve.
package com.allavik.player.android.roampayapi;

import android.content.Context;

import com.bbpos.swiper.SwiperController;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RoamPayApi
{
    public enum RoamPayApiErrors
    {
        /** No session was initiated before the call. */
        SESSION_NOT_INITIATED,
        /** Neither a keyed card number nor swiped track data was given. */
        MISSING_CARD_DATA,
        /** The amount is not a number above zero. */
        INVALID_AMOUNT
    }

    /**
     * Only tests set this. False (always, in the app): every sale, refund and void is declined.
     */
    public static boolean approveSalesForTesting = false;

    private static final String NO_SERVICE = "Declined: no payment service in this build";

    private String sessionUserName = null;
    private boolean qa = false;
    private int timeout = 0;
    private SwiperController swiper = null;
    private int lastTransactionId = 0;
    /** Approved transactions by id, with the amount still refundable. */
    private final Map<String, BigDecimal> approved = new HashMap<String, BigDecimal>();

    /**
     * Keeps nothing of the context: without a real reader it is not needed, and callers build this
     * in a field initializer, before the context is usable.
     */
    public RoamPayApi(Context context)
    {
    }

    /**
     * Opens a session for the user when activation code, user name and password are all given.
     * The provision file is not read. The handler gets the RoamPay user name, or an error text.
     */
    public void initiateSession(String activationCode, String provisionFile, String userName, String password,
                                boolean qa, ActivateSessionHandlerInterface handler)
    {
        if (isEmpty(activationCode) || isEmpty(userName) || isEmpty(password)) {
            sessionUserName = null;
            handler.onResponse(new InitiateSessionResults("", "", "false", "false", "false", "false", "false",
                    "Activation code, user name and password are required"));
            return;
        }
        sessionUserName = userName;
        this.qa = qa;
        handler.onResponse(new InitiateSessionResults(userName, "", "true", "true", "false", "true", "true", ""));
    }

    /**
     * Timeout of service requests. Answers here come at once, so it is only kept.
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Arms the swiper for one swipe of up to timeoutSeconds; the handler gets the reader's reports.
     */
    public void initiateSwipe(int timeoutSeconds, ApiSwipeHandler handler)
    {
        if (sessionUserName == null) {
            handler.onError("Session not initiated");
            return;
        }
        if (swiper == null) {
            swiper = new SwiperController();
        }
        swiper.startSwiper(timeoutSeconds, handler);
    }

    public void deactivateSwipe()
    {
        if (swiper != null) {
            swiper.stopSwiper();
        }
    }

    public void creditSale(String networkUsername, String orderNumber, String message, String billingEmail,
                           String skipTerms, String billingZip, String billingName, String billingStreet,
                           String billingStreet2, String billingCity, String billingState, String billingCountry,
                           String useLocation, String cvv, String amount, String cardNumber, String expDate,
                           String mobile, String roamReferenceId, String encTrack, String track2Data,
                           String swipeCardNumber, String ksn, String cardHolderName, boolean isInternal,
                           RoamPayApiResultsHandler handler)
    {
        if (sessionUserName == null) {
            handler.onError(RoamPayApiErrors.SESSION_NOT_INITIATED);
            return;
        }
        String card;
        if (!isEmpty(encTrack)) {
            card = swipeCardNumber;
        } else if (!isEmpty(cardNumber)) {
            card = "************" + cardNumber.substring(Math.max(0, cardNumber.length() - 4));
        } else {
            handler.onError(RoamPayApiErrors.MISSING_CARD_DATA);
            return;
        }
        sale("CreditSale", orderNumber, amount, card, handler);
    }

    public void cashSale(String networkUsername, String orderNumber, String message, String billingEmail,
                         String skipTerms, String billingZip, String billingName, String billingStreet,
                         String billingStreet2, String billingCity, String billingState, String billingCountry,
                         String useLocation, String amount, String mobile, boolean isInternal,
                         RoamPayApiResultsHandler handler)
    {
        if (sessionUserName == null) {
            handler.onError(RoamPayApiErrors.SESSION_NOT_INITIATED);
            return;
        }
        sale("CashSale", orderNumber, amount, "", handler);
    }

    /**
     * Refunds up to what is left of an approved transaction.
     */
    public void refund(String transactionId, String message, String amount, boolean isInternal,
                       RoamPayApiResultsHandler handler)
    {
        if (sessionUserName == null) {
            handler.onError(RoamPayApiErrors.SESSION_NOT_INITIATED);
            return;
        }
        BigDecimal value = parseAmount(amount);
        if (value == null) {
            handler.onError(RoamPayApiErrors.INVALID_AMOUNT);
            return;
        }
        BigDecimal left = approved.get(transactionId);
        Map<String, String> fields = fields("Refund", transactionId, amount);
        if (left == null) {
            decline(fields, approveSalesForTesting ? "Unknown transaction " + transactionId : NO_SERVICE, handler);
        } else if (value.compareTo(left) > 0) {
            decline(fields, "Refund exceeds the amount left: " + left.toPlainString(), handler);
        } else {
            approved.put(transactionId, left.subtract(value));
            approve(fields, handler);
        }
    }

    /**
     * Voids an approved transaction.
     */
    public void voidSale(String transactionId, boolean isInternal, RoamPayApiResultsHandler handler)
    {
        if (sessionUserName == null) {
            handler.onError(RoamPayApiErrors.SESSION_NOT_INITIATED);
            return;
        }
        Map<String, String> fields = fields("Void", transactionId, "");
        if (approved.remove(transactionId) == null) {
            decline(fields, approveSalesForTesting ? "Unknown transaction " + transactionId : NO_SERVICE, handler);
        } else {
            approve(fields, handler);
        }
    }

    private void sale(String type, String orderNumber, String amount, String card, RoamPayApiResultsHandler handler)
    {
        BigDecimal value = parseAmount(amount);
        if (value == null) {
            handler.onError(RoamPayApiErrors.INVALID_AMOUNT);
            return;
        }
        Map<String, String> fields = fields(type, "", amount);
        fields.put("OrderNumber", orderNumber);
        fields.put("CardNumber", card);
        if (!approveSalesForTesting) {
            decline(fields, NO_SERVICE, handler);
            return;
        }
        String transactionId = String.valueOf(++lastTransactionId);
        approved.put(transactionId, value);
        fields.put("TransactionId", transactionId);
        approve(fields, handler);
    }

    private Map<String, String> fields(String type, String transactionId, String amount)
    {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("TransactionType", type);
        fields.put("TransactionId", transactionId);
        fields.put("Amount", amount);
        fields.put("RoamPayUserName", sessionUserName);
        fields.put("QA", String.valueOf(qa));
        return fields;
    }

    private void approve(Map<String, String> fields, RoamPayApiResultsHandler handler)
    {
        StringBuilder authCode = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            authCode.append(random.nextInt(10));
        }
        answer(fields, true, authCode.toString(), "APPROVED", "", handler);
    }

    private void decline(Map<String, String> fields, String error, RoamPayApiResultsHandler handler)
    {
        answer(fields, false, "", "DECLINED", error, handler);
    }

    private void answer(Map<String, String> fields, boolean success, String authCode, String clerkDisplay,
                        String error, RoamPayApiResultsHandler handler)
    {
        fields.put("Success", String.valueOf(success));
        fields.put("AuthCode", authCode);
        fields.put("ClerkDisplay", clerkDisplay);
        fields.put("Error", error);
        handler.onResponse(new RoamApiResults(success, authCode, clerkDisplay, error, fields));
    }

    /**
     * The amount as a number above zero, or null.
     */
    private static BigDecimal parseAmount(String amount)
    {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }
}
