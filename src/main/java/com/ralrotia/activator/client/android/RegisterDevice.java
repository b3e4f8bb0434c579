/*
 * Runs a device registration screen where the user types a 12-character key; onClick sends the key
 * through Registration.callRegisterDevice along with the handler built in the constructor, and
 * dims the screen while the request is pending. When the reply arrives, the handler validates the
 * JSON, pulls out its "token" field, stores the key and token, and finishes with RESULT_OK; every
 * reply the handler acts on restores the screen. onCreate also requests any runtime permissions
 * still missing, builds a side drawer with an info header, and checks what registration is already
 * stored.
 */
package com.ralrotia.activator.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.stats.LocalStatsActivity;
import com.ralrotia.activator.client.android.stats.MZStatsManager;
import com.ralrotia.activator.client.android.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Device registration screen.
 */
public class RegisterDevice extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Passed to callRegisterDevice as the first argument and matched in the handler's switch; the
     * switch only compiles if it differs from Constants.REQUEST_FAILED.
     */
    public static final int REGISTRATION_SUCCESS = 0;
    /**
     * Built in the constructor with no Looper argument, so it binds to the looper of the thread
     * that constructs the activity; registration replies arrive here as Messages.
     */
    private Handler handler;
    /**
     * Captured in onClick just before the request is sent, and read by the handler when the reply
     * arrives, so the stored key is the one actually submitted.
     */
    private String mKey;
    private EditText mText;
    private ImageView mButtonOk;
    private ImageView mMenuButton;
    private FrameLayout mLayout;


    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String [] mItems;


    public RegisterDevice() {
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REGISTRATION_SUCCESS:
                        // The message object carries the raw JSON reply text.
                        String jsonResponse = (String) msg.obj;
                        String licenseToken = "";

                        try {
                            // A reply that fails validation, or passes but has no usable token,
                            // only shows a toast and leaves the activity open for another try.
                            if (Registration.validateResponse(jsonResponse)) {
                                licenseToken = parseLicenseToken(jsonResponse);

                                // parseLicenseToken returns "" when the JSON is malformed or lacks
                                // "token", so an empty string means no token.
                                if (!licenseToken.isEmpty()) {
                                    // The key and token go to three places: Registration's store,
                                    // MZConfig settings "licenseKey" and "licenseToken", and the
                                    // in-memory ApplicationEx instance.
                                    Registration.saveRegistration(getApplicationContext(), mKey, licenseToken);

                                    MZConfig config = MZConfig.getInstance();
                                    config.saveSetting("licenseKey", mKey);

                                    ApplicationEx app = ApplicationEx.instance;
                                    app.setRegistrationKey(mKey);
                                    app.setLicenseToken(licenseToken);

                                    // Persist the license token.
                                    config.saveSetting("licenseToken", licenseToken);

                                    // Report success back to the caller.
                                    Intent intent = new Intent();
                                    // The caller learns of success only through the result code,
                                    // because the intent carries no extras.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(getBaseContext(), "Invalid Registration...", Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(getBaseContext(), "Invalid Registration...", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            dimBackground(false);
                            Toast.makeText(getBaseContext(), "Registration error!", Toast.LENGTH_LONG).show();

                        } finally {
                            // Runs for every outcome of this branch, including success, so the
                            // button and text field are visible again.
                            dimBackground(false);
                        }

                        break;
                    // Failure code reported by the request itself rather than by response
                    // validation.
                    case Constants.REQUEST_FAILED:
                        dimBackground(false);
                        Toast.makeText(getBaseContext(), "Registration error!", Toast.LENGTH_LONG).show();

                        break;
                    default:
                        // Any other message code goes to the default Handler processing.
                        super.handleMessage(msg);
                }
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sets the UI for the page
        setContentView(R.layout.register_device);
        // Root view whose background alpha dimBackground changes.
        mLayout = (FrameLayout) this.findViewById(R.id.layout_root);

        // Request runtime permissions on Android 6.0 and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestAllPermissions();

        // Initialize the OK button.
        mButtonOk = (ImageView) findViewById(R.id.button_ok);

        // Dim the button until a full key has been entered.
        mButtonOk.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        // The button starts dimmed and disabled; the text watcher below enables it.
        mButtonOk.setEnabled(false);
        // Both listeners are set; onTouch returns false, so the click still reaches onClick.
        mButtonOk.setOnTouchListener(this);
        mButtonOk.setOnClickListener(this);

        mMenuButton = (ImageView)findViewById(R.id.button_menu);

        mMenuButton.setOnTouchListener(this);
        mMenuButton.setOnClickListener(this);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mText = (EditText) this.findViewById(R.id.registration_code);

        // Enable the OK button only when the key has 12 characters.
        mText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
               //not needed
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                //not needed
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only an exact length of 12 enables the button; 11 or 13 characters keep it
                // dimmed with the same filter onTouch uses for a press.
                if(s.toString().length() == 12) {
                    mButtonOk.getDrawable().clearColorFilter();
                    mButtonOk.setEnabled(true);
                } else {
                    mButtonOk.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    mButtonOk.setEnabled(false);
                }
            }
        });


        // Must run before the listener below, because setupDrawer is what assigns mDrawerList.
        setupDrawer();

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                   //When menu item is clicked clear previous selection
                                                   mDrawerList.setItemChecked(-1, true);

                                                   // Positions count the non-selectable header added in
                                                   // setupDrawer as 0, so position 2 is the second
                                                   // entry of R.array.menuItems.
                                                   if(position == 2) {
                                                       //Update stats clicked open stats activity
                                                       Intent intent = new Intent(RegisterDevice.this, LocalStatsActivity.class);
                                                       startActivity(intent);

                                                   }

                                               }
                                           }
        );

        // Fills the drawer header; the license line always reads "Un-Registered" and the sync line
        // "Never" on this screen.
        ApplicationEx app = (ApplicationEx)getApplication();
        TextView tv = (TextView)this.findViewById(R.id.menu_header_license);
        tv.setText("    License: Un-Registered\n    Version: " + this.getString(R.string.version));
        tv = (TextView)this.findViewById(R.id.menu_header_device);
        tv.setText("    " + app.getDeviceID() + "\n    Device ID");
        tv = (TextView)this.findViewById(R.id.menu_header_support);
        tv.setText("    " + this.getString(R.string.support_number) + "\n      Tech Support");
        tv = (TextView)this.findViewById(R.id.menu_header_sync);
        tv.setText("    " + this.getString(R.string.last_successful_sync) + "\n    Never");

        String licenceKey = Registration.getRegistration(this);
        String licenceToken = Registration.getToken(this);

        // There are three cases. A key with a token changes nothing. A key without a token is
        // unregistered and put back in the field; its setText fires onTextChanged, which enables
        // OK when it has 12 characters. No key at all deletes every stored stat.
        if (licenceKey != null && !licenceKey.isEmpty()) {
            if (licenceToken == null || licenceToken.isEmpty()) {
                Registration.unregister(this);
                mText.setText(licenceKey);
            }
        } else {
            MZStatsManager.getInstance().deleteAllStats();
        }
    }

    // request all necessary permissions that have not been granted yet
    private void requestAllPermissions() {
        // Collects only the permissions not yet granted, so the system prompt lists just those.
        List<String> permissionList; 

        permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Nothing is requested when all permissions are already held; Arrays.copyOf turns the
        // Object[] from toArray into the String[] the call needs, and 1 is the request code.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    Arrays.copyOf(
                        permissionList.toArray(), permissionList.size(), String[].class),
                        1);
        }
    }

    private void setupDrawer() {
        mItems = getResources().getStringArray(R.array.menuItems);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_item, mItems));

        //Inflate header layout
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and added as a non-selectable header, which shifts item
        // positions by one.
        View header = inflater.inflate(R.layout.menu_header, null);
        mDrawerList.addHeaderView(header,null,false);

        //Create the navigation toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.login_button, R.string.event_confirmation, R.string.event_cancel) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle is registered as the drawer listener, and the drawer starts closed.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.closeDrawers();
    }


    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                ImageView iv = (ImageView) v;
                // A press darkens the image with the same translucent black filter used for the
                // disabled OK button; release or cancel clears it.
                iv.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                iv.invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ImageView iv = (ImageView) v;
                iv.getDrawable().clearColorFilter();
                iv.invalidate();
                break;
            }
        }

        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    /**
     * Registers the entered key when the OK button is clicked and the key is
     * 12 digits long, or toggles the drawer when the menu button is clicked
     */
    @Override
    public void onClick(View v) {

        if(v == mButtonOk){
            // Repeats the length rule of the text watcher before sending the request.
            if(12 != mText.getText().length()) {
                Toast.makeText(getBaseContext(), "Registration key must be 12 digits.", Toast.LENGTH_LONG).show();
                return;
            }

            ApplicationEx app = (ApplicationEx)getApplication();
            String serviceJson = app.getServiceJsonURL();

            Intent intent = new Intent(this, RegisterDevice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Set before the request starts so the handler can read it when the reply comes back.
            mKey = mText.getText().toString();

            // The reply comes back to handler as REGISTRATION_SUCCESS carrying the JSON text, or
            // as Constants.REQUEST_FAILED.
            Registration.callRegisterDevice(REGISTRATION_SUCCESS, serviceJson, app.getAppID(), app.getDeviceID(), mKey, app.getVersionName(), app.getPlatform(), handler);

            //Make background translucent
            dimBackground(true);
        } else if(v == mMenuButton){
            // Toggles the start-side drawer: opens it when closed, closes it when open.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            if(!drawer.isDrawerOpen(Gravity.START)){
                drawer.openDrawer(Gravity.START);
            }else {
                drawer.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * Sets the background of the screen to translucent and hides button/text
     * @param dim - Whether or not background should be dim
     */
    private void dimBackground(boolean dim){
        if(!dim){
            // Alpha 255 is fully opaque, while 100 of 255 leaves the background about 39% opaque;
            // INVISIBLE hides the views but keeps their space.
            mLayout.getBackground().setAlpha(255);
            mButtonOk.setVisibility(View.VISIBLE);
            mText.setVisibility(View.VISIBLE);
        }
        else
        {
            mLayout.getBackground().setAlpha(100);
            mButtonOk.setVisibility(View.INVISIBLE);
            mText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses out the License Token from Json response
     * @param json - JSON string of response
     * @return - License Token
     */
    private String parseLicenseToken(String json) {
        // Stays "" if the JSON cannot be parsed or lacks a "token" string, which the handler
        // treats as a failed registration.
        String token = "";

        try {
            JSONObject obj = new JSONObject(json);
            token = obj.getString("token");
        } catch (Exception e) {
            Log.e("RegisterDevice", "Exception thrown when retrieving license token", e);
        }

        return token;
    }

}
