/*
 * A test screen for the RoamPayApi. onCreate builds a scrolling column holding a status TextView,
 * input boxes and buttons, and each button's listener calls one API operation with fixed or
 * entered values. Session setup runs on a separate thread, and the result handlers post their view
 * updates through the activity's Handler before touching tx. A card swipe stores the decoded
 * track, KSN, holder name and masked number in fields that the swiper credit sale later sends, so
 * a swipe should finish before that sale. Closing the screen or pressing back deactivates the
 * swiper.
 */
package com.allavik.player.android.roampayapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bbpos.swiper.SwiperController;

public class CreateActivity extends Activity {
    /**
     * The fully qualified class name is the log tag for the nested handlers and the device
     * callbacks.
     */
    public static final String LOG_TAG = CreateActivity.class.getName();
    /**
     * Amount that the swiper credit sale sends when the amount box is empty; the same value
     * appears in that box's hint.
     */
    private static final String DEFAULT_AMT = "1.11";
    /**
     * Last user name returned by a session response; it is written only inside a Runnable posted
     * to handler.
     */
    String sessionResults = null;
    /**
     * Single status view that every callback and postUIUpdates overwrites, so only the latest
     * message is visible.
     */
    TextView tx = null;

    /**
     * Created with the activity, so it posts to the looper of the thread that built the activity;
     * callbacks from other threads go through it before they change views.
     */
    Handler  handler = new Handler();
    /**
     * Input boxes are null until onCreate creates them; initiateSession checks for that before
     * reading them.
     */
    EditText amtEditBox = null;
    EditText activationCodeBox = null;
    EditText usernameBox = null;
    EditText pwdBox = null;
    EditText qaBox = null;

    /**
     * Card data from the last successful decode. They start empty and the swiper credit sale sends
     * them as they are, so a sale before any swipe sends empty strings.
     */
    String swipedEncTrack = "";
    String swipedKsn = "";
    String swipedCardHolderName = "";
    String swipedRedactedNum = "";

    /**
     * Session callback that may be called off the UI thread, so both methods hand their view
     * updates to handler.
     */
    public class MyActivateSessionHandler extends ActivateSessionHandler {

        @Override
        public void onResponse(final InitiateSessionResults results) {
            Log.d(LOG_TAG, "Activate Results come back...");
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    // A null result posts a Runnable that changes nothing; a null or empty user
                    // name counts as a failed session and shows the error text instead.
                    if (results != null) {
                        sessionResults = results.getRoamPayUserName();
                        if (sessionResults != null && !sessionResults.equals("")){
                            tx.setText("sessionUserName=" + sessionResults);
                        } else {
                            tx.setText("Session not initiated, error is " + results.getError());
                        }
                    }
                }
            };

            handler.post(runnable);
        }

        @Override
        public void onError(final RoamPayApi.RoamPayApiErrors errorType) {
            Log.e(LOG_TAG, "Activate has error.");
            Runnable runnable = new Runnable() {
                public void run() {
                    // A null error type leaves the status text unchanged.
                    if (errorType != null) {
                        tx.setText("sessionUserName has error, error=" + errorType.name());
                    }
                }
            };

            handler.post(runnable);
        }
    };
    /**
     * Built during field initialisation with this activity, before onCreate runs, so every
     * listener shares one API instance and its timeout.
     */
    final RoamPayApi roamPayApi = new RoamPayApi(this);

    /**
     * Provision file name passed to every session initiation.
     */
    public static final String PROVISION_FILE_NAME = "provision";

    /**
     * Runs on the thread started by initiateSessionListener. Any exception is logged and its
     * message is shown in tx through postUIUpdates.
     */
    private void initiateSession(RoamPayApi roamPayApi)
    {
        try {
            Log.v("initiateSession", "before initiateSession");
            String activationCode = "";
            String username = "";
            String pwd = "";
            String qa = "";
            // The boxes are read only if all four boxes and their texts exist; otherwise all four
            // values stay empty and the fallbacks below supply them.
            if (activationCodeBox != null && activationCodeBox.getText() != null &&
                    usernameBox != null && usernameBox.getText() != null &&
                    pwdBox != null && pwdBox.getText() != null &&
                    qaBox != null && qaBox.getText() != null) {
                activationCode = activationCodeBox.getText().toString();
                username = usernameBox.getText().toString();
                pwd = pwdBox.getText().toString();
                qa = qaBox.getText().toString();
            }
            MyActivateSessionHandler activateSessionHandler = new MyActivateSessionHandler();
            // Empty fields fall back to built-in test credentials on QA.
            if (activationCode == null || activationCode.equals("")) {
                activationCode = "YOUR_ACTIVATION_CODE";
                // qa is forced to true only when the activation code was blank, so an entered code
                // uses whatever the QA box says.
                qa = "true";
            }
            if (username == null || username.equals("")) {
                username = "demo_user";
            }
            if (pwd == null || pwd.equals("")) {
                pwd = "YOUR_PASSWORD";
            }

            if (activationCode == null || activationCode.equals("") || username == null || username.equals("") || pwd == null || pwd.equals("")) {
                postUIUpdates("Invalid Input: activation code/username/password should not be blank.");
            } else {
                // Only the exact text true turns QA on; True, yes or an empty box all pass false.
                // The outcome arrives later through activateSessionHandler, not as a return value.
                roamPayApi.initiateSession(activationCode, PROVISION_FILE_NAME, username, pwd, qa.equals("true"), activateSessionHandler);
            }
            Log.v("initiateSession", "after initiateSession");
        } catch (Exception exception) {
            // Exceptions from reading input or starting the session are logged and reported in tx,
            // so the worker thread ends without crashing.
            Log.v("initiateSession", "initiateSession threw exception");
            postUIUpdates("Session not initiated, exception is " + exception);
        }
    }

    /**
     * Callable from any thread because the text change runs later on handler's thread; a null
     * message is only logged.
     */
    public void postUIUpdates(final String results)
    {
        Runnable updateUIRunnable = new Runnable()
        {
            public void run()
            {
                if (results != null) {
                    Log.d("CreateActivity", "postUIUpdates: results=" + results);
                    tx.setText("results=" + results);
                } else {
                    Log.d("CreateActivity", "postUIUpdates: results is null");
                }
            }
        };

        handler.post(updateUIRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All views are built in code, with no layout resource.
        tx = new TextView(this);
        // Multi-line so that long results and error messages wrap.
        tx.setSingleLine(false);
        tx.setText("Test app for RoamPayApi");

        amtEditBox = new EditText(this);
        amtEditBox.setHint("Enter amount, default " + DEFAULT_AMT);
        activationCodeBox = new EditText(this);
        activationCodeBox.setHint("Enter activation code:");
        usernameBox = new EditText(this);
        usernameBox.setHint("Enter username:");
        pwdBox = new EditText(this);
        pwdBox.setHint("Enter pwd:");
        qaBox = new EditText(this);
        qaBox.setHint("Enter true for qa:");

        Button voidButton = new Button(this);
        voidButton.setText("Void");
        Button refundButton = new Button(this);
        refundButton.setText("Refund");

        Button creditSaleSwiperButton = new Button(this);
        creditSaleSwiperButton.setText("CreditSaleWithSwiper");

        Button creditSaleKeyedButton = new Button(this);
        creditSaleKeyedButton.setText("CreditSaleKeyedIn");
        Button cashSaleButton = new Button(this);
        cashSaleButton.setText("CashSale");
        Button offlinecashSaleButton = new Button(this);
        offlinecashSaleButton.setText("OfflineCashSale");
        Button offlinecreditSaleButton = new Button(this);
        offlinecreditSaleButton.setText("OfflineCreditSale");
        Button uploadButton = new Button(this);
        uploadButton.setText("UploadTransactions");
        Button initiateSessionButton = new Button(this);
        initiateSessionButton.setText("InitiateSession");
        Button swipeButton = new Button(this);
        swipeButton.setText("Swipe");
        Button invalidRefundButton = new Button(this);
        invalidRefundButton.setText("InvalidRefund");
        // Set before any listener exists, so every call made from these buttons uses this timeout.
        roamPayApi.setTimeout(15000);

        // Final so that the anonymous listeners below can capture it.
        final String billingEmail = "buyer@mail.example";
        View.OnClickListener creditSaleSwiperListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to DEFAULT_AMT unless the box holds non-empty text; for example, an
                // empty box sends 1.11, while typing 2.50 sends 2.50 unchanged as text.
                String dollarAmt = DEFAULT_AMT;
                if (swipedEncTrack != null && !swipedEncTrack.equals("") &&
                        swipedKsn != null && !swipedKsn.equals("") &&
                        swipedCardHolderName != null && !swipedCardHolderName.equals("") &&
                        swipedRedactedNum != null && !swipedRedactedNum.equals("")){
                    String name = swipedCardHolderName;
                    String ksn = swipedKsn;
                    String et = swipedEncTrack;
                    String rn = swipedRedactedNum;
                }
                if (amtEditBox != null && amtEditBox.getText()!= null && !amtEditBox.getText().toString().equals("")){
                    dollarAmt = amtEditBox.getText().toString();
                }
                // The billing and card-number arguments are fixed; the four swipe arguments come
                // from the last decode, and the response comes back on a new
                // MyRoamPayApiResultsHandler.
                roamPayApi.creditSale("", //networkUsername
                        "order111", //orderNumber
                        "notes111", //message
                        billingEmail, //billingEmail
                        "true", //skipTerms
                        "00000", //billingZip
                        "Jane Sample", //billingName
                        "100 Example Street",//billingStreet
                        "",//billingStreet2
                        "Sampletown",//billingCity
                        "MA",//billingState
                        "US",//billingCountry
                        "false",//useLocation
                        "111",//cvv
                        dollarAmt,//amount
                        "5555111111111111",//cardNumber
                        "1112",//expDate,
                        "5550100100",//mobile
                        "0",//roamReferenceId
                        swipedEncTrack, //encrypted track
                        "",//track2Data
                        swipedRedactedNum,//cardNumber for swipe
                        swipedKsn,//ksn
                        swipedCardHolderName,//populate card holder name
                        false,//isInternal
                        new MyRoamPayApiResultsHandler());

            }
        };
        View.OnClickListener creditSaleKeyedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The entered amount is read but the keyed-in sale always uses a fixed amount.
                    if (amtEditBox != null && amtEditBox.getText() != null) {
                        amtEditBox.getText().toString();
                    }
                    // In the keyed sale all five swipe arguments are empty strings, so only the
                    // typed card number, expiry date and CVV describe the card.
                    roamPayApi.creditSale("", //networkUsername
                            "order111", //orderNumber
                            "notes111", //message
                            billingEmail, //billingEmail
                            "true", //skipTerms
                            "00000", //billingZip
                            "Jane Sample", //billingName
                            "100 Example Street",//billingStreet
                            "",//billingStreet2
                            "Sampletown",//billingCity
                            "MA",//billingState
                            "US",//billingCountry
                            "false",//useLocation
                            "111",//cvv
                            "1.20",//amount
                            "5454545454545454",//cardNumber
                            "0312",//expDate,
                            "5550100100",//mobile
                            "",//roamReferenceId
                            "",//encrypted track
                            "",//track2Data
                            "",//cardNumber for swipe
                            "",//ksn
                            "",//populate card holder name
                            false,//isInternal
                            new MyRoamPayApiResultsHandler());
                }
        };
        View.OnClickListener offlinecashSaleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
        View.OnClickListener offlinecreditSaleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
        View.OnClickListener cashSaleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cash sale with a fixed amount and no card data; its response goes to a fresh
                // results handler, as with the other operations.
                roamPayApi.cashSale("",//networkUsername
                        "order111",//orderNumber
                        "offline cashsale -5",//message
                        "buyer@mail.example",//billingEmail
                        "true",//skipTerms
                        "00000",//billingZip
                        "Jane Sample",//billingName
                        "100 Example Street",//billingStreet
                        "",//billingStreet2
                        "Sampletown",//billingCity
                        "MA",//billingState
                        "US",//billingCountry
                        "false",//useLocation
                        "12.23",//amount
                        "5550100200",
                        false,//isInternal
                        new MyRoamPayApiResultsHandler());
            }
        };
        View.OnClickListener refundListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown at once; the result posted by the handler replaces it when the refund
                // responds.
                tx.setText("calling refund");
                roamPayApi.refund("16364", "refund for qa3 16366", "1", false, new MyRoamPayApiResultsHandler());
            }
        };
        View.OnClickListener invalidRefundListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same call as refund with a different transaction id and amount, reported
                // through the same handler path.
                roamPayApi.refund("999999", "refund for qa3 16366", "100000", false, new MyRoamPayApiResultsHandler());
            }
        };
        View.OnClickListener voidListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Voids a fixed transaction id; the outcome shows in tx through
                // MyRoamPayApiResultsHandler.
                roamPayApi.voidSale("16444", false, new MyRoamPayApiResultsHandler());
            }
        };
        View.OnClickListener swipeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is re-enabled as soon as initiateSwipe returns, so it stays disabled
                // only while that call runs; decode results arrive later through
                // myApiSwipeHandler.
                view.setEnabled(false);
                MyApiSwipeHandler myApiSwipeHandler = new MyApiSwipeHandler();
                tx.setText("initiateSwipe results: waiting");
                roamPayApi.initiateSwipe(3, myApiSwipeHandler);
                view.setEnabled(true);
            }
        };
        View.OnClickListener initiateSessionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initiateSession runs on a new thread so the click returns at once; each tap
                // starts another thread, and its output reaches tx only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initiateSession(roamPayApi);
                    }
                }).start();
            }
        };
        initiateSessionButton.setOnClickListener(initiateSessionListener);
        offlinecashSaleButton.setOnClickListener(offlinecashSaleListener);
        offlinecreditSaleButton.setOnClickListener(offlinecreditSaleListener);
        swipeButton.setOnClickListener(swipeListener);
        creditSaleSwiperButton.setOnClickListener(creditSaleSwiperListener);
        creditSaleKeyedButton.setOnClickListener(creditSaleKeyedListener);
        refundButton.setOnClickListener(refundListener);
        voidButton.setOnClickListener(voidListener);
        cashSaleButton.setOnClickListener(cashSaleListener);
        invalidRefundButton.setOnClickListener(invalidRefundListener);

        // Views are created; now create a ScrollView and a LinearLayout
        ScrollView scrollView = new ScrollView(this);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        // A vertical column wrapped in the ScrollView so that the full list of inputs and buttons
        // can scroll.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setVerticalScrollBarEnabled(true);
        layout.setScrollContainer(true);
        // Children appear from top to bottom in the order added: status text, then inputs, then
        // buttons.
        layout.addView(tx);
        layout.addView(amtEditBox);
        layout.addView(activationCodeBox);
        layout.addView(usernameBox);
        layout.addView(pwdBox);
        layout.addView(qaBox);
        layout.addView(initiateSessionButton);
        layout.addView(voidButton);
        layout.addView(refundButton);
        layout.addView(invalidRefundButton);
        layout.addView(cashSaleButton);
        layout.addView(creditSaleSwiperButton);
        layout.addView(creditSaleKeyedButton);
        layout.addView(offlinecreditSaleButton);
        layout.addView(offlinecashSaleButton);
        layout.addView(uploadButton);
        layout.addView(swipeButton);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the swiper when the activity goes away, whether or not a swipe was started.
        roamPayApi.deactivateSwipe();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back deactivates the swiper first, and then the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            roamPayApi.deactivateSwipe();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swipe callbacks that set tx directly rather than through handler, and that store the decoded
     * card data for the swiper credit sale.
     */
    public class MyApiSwipeHandler extends ApiSwipeHandler{
        @Override
        public void onDecodeCompleted(final String encryptedTrack, final String KSN,
                                      final String formatID, final String maskedPAN, final String expiryDate,
                                      final String cardHolderName, final String encTrack3) {
            tx.setText("Decode Completed: encTrack=" + encryptedTrack + ";cardHolderName=" + cardHolderName);
            // Each successful decode overwrites the previous card's values; the sale reads
            // whatever was stored last.
            swipedEncTrack = encryptedTrack;
            swipedKsn = KSN;
            swipedCardHolderName = cardHolderName;
            swipedRedactedNum = maskedPAN;
        }

        @Override
        public void onDecodeError(String error) {
            tx.setText("DecodeError=" + error);
        }

        @Override
        public void onDecodeError(SwiperController.DecodeResult result) {
        }

        @Override
        public void onError(String errorState) {
            tx.setText("Error: message=" + errorState);
        }

        @Override
        public void onInterrupted() {
            tx.setText("Interrupted");
        }

        @Override
        public void onDeviceReady(String msg) {
            tx.setText(msg);
        }

        @Override
        public void onDevicePlugged() {
            Log.i(LOG_TAG, "onDevicePlugged");
            tx.setText("onDevicePlugged");
        }

        @Override
        public void onDeviceUnplugged() {
            Log.i(LOG_TAG, "onDeviceUnplugged");
            tx.setText("onDeviceUnplugged");
        }
    }

    /**
     * Shared result handler for the sale, refund and void calls; both outcomes are posted to
     * handler before tx is updated.
     */
    public class MyRoamPayApiResultsHandler extends RoamPayApiResultsHandler{
        @Override
        public void onResponse(final RoamApiResults results) {
            Log.d(LOG_TAG, "RoamApiResults come back...");
            Runnable updateUIRunnable = new Runnable()
            {
                public void run()
                {
                    // Shows whatever getResults returns; a null results object leaves tx
                    // unchanged.
                    if (results != null) {
                        tx.setText("Results from API call:" + results.getResults());
                    }
                }
            };

            handler.post(updateUIRunnable);

        }

        @Override
        public void onError(final RoamPayApi.RoamPayApiErrors errorType) {
            Log.e(LOG_TAG, "RoamApiResults has error.");
            Runnable updateUIRunnable = new Runnable()
            {
                public void run()
                {
                    // A null error type leaves tx unchanged.
                    if (errorType != null) {
                        tx.setText("api call has error, error=" + errorType.name());
                    }
                }
            };

            handler.post(updateUIRunnable);
        }
    };
}
