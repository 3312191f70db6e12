/*
 * Runs a one-time-code verification screen where four masked boxes show digits that are really
 * typed into one hidden field. A two-minute countdown gates resending the code and leaving the
 * screen. A four-character entry is posted to the confirmOtp call. The hidden field's text watcher
 * and key listener drive the boxes, while a buffer shared by the box watchers in onCreate and the
 * focus listener keep input on the hidden field. On a success response the digits become the
 * app-lock passcode and the response is held in jsonResObject. showMULTI, reached directly or
 * after the permission dialog, then stores session, SIP and user details in secured preferences
 * and opens the home or profile screen.
 */
package com.renrotor.nowconferlite.uinew;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balram.locker.view.AppLocker;
import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.MyFirebaseInstanceIDService;
import com.renrotor.nowconferlite.services.MyFirebaseMessagingService;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.ui.MainActivityPermissionDispatcher;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.AsteriskPasswordTransformationMethod;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;

/**
 * The activity is itself the text watcher for the hidden field, the key listener for all five
 * fields and the focus listener for the four boxes.
 */
public class VerifyOTPActivity extends XmppActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher{
    private static final String TAG = "VerifyOTPActivity";
    /**
     * Body of the last confirm request, built by confirmOTPReq and sent again by showContacts; it
     * is null until confirmOTPReq has run.
     */
    private JSONObject jsonReqObject = null;
    /**
     * Success response from the confirm call, kept here across the permission check so showMULTI
     * can hand it to processLoginResponse.
     */
    private JSONObject jsonResObject = null;
    /**
     * Becomes true only in the countdown's onFinish and goes back to false when a resend restarts
     * the timer; both the resend handler and onBackPressed test it.
     */
    private boolean otpBtnEnabled = false;
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private CountDownTimer mOtpTimer = null;
    /**
     * Holds the digits actually entered; the four boxes only mirror it, and both the verify button
     * and the passcode read from it.
     */
    EditText mPinHiddenEditText = null;
    EditText otp1TextView = null;
    EditText otp2TextView = null;
    EditText otp3TextView = null;
    EditText otp4TextView = null;
    /**
     * Starts at 1 and may rise to 3 through the resend handler, which allows two resends before
     * the resend controls are hidden.
     */
    int retry_attempts = 1;

    /**
     * Paints the status bar and window background with the primary colour and the navigation bar
     * black; below Lollipop it does nothing, because these window calls exist only from API 21.
     */
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            // Without this flag the window does not draw the system bar backgrounds, so the
            // colours set below would not appear.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            window.setBackgroundDrawable(background);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        setStatusBarGradiant(VerifyOTPActivity.this);

        otp1TextView = (EditText) findViewById(R.id.otp1TextView);
        otp2TextView = (EditText) findViewById(R.id.otp2TextView);
        otp3TextView = (EditText) findViewById(R.id.otp3TextView);
        otp4TextView = (EditText) findViewById(R.id.otp4TextView);
        // All typing goes into this hidden field; the four boxes above are display targets that
        // pass any focus on to it.
        mPinHiddenEditText = (EditText) findViewById(R.id.pin_hidden_edittext);
        final TextView otp_time_text = (TextView) findViewById(R.id.otp_time_text);
        final Button resendOtpBtn = (Button) findViewById(R.id.resendOtpBtn);
        final TextView not_receive_otp_text = (TextView) findViewById(R.id.not_receive_otp_text);
        final Button button1 = (Button) findViewById(R.id.verifyOtpBtn);
        final ImageView back_header = (ImageView) findViewById(R.id.back_header);

        final CountDownTimer mCountDownTimer;
        // Resending and leaving the screen stay blocked until the first countdown ends;
        // otpBtnEnabled is what the click handler and onBackPressed actually check.
        resendOtpBtn.setClickable(false);
        otpBtnEnabled = false;

        // Two-minute countdown ticking once per second; the resend handler restarts this same
        // instance, so each resend gets a fresh two minutes.
        mCountDownTimer = new CountDownTimer(120000L,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into whole minutes and leftover seconds: 83500 ms
                // gives 1 minute and 83 - 60 = 23 seconds, shown as 01:23.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

                // Hidden on each tick because a restarted timer has to hide again the back arrow
                // that onFinish made visible.
                back_header.setVisibility(View.GONE);
                // Values below 10 get a leading zero, so 5 seconds left reads 00:05.
                otp_time_text.setText(""+ (minutes > 9 ? minutes+"" : "0"+minutes) +
                        ":" + (seconds > 9 ? seconds+"" : "0"+seconds));

            }
            @Override
            public void onFinish() {
                back_header.setVisibility(View.VISIBLE);
                // From here on, resend and back navigation are allowed.
                otpBtnEnabled = true;
                otp_time_text.setText("00:00");
                resendOtpBtn.setClickable(true);
                resendOtpBtn.setBackground(getResources().getDrawable(R.drawable.resendotp_btn_bg_active));
            }
        }.start();
        mOtpTimer = mCountDownTimer;

        resendOtpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the countdown ends are ignored.
                if(otpBtnEnabled ){
                    // The two accepted resends move retry_attempts from 1 to 2 and then to 3; the
                    // next tap finds it at 3 and shows max_retry_attempts instead of sending.
                    if(retry_attempts < 3){
                        retry_attempts = retry_attempts + 1;
                        sendReqOTP();
                        resendOtpBtn.setClickable(false);
                        resendOtpBtn.setBackground(getResources().getDrawable(R.drawable.resendotp_btn_bg));
                        // Restarting the shared timer hides the back arrow again on its first
                        // tick, and otpBtnEnabled is cleared just below.
                        mCountDownTimer.start();
                        otpBtnEnabled = false;
                    }else{
                        // otpBtnEnabled stays true on this path, so back navigation stays
                        // available once the resends are used up.
                        resendOtpBtn.setVisibility(View.GONE);
                        not_receive_otp_text.setVisibility(View.GONE);
                        otp_time_text.setVisibility(View.GONE);
                        SafeToast.makeText(
                                VerifyOTPActivity.this,
                                getResources().getString(R.string.max_retry_attempts),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Each box shows its digit through the asterisk transformation instead of as plain text.
        otp1TextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        otp2TextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        otp3TextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        otp4TextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // Fires on any touch event, not only on a completed click; the header is visible only
        // after the countdown, and onBackPressed checks otpBtnEnabled as well.
        back_header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onBackPressed();
                return false;
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is read from the hidden field, not from the boxes.
                String otp = mPinHiddenEditText.getText().toString();

                // Only exactly four characters pass: 123 shows enter_valid_otp, while 1234 goes to
                // confirmOTPReq. This check does not test whether the characters are digits.
                if (otp == null || otp.trim().equalsIgnoreCase("") || otp.length() != 4) {
                    SafeToast.makeText(VerifyOTPActivity.this, getResources().getString(R.string.enter_valid_otp), Toast.LENGTH_SHORT).show();
                } else {
                    confirmOTPReq(otp);
                }
            }
        });
        // Shared by the four box watchers below to record how many boxes are filled in order; its
        // length is the index of the next box to fill, and each watcher acts only when the length
        // matches its own position.
        final StringBuffer sb = new StringBuffer();
        otp1TextView.setCursorVisible(true);
        // The activity's own onTextChanged mirrors the hidden field into the boxes, and
        // onFocusChange passes any focus a box gains straight back to the hidden field.
        mPinHiddenEditText.addTextChangedListener(this);
        otp1TextView.setOnFocusChangeListener(this);
        otp2TextView.setOnFocusChangeListener(this);
        otp3TextView.setOnFocusChangeListener(this);
        otp4TextView.setOnFocusChangeListener(this);
        // The boxes are cleared before their watchers are attached below, so this does not touch
        // sb, which starts empty.
        otp1TextView.setText("");
        otp2TextView.setText("");
        otp3TextView.setText("");
        otp4TextView.setText("");
        // Keys on the boxes reach onKey but get default handling; only backspace on the hidden
        // field is intercepted.
        otp1TextView.setOnKeyListener(this);
        otp2TextView.setOnKeyListener(this);
        otp3TextView.setOnKeyListener(this);
        otp4TextView.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);
        // Gives the verify button a ripple overlay at 20% alpha with no hover ripple.
        MaterialRippleLayout.on(button1)
                .rippleColor(getResources().getColor(R.color.ripplecolor))
                .rippleAlpha(0.2f)
                .rippleOverlay(true)
                .rippleHover(false)
                .create();

        // Watcher for box 1, which owns sb position 0. Trace for typing 7 into an empty field: the
        // activity's onTextChanged sets this box to 7; sb has length 0 and the box has length 1,
        // so 7 is appended and focus moves to box 2, which onFocusChange hands back to the hidden
        // field.
        otp1TextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a fill that arrives while sb is at this box's position counts; a later
                // change is ignored unless beforeTextChanged has removed this box's character
                // first.
                if(sb.length()==0 & otp1TextView.length()==1)   {
                    sb.append(s);
                    otp1TextView.clearFocus();
                    otp2TextView.requestFocus();
                    otp2TextView.setCursorVisible(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                // When this box is the last one filled (sb length 1), any edit first drops its
                // character from sb, so the new digit can be appended again in onTextChanged.
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // If sb shows this box as unfilled, focus is requested here, and onFocusChange
                // redirects it to the hidden field.
                if (sb.length() == 0) {
                    otp1TextView.requestFocus();
                }
            }
        });

        // Box 2 follows the same pattern at sb position 1: it accepts a character when exactly one
        // box is filled, drops index 1 before an edit when it was the last filled, and requests
        // focus when sb length is 1.
        otp2TextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length()==1 & otp2TextView.length()==1)   {
                    sb.append(s);
                    otp2TextView.clearFocus();
                    otp3TextView.requestFocus();
                    otp3TextView.setCursorVisible(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                // Backspace from 12: onKey clears this box, this call sees sb length 2 and removes
                // index 1, leaving sb as 1 so the next digit lands in box 2 again.
                if (sb.length() == 2) {
                    sb.deleteCharAt(1);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 1) {
                    otp2TextView.requestFocus();
                }
            }
        });

        // Box 3 follows the same pattern at sb position 2.
        otp3TextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length()==2 & otp3TextView.length()==1)   {
                    sb.append(s);
                    otp3TextView.clearFocus();
                    otp4TextView.requestFocus();
                    otp4TextView.setCursorVisible(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                if (sb.length() == 3) {
                    sb.deleteCharAt(2);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 2) {
                    otp3TextView.requestFocus();
                }
            }
        });
        // Box 4 owns the last sb position, 3; unlike the others it clears all focus once filled
        // and asks focus for box 3 when emptied.
        otp4TextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After this append sb holds four characters, one per box.
                if(sb.length()==3 & otp4TextView.length()==1)   {
                    sb.append(s);
                    if (sb.length() < 4) {
                        return;
                    } else {
                        // With all four boxes filled, focus is cleared from every box; nothing is
                        // submitted here, and submission waits for the verify button.
                        otp1TextView.clearFocus();
                        otp2TextView.clearFocus();
                        otp3TextView.clearFocus();
                        otp4TextView.clearFocus();
                        String otp = mPinHiddenEditText.getText().toString();
                        if (otp == null || otp.trim().equalsIgnoreCase("")) {
                            return;
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                // When box 4 is edited while all four are filled, its character is dropped from sb
                // first.
                if (sb.length() == 4) {
                    sb.deleteCharAt(3);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying box 4 leaves sb at length 3 and requests focus on box 3, which
                // onFocusChange passes on to the hidden field.
                if (sb.length() == 3) {
                    otp3TextView.requestFocus();
                }
            }
        });
    }


    /**
     * Back is swallowed while the countdown runs; after it ends, or once resends are used up,
     * normal back handling applies.
     */
    @Override
    public void onBackPressed() {
        if(otpBtnEnabled){
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its callbacks stop updating this activity's views after
        // destruction.
        if (mOtpTimer != null) {
            mOtpTimer.cancel();
        }
        super.onDestroy();
    }

    // Backspace on the hidden field clears the last visible digit
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled; other actions fall through to the final return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The four boxes share this listener but keep default key handling.
            if (v.getId() != R.id.pin_hidden_edittext) {
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Clears the box at the current last position before the hidden text shrinks; with
                // 1234 entered, box 4 is emptied and the hidden text becomes 123.
                if (mPinHiddenEditText.getText().length() == 4) {
                    otp4TextView.setText("");
                } else if (mPinHiddenEditText.getText().length() == 3) {
                    otp3TextView.setText("");
                } else if (mPinHiddenEditText.getText().length() == 2) {
                    otp2TextView.setText("");
                } else if (mPinHiddenEditText.getText().length() == 1) {
                    otp1TextView.setText("");
                }
                // Drops the last character by hand; an empty field is left unchanged.
                if (mPinHiddenEditText.length() > 0)
                    mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));
                // setText moves the cursor, so it is put back at the end to keep new digits
                // appending.
                mPinHiddenEditText.setSelection(mPinHiddenEditText.getText().length());
                // Returning true consumes the backspace so the field's own delete handling does
                // not remove a second character.
                return true;
            }
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    // Mirrors the hidden field's digits into the four visible boxes
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        setDefaultPinBackground(otp1TextView);
        setDefaultPinBackground(otp2TextView);
        setDefaultPinBackground(otp3TextView);
        setDefaultPinBackground(otp4TextView);
        // Only the box for the newest position is written and all later boxes are cleared; earlier
        // boxes keep what they had. With 12 becoming 123, box 3 gets 3 and box 4 is cleared. Each
        // setText also fires that box's watcher from onCreate, which keeps sb in step.
        if (charSequence.length() == 0) {
            setFocusedPinBackground(otp1TextView);
            otp1TextView.setText("");
        } else if (charSequence.length() == 1) {
            setFocusedPinBackground(otp2TextView);
            otp1TextView.setText("" + charSequence.charAt(0));
            otp2TextView.setText("");
            otp3TextView.setText("");
            otp4TextView.setText("");
        } else if (charSequence.length() == 2) {
            setFocusedPinBackground(otp3TextView);
            otp2TextView.setText("" + charSequence.charAt(1));
            otp3TextView.setText("");
            otp4TextView.setText("");
        } else if (charSequence.length() == 3) {
            setFocusedPinBackground(otp4TextView);
            otp3TextView.setText("" + charSequence.charAt(2));
            otp4TextView.setText("");
        } else if (charSequence.length() == 4) {
            setDefaultPinBackground(otp4TextView);
            otp4TextView.setText("" + charSequence.charAt(3));
            // All four digits are in, so the keyboard is hidden; submission still waits for the
            // verify button.
            hideSoftKeyboard(otp4TextView);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void setDefaultPinBackground(EditText editText) {
    }
    private void setFocusedPinBackground(EditText editText) {
    }
    /**
     * setBackground exists only from API 16, so earlier versions use setBackgroundDrawable; a null
     * view or drawable is ignored.
     */
    public void setViewBackground(View view, Drawable background) {
        if (view == null || background == null)
            return;
        if (Build.VERSION.SDK_INT >= 16)
            view.setBackground(background);
        else
            view.setBackgroundDrawable(background);
    }

    public void hideSoftKeyboard(EditText editText) {
        if (editText == null)
            return;
        // Hiding uses the given view's window token, so the view has to be attached to a window
        // for this to take effect.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Whichever box gains focus, the hidden field takes it over and the keyboard is shown for
        // it; losing focus needs no action.
        switch (v.getId()) {
            case R.id.otp1TextView:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.otp2TextView:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.otp3TextView:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            case R.id.otp4TextView:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Counterpart of hideSoftKeyboard, called from onFocusChange right after the hidden field
     * takes focus.
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;
        // requestFocus has no effect on a view that is not focusable, so both focusable flags are
        // set first; the touch-mode flag matters while the user is interacting by touch.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public void onBackendConnected() {

    }

    /**
     * Order matters: showPermissionDialog reads entries by index, with 0 for phone state, 1 for
     * reading contacts and 3 for the microphone.
     */
    private static final String[] PERMISSION_SHOW_MULTIRTEQUEST = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Marked as needing phone-state permission; it chains into the dispatcher's contacts check.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    void showPhoneStatus() {
        MainActivityPermissionDispatcher.showContactsWithCheck(this);
    }

    @Override
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void showContacts(){
        // Shows a progress dialog and sends the body last built by confirmOTPReq to confirmOtp
        // again, through the login request variant and with the same callback.
        showProgressDialog();
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.makeJsonObjectRequestLogin(this, jsonReqObject, "confirmOtp", TAG, callbackConFirmtOTP);
    }

    @Override
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void showMULTI() {
        Log.v("Permission", "Show Multi");
        // Relies on jsonResObject, which the confirm callback sets just before starting the
        // permission check.
        processLoginResponse(jsonResObject);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each step has its own try, so a failure to start the messaging service does not skip the
        // token check.
        try {
            Intent i = new Intent(VerifyOTPActivity.this, MyFirebaseMessagingService.class);
            startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SecuredSharedPreferences prefs =  NowConferApplication.getSecuredSharedPreferences();
            String token = prefs.getString("device_token", "");
            // A stored token that is blank or the literal text null counts as missing; a new one
            // is requested if the instance service object exists.
            if(token == null || token.trim().equalsIgnoreCase("") || token.trim().equalsIgnoreCase("null")){
                MyFirebaseInstanceIDService firebaseInstanceIDService = MyFirebaseInstanceIDService.getInstance();
                if(firebaseInstanceIDService != null){
                    firebaseInstanceIDService.generateDeviceToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMULTIDenied() {
        // Closes any progress dialog left open by showContacts before the permission dialog
        // appears.
        hideProgressDialog();
        Log.v(TAG, "permission onMULTIDenied");
        showPermissionDialog();
    }
    /**
     * Asks the server to send a fresh code to the stored number; callbackRequestOTP handles the
     * response.
     */
    private void sendReqOTP(){
        String country_code = "", mobile_num = "";
        try{
            SecuredSharedPreferences prefs =  NowConferApplication.getSecuredSharedPreferences();
            country_code = prefs.getString("country_code", "");
            mobile_num = prefs.getString("mobile_number", "");
            // The stored country code is also saved under country_dialer.
            prefs.putString("country_dialer", country_code);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Blank stored values fall back to the extras this activity was started with.
        if(country_code.trim().equals("")){
            country_code = getIntent().getStringExtra("country_code");
        }
        if(mobile_num.trim().equals("")){
            mobile_num = getIntent().getStringExtra("mobile_number");
        }

        JSONObject requestJsonObj = new JSONObject();

        // No request is made if either part is missing or is the literal text null.
        if(country_code != null && !country_code.equals("") && !country_code.equals("null") &&
                mobile_num != null && !mobile_num.equals("") && !mobile_num.equals("null")){

            String mac_address = "";

            // getMacAddr is tried first; if it throws, getDeviceId_2 supplies the unique_id.
            try {
                mac_address = NowConferApplication.getMacAddr();
            }catch (Exception e){
                mac_address = NowConferApplication.getDeviceId_2();
            }

            String rawUrl = "";

            // Country code and number are joined with no separator, e.g. 1 and 5550100 give
            // 15550100, and sent as query parameters while the JSON body stays empty.
            String full_num = country_code + mobile_num;
            rawUrl = "?mobile_number="+full_num+"&unique_id="+mac_address;

            VolleyRequest volleyRequest = new VolleyRequest();
            volleyRequest.makeJsonObjectRequestOTPGetRevisit(this, requestJsonObj, "requestOtp", "user/", TAG, rawUrl, callbackRequestOTP);
        }
    }

    /**
     * Handles confirmOtp responses, both from confirmOTPReq and from showContacts.
     */
    ApiResultCallback callbackConFirmtOTP = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String jsonObject, int status_code) {
            // These app-wide Config values are reset on every response, including error responses,
            // before the status code is examined.
            Config.selectedFragment = 1;
            Config.selectedSubFragmentHome = 1;
            Config.selectedSubFragmentConf = 1;
            Config.sekizbit_switch_checked_index = 0;
            Config.isRechargeScreenVisible = false;
            Config.conferenceInstanceIdList = new ArrayList<>();

            // A 410 response ends handling here with no message.
            if(status_code == 410){
            }
            else if(status_code == 303 || status_code == 400){
                Config.showWarningText(VerifyOTPActivity.this, "", getString(R.string.error_occured));
            }else{
                try {
                    JSONObject root = new JSONObject(jsonObject);
                    String statusResult = "";

                    if (root.has("status")) {
                        statusResult = root.getString("status");
                    }

                    // status is compared case-insensitively, so Success or SUCCESS also pass.
                    if (statusResult != null && !statusResult.trim().equalsIgnoreCase("") && statusResult.equalsIgnoreCase("success")) {
                        try {
                            // The four entered digits become the app-lock passcode once the
                            // server reports success.
                            AppLocker.getInstance().getAppLock().setPasscode(mPinHiddenEditText.getText().toString());
                            NowConferApplication.getSecuredSharedPreferences();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Must be stored before the dispatcher call, because showMULTI passes
                        // jsonResObject to processLoginResponse.
                        jsonResObject = root;
                        MainActivityPermissionDispatcher.showMultiPermissionsWithCheck(VerifyOTPActivity.this);
                    }else if (statusResult != null && !statusResult.trim().equalsIgnoreCase("") && statusResult.equalsIgnoreCase("error")) {
                        String statusText = "";
                        if (root.has("status_text")) {
                            statusText = root.getString("status_text");
                        }
                        Config.showWarningText(VerifyOTPActivity.this, "Error", statusText);
                    }

                } catch (Exception ex) {
                    // Invalid JSON, or any other exception in this block, shows a generic failure
                    // warning.
                    Config.showWarningText(VerifyOTPActivity.this, "Failure", getString(R.string.error_occured));
                }
            }

        }
    };

    /**
     * Applies a successful login response: it saves the session, then the optional language, SIP
     * and user details, and finally opens the next screen. Each stage is skipped when its
     * prerequisite is missing: data must be non-empty, session_id non-blank, and user_id non-blank
     * for the user details and navigation. root must not be null; a missing status key throws
     * JSONException, which is caught and printed.
     */
    private void processLoginResponse(JSONObject root) {
        try{
            if (root.getString("status").equalsIgnoreCase("success")) {

                JSONObject stObject = null;
                if (root.has("data")) {
                    stObject = root.getJSONObject("data");
                }
                if (stObject != null && stObject.length() > 0) {

                    boolean webappEnabled = false;
                    String session_id = "";
                    boolean isFreeSwitchEnabled = false;

                    if (stObject.has("webapp_enabled")) {
                        webappEnabled = stObject.getBoolean("webapp_enabled");
                    }

                    if (stObject.has("session_id")) {
                        session_id = stObject.getString("session_id");
                    }
                    // The session is saved as soon as it is known, even if the user details later
                    // turn out to be missing.
                    if (session_id != null && !session_id.trim().equalsIgnoreCase("")) {
                        SecuredSharedPreferences prefs =  NowConferApplication.getSecuredSharedPreferences();
                        prefs.putString("session_id", session_id);

                        JSONObject userJsonObj = null, languageObj = null, sipDetailsObj = null;

                        if (stObject.has("user_data")) {
                            userJsonObj = stObject.getJSONObject("user_data");
                        }

                        if (stObject.has("language")) {
                            languageObj = stObject.getJSONObject("language");
                        }

                        if (stObject.has("sip_details")) {
                            sipDetailsObj = stObject.getJSONObject("sip_details");
                        }

                        String max_participants_per_conf = "";

                        if (stObject.has("max_participants_per_conf")) {
                            max_participants_per_conf = stObject.getString("max_participants_per_conf");
                        }

                        // Both values are stored even when absent, as empty text and false.
                        prefs.putString("max_participants_per_conf", max_participants_per_conf);
                        prefs.putBoolean("webapp_enabled", webappEnabled);

                        if (languageObj != null && languageObj.length() > 0) {
                            String language_id = "";
                            String language_name = "";
                            if (languageObj.has("language_id")) {
                                language_id = languageObj.getString("language_id");
                            }
                            if (languageObj.has("language_name")) {
                                language_name = languageObj.getString("language_name");
                            }
                            prefs.putString("language_id", language_id);
                            prefs.putString("language_name", language_name);
                        }

                        // SIP details are stored as given, each defaulting to empty, and the
                        // in-call flag is reset to false.
                        if(sipDetailsObj != null && sipDetailsObj.length() > 0){
                            String freeswitch_username = "";
                            String freeswitch_password = "";
                            String domain = "";
                            String user_agent = "";

                            if(sipDetailsObj.has("username")){
                                freeswitch_username = sipDetailsObj.getString("username");
                            }
                            if(sipDetailsObj.has("password")){
                                freeswitch_password = sipDetailsObj.getString("password");
                            }
                            if(sipDetailsObj.has("domain")){
                                domain = sipDetailsObj.getString("domain");
                            }
                            if(sipDetailsObj.has("user_agent")){
                                user_agent = sipDetailsObj.getString("user_agent");
                            }

                            prefs.putString("domain", domain);
                            prefs.putString("user_agent", user_agent);
                            prefs.putString("freeswitch_username", freeswitch_username);
                            prefs.putString("freeswitch_password", freeswitch_password);
                            prefs.putBoolean("inFreeSwitchCall", false);

                            // SIP setup is attempted later only when username, password and domain
                            // are all non-blank; user_agent is not required.
                            if(freeswitch_username != null && !freeswitch_username.trim().equalsIgnoreCase("") &&
                                    freeswitch_password != null && !freeswitch_password.trim().equalsIgnoreCase("") &&
                                    domain != null && !domain.trim().equalsIgnoreCase("") ){

                                isFreeSwitchEnabled = true;
                            }
                        }

                        if (userJsonObj != null && userJsonObj.length() > 0) {

                            String user_id = "", first_name = "", last_name = "", address_1 = "", address_2 = ""
                                    , city = "", state = "", zip = "";
                            String email_id = "";
                            String official_email_id = "";
                            String profile_image = "", member_since = "", enterprise_id = "";
                            boolean email_verified = false, official_email_vrified = false;

                            // Currency defaults to USD when the key is missing, and again below
                            // when its value is blank.
                            String currency = "USD";

                            if (userJsonObj.has("user_id")) {
                                user_id = userJsonObj.getString("user_id");
                            }
                            if (userJsonObj.has("first_name")) {
                                first_name = userJsonObj.getString("first_name");
                            }
                            if (userJsonObj.has("last_name")) {
                                last_name = userJsonObj.getString("last_name");
                            }
                            if (userJsonObj.has("address_1")) {
                                address_1 = userJsonObj.getString("address_1");
                            }
                            if (userJsonObj.has("address_2")) {
                                address_2 = userJsonObj.getString("address_2");
                            }
                            if (userJsonObj.has("city")) {
                                city = userJsonObj.getString("city");
                            }
                            if (userJsonObj.has("state")) {
                                state = userJsonObj.getString("state");
                            }
                            if (userJsonObj.has("zip")) {
                                zip = userJsonObj.getString("zip");
                            }

                            if (userJsonObj.has("email_id")) {
                                email_id = userJsonObj.getString("email_id");
                            }

                            if (userJsonObj.has("email_verified")) {
                                email_verified = userJsonObj.getBoolean("email_verified");
                            }

                            if (userJsonObj.has("official_email_id")) {
                                official_email_id = userJsonObj.getString("official_email_id");
                            }

                            if (userJsonObj.has("official_email_verified")) {
                                official_email_vrified = userJsonObj.getBoolean("official_email_verified");
                            }

                            if (userJsonObj.has("profile_image")) {
                                profile_image = userJsonObj.getString("profile_image");
                            }

                            if (userJsonObj.has("member_since")) {
                                member_since = userJsonObj.getString("member_since");
                            }

                            if (userJsonObj.has("currency")) {
                                currency = userJsonObj.getString("currency");
                            }

                            if (userJsonObj.has("enterprise_id")) {
                                enterprise_id = userJsonObj.getString("enterprise_id");
                            }

                            if(currency == null || currency.trim().equals("")){
                                currency = "USD";
                            }

                            // Without a user_id, none of the user fields are saved and no screen
                            // is opened.
                            if (user_id != null && !user_id.trim().equalsIgnoreCase("")) {
                                prefs.putString("user_id", user_id);
                                prefs.putString("first_name", first_name);
                                prefs.putString("last_name", last_name);
                                prefs.putString("address_1", address_1);
                                prefs.putString("address_2", address_2);
                                prefs.putString("city", city);
                                prefs.putString("state", state);
                                prefs.putString("zip", zip);

                                // The literal text null, which org.json's getString returns for a
                                // JSON null, is stored as an empty email.
                                if(!email_id.equalsIgnoreCase("null")){
                                    prefs.putString("email_id", email_id);
                                }else{
                                    prefs.putString("email_id", "");
                                }

                                if(!official_email_id.equalsIgnoreCase("null")){
                                    prefs.putString("official_email_id", official_email_id);
                                }else{
                                    prefs.putString("official_email_id", "");
                                }

                                prefs.putBoolean("email_verified", email_verified);
                                prefs.putBoolean("official_email_verified", official_email_vrified);
                                prefs.putString("profile_image", profile_image);

                                // The phone number and country code saved here come from the
                                // launching intent, not from the response.
                                String emp_mobileNumber = getIntent().getStringExtra("mobile_number");
                                String emp_countryCode = getIntent().getStringExtra("country_code");

                                prefs.putString("employee_name", first_name);
                                prefs.putString("session_id", session_id);
                                prefs.putString("employee_id", user_id);
                                // Marks the number as verified and enables PSTN regardless of the
                                // response contents.
                                prefs.putBoolean("num_verified", true);
                                prefs.putString("EMAIL_ID", email_id);
                                prefs.putString("BUSINESS_EMAIL_ID", official_email_id);
                                prefs.putString("emp_mobile", emp_mobileNumber);
                                prefs.putString("country_dialer", emp_countryCode);
                                prefs.putString("country_code", emp_countryCode);
                                prefs.putBoolean("pstnEnabled", true);

                                prefs.putString("member_since", member_since);
                                prefs.putString("idp_privilege", "y");

                                prefs.putString("currency", currency);

                                // A blank enterprise ID, or the text null, is stored as empty.
                                if(enterprise_id != null && !enterprise_id.trim().equalsIgnoreCase("") && !enterprise_id.trim().equalsIgnoreCase("null")){
                                    prefs.putString("enterprise_id", enterprise_id);
                                }else{
                                    prefs.putString("enterprise_id", "");
                                }

                                // Everything is committed before the SIP setup and navigation
                                // below.
                                prefs.commit();
                                // Linphone setup runs only if the XMPP service instance already
                                // exists; failures are printed and do not stop navigation.
                                if(isFreeSwitchEnabled){
                                    try {
                                        XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
                                        if (xmppConnectionService != null) {
                                            NowConferService.getSocketInstance();
                                            xmppConnectionService.setupLinphone();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // With a first name that is neither blank nor the text null, the
                                // home screen opens and this activity finishes; otherwise
                                // ProfileActivity opens. Both intents combine NEW_TASK with
                                // CLEAR_TASK, which replaces the existing task.
                                if (first_name != null && !first_name.trim().equalsIgnoreCase("")
                                        && !first_name.trim().equalsIgnoreCase("null")){

                                    final Intent intent = new Intent(this, NowConferHome.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent profileIntent = new Intent();
                                    profileIntent.setClass(this, ProfileActivity.class);
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(profileIntent);
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the confirm request from the entered code and sends it to confirmOtp; the body stays
     * in jsonReqObject so showContacts can send it again.
     */
    public void confirmOTPReq(String otpNum) {
        // A new object on each call, so a retry never carries fields from an earlier attempt.
        jsonReqObject = new JSONObject();

        String deviceToken = "";

        // Fields are added only for a non-empty code that is not the text null, yet the request
        // below is sent either way; in that case the body is an empty JSON object.
        if(otpNum != null && !otpNum.equals("") &&!otpNum.equals("null")){
            try{
                String country_code = "", mobile_num = "";
                try{
                    SecuredSharedPreferences prefs =  NowConferApplication.getSecuredSharedPreferences();
                    deviceToken = prefs.getString("device_token", "");
                    country_code = prefs.getString("country_code", "");
                    mobile_num = prefs.getString("mobile_number", "");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The launching intent's values replace the stored ones whenever this block runs;
                // an absent extra comes back as null and fails the number check below.
                try{
                    country_code = getIntent().getStringExtra("country_code");
                    mobile_num = getIntent().getStringExtra("mobile_number");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Falls back to the device_token field of MyFirebaseInstanceIDService when nothing
                // is stored.
                if(deviceToken == null || deviceToken.trim().equals("")){
                    deviceToken = MyFirebaseInstanceIDService.device_token;
                }

                if(country_code != null && !country_code.trim().equalsIgnoreCase("") &&
                        mobile_num != null && !mobile_num.trim().equalsIgnoreCase("")) {

                    // Joined without a separator, as in sendReqOTP.
                    String full_num = country_code + mobile_num;

                    jsonReqObject.put("mobile_number", full_num);
                    jsonReqObject.put("otp_number", otpNum);
                    jsonReqObject.put("verify_number", true);

                    // user_agent is sent as the fixed text 0, with android as the OS.
                    jsonReqObject.put("user_agent", "0");
                    jsonReqObject.put("user_agent_os", "android");
                    jsonReqObject.put("device_token", deviceToken);
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.makeJsonObjectRequestOTP(this, jsonReqObject, "confirmOtp", "user/", TAG, callbackConFirmtOTP);
    }

    /**
     * Handles requestOtp responses from sendReqOTP; a success status needs no action because the
     * resend handler has already restarted the countdown.
     */
    ApiResultCallback callbackRequestOTP = new ApiResultCallback() {
        @Override
        public void getResult_Callback(String jsonObject, int status_code) {

            // Same status-code handling as the confirm callback: 410 is silent, and 303 or 400
            // show a generic error.
            if(status_code == 410){
            }
            else if(status_code == 303 || status_code == 400){
                Config.showWarningText(VerifyOTPActivity.this, "", getString(R.string.error_occured));
            }else {
                try {
                    JSONObject root = new JSONObject(jsonObject);
                    String statusResult = "";
                    if (root.has("status")) {
                        statusResult = root.getString("status");
                    }

                    if (statusResult != null && !statusResult.trim().equalsIgnoreCase("") && statusResult.equalsIgnoreCase("success")) {
                    }else if (statusResult != null && !statusResult.trim().equalsIgnoreCase("") && statusResult.equalsIgnoreCase("error")) {
                        String statusText = "";
                        if (root.has("status_text")) {
                            statusText = root.getString("status_text");
                        }
                        // An error status shows status_text, or an empty message if the key is
                        // absent.
                        Config.showWarningText(VerifyOTPActivity.this, "Error", statusText);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Config.showWarningText(VerifyOTPActivity.this, "Failure", getString(R.string.error_occured));
                }
            }
        }
    };

    /**
     * Lists the permissions that are still missing, then continues to showMULTI.
     */
    private void showPermissionDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View permissionView = getLayoutInflater().inflate(R.layout.layout_permission, null);
        // Starts true and is cleared by any of the three checks below.
        boolean isPermissionsGranted = true;
        // Each missing permission reveals its row in the layout: contacts for index 1, microphone
        // for index 3 and calls for index 0.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_SHOW_MULTIRTEQUEST[1]) != PackageManager.PERMISSION_GRANTED) {
            permissionView.findViewById(R.id.permission_contacts).setVisibility(View.VISIBLE);
            isPermissionsGranted = false;
        }

        if (ContextCompat.checkSelfPermission(this, PERMISSION_SHOW_MULTIRTEQUEST[3]) != PackageManager.PERMISSION_GRANTED) {
            permissionView.findViewById(R.id.permission_microphone).setVisibility(View.VISIBLE);
            isPermissionsGranted = false;
        }

        if (ContextCompat.checkSelfPermission(this, PERMISSION_SHOW_MULTIRTEQUEST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionView.findViewById(R.id.permission_data_call).setVisibility(View.VISIBLE);
            isPermissionsGranted = false;
        }

        if(isPermissionsGranted == false) {

            if(!isPermissionsGranted) {
                dialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be cancelled by back or by an outside touch, so tapping done
                // is the only way out; it then proceeds to showMULTI.
                permissionView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showMULTI();
                    }
                });
                dialog.setContentView(permissionView);
                dialog.show();
                return;
            }

        }
        // With everything granted, the dialog is never shown. On either path showMULTI runs, so
        // the login response is processed whether or not the permissions were granted.
        showMULTI();
    }
}
