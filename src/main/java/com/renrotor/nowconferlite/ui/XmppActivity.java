/*
 * Abstract base activity that connects screens to the XMPP connection service and supplies shared
 * UI helpers. On resume it starts and binds the service unless a matching service already shows as
 * running. When the binder arrives it stores the service, sets the bound flag and calls the
 * subclass's onBackendConnected; on pause it unbinds and clears the flag. Permission requests go
 * through annotated callbacks, and each denial handler opens one dialog that shows the section for
 * the refused permission. The class also offers root checks, progress and empty-state view
 * switching, a single shared progress dialog, a feedback dialog that posts a rating to the server,
 * and navigation to the home screen tabs.
 */
package com.renrotor.nowconferlite.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.uinew.NowConferHome;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utilsnew.DebouncedOnClickListener;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.scottyab.rootbeer.RootBeer;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

/**
 * Subclasses must implement onBackendConnected, onMULTIDenied, showContacts and showMULTI; the
 * last three carry their permission annotations here.
 */
public abstract class XmppActivity extends AppCompatActivity {
    protected static final String LOGTAG = "xmppService";
    /**
     * Set from the binder in onServiceConnected and not cleared on pause or disconnect, so check
     * xmppConnectionServiceBound before relying on it.
     */
    public XmppConnectionService xmppConnectionService;
    /**
     * True from onServiceConnected until the next onPause or onServiceDisconnected; onResume binds
     * only while it is false.
     */
    public boolean xmppConnectionServiceBound = false;
    /**
     * Colors are resolved once in onCreate, so subclasses can read them only after super.onCreate.
     */
    protected int mPrimaryTextColor;
    protected int mSecondaryTextColor;
    protected int mWarningTextColor;
    protected int mPrimaryColor;
    protected int messageDeliveredColor;
    protected int messageReadColor;
    /**
     * Holds the secured preferences from onCreate onward and is null before that.
     */
    SecuredSharedPreferences pref = null;
    /**
     * Shared by showProgressDialog, hideProgressDialog and their _background variants, so only one
     * progress dialog is tracked at a time.
     */
    Dialog progressDialog;
    /**
     * Reset to false on each resume that rebinds; while it is true, onActivityResult closes the
     * task instead of handling results normally.
     */
    private boolean isDeviceRootedCalled = false;
    /**
     * Kept so showRatingDialog does not stack a second feedback dialog while one is showing.
     */
    private Dialog feedbackDialog;
    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            try {
                // The cast works only for a binder from the same process; any failure is printed,
                // which leaves the flag false and onBackendConnected uncalled.
                XmppConnectionService.XmppConnectionBinder binder = (XmppConnectionService.XmppConnectionBinder) service;
                xmppConnectionService = binder.getService();
                xmppConnectionServiceBound = true;
                // Called after both fields are set, so subclasses can use xmppConnectionService
                // inside it.
                onBackendConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; the service reference stays set.
            xmppConnectionServiceBound = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

    }


    private boolean isDeviceRooted() {
        return isRooted();
    }


    /**
     * Because of short-circuit ||, the checks run in order and stop at the first true one: su
     * binary paths, then running superuser services, then the Fabric utility's own check.
     */
    private boolean isRooted() {
        return findBinary("su") || checkRunningProcesses() || CommonUtils.isRooted(NowConferApplication.getContext());
    }


    /**
     * Returns true as soon as binaryName exists in any of the eight listed directories. Each entry
     * ends with a slash because the name is appended directly, so "su" is tested as /sbin/su,
     * /system/bin/su and so on.
     */
    private boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Scans up to 300 running services and returns true if any process name contains "supersu" or
     * "superuser". The match is case-sensitive, and the loop keeps going after the first hit.
     */
    public boolean checkRunningProcesses() {

        boolean returnValue = false;

        // Get currently running services and look for superuser processes
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(300);

        // A null list leaves the result false.
        if (list != null) {
            String tempName;
            for (int i = 0; i < list.size(); ++i) {
                tempName = list.get(i).process;

                if (tempName.contains("supersu") || tempName.contains("superuser")) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * A second root check: the RootBeer library first, then a fixed APK path. Any exception thrown
     * along the way makes it report false.
     */
    private boolean isDeviceRootedOld() {
        try {
            RootBeer rootBeer = new RootBeer(this);
            if (rootBeer.isRooted()) {
                return true;
            }
            if (isrooted()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the fixed superuser APK file exists; errors count as not rooted.
     */
    private boolean isrooted() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if ((file != null) && file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false and onPause clears it, so this normally runs on each resume.
        if (!xmppConnectionServiceBound) {
            // Cleared before connecting so that onActivityResult goes back to default handling
            // after a resume.
            isDeviceRootedCalled = false;
            connectToBackend();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Throws ClassCastException if the application object is not the app's own application class.
     */
    public NowConferApplication getApp() {
        return (NowConferApplication) getApplication();
    }

    /**
     * Shows the message and then waits 1500 ms on the main thread, without blocking, before logging out. Logout
     * runs only when a service instance exists, and its failures are ignored. The uninstall prompt
     * uses request code 1, so its result comes back through onActivityResult.
     */
    public void showAlertDialogAndExitApp(String message, final boolean uninstall) {
        try {
            SafeToast.makeText(this, message, Toast.LENGTH_LONG).show();
            // Posting through the main looper's Handler runs the logout and uninstall steps on the
            // UI thread, even when this method is called from another thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            if (XmppConnectionService.getInstance() != null) {
                                // Logout errors are swallowed so that the uninstall prompt below
                                // still runs.
                                XmppConnectionService.performLogoutOperations(XmppActivity.this, 2);
                            }
                        } catch (Exception ex) {

                        }
                        if (uninstall) {
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            // The package name is written out rather than read from
                            // getPackageName(), so it must match the installed application id for
                            // the prompt to target this app.
                            intent.setData(Uri.parse("package:com.renrotor.nowconferlite"));
                            startActivityForResult(intent, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked from onServiceConnected each time a binding completes, which can follow every
     * resume, so implementations should tolerate repeated calls.
     */
    public abstract void onBackendConnected();

    /**
     * Starts and binds the service with action "ui" unless the check below finds it running;
     * failures are printed, not thrown.
     */
    public void connectToBackend() {
        try {
            XmppConnectionService.getInstance();
            boolean isBindServiceRequired = true;
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first five running services are fetched, so a matching service past those
            // five is not seen and binding goes ahead.
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(5);
            if (services != null && services.size() > 0) {
                isBindServiceRequired = true;
                for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                    // The class name is compared with a fixed string, ignoring case. On a match
                    // nothing is started or bound, so onBackendConnected is not called on that
                    // path.
                    if (runningServiceInfo != null && runningServiceInfo.service.getClassName().equalsIgnoreCase("xmppconnectionservice")) {
                        isBindServiceRequired = false;
                    }
                }
            }
            if (isBindServiceRequired) {
                try {
                    Intent serviceIntent = new Intent(XmppActivity.this, XmppConnectionService.class);
                    serviceIntent.setAction("ui");
                    // Calling startService before bindService keeps the service alive as a started
                    // service after this activity unbinds in onPause; BIND_AUTO_CREATE creates it
                    // if needed.
                    startService(serviceIntent);
                    bindService(serviceIntent, mConnection,
                            Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding a connection that is not bound throws IllegalArgumentException, which is
        // caught here. The flag is cleared here because onServiceDisconnected is not called for an
        // explicit unbind.
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        xmppConnectionServiceBound = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first so that subclasses calling super.onCreate can read pref straight away.
        pref = NowConferApplication.getSecuredSharedPreferences();
        mPrimaryTextColor = getResources().getColor(R.color.primarytext);
        mSecondaryTextColor = getResources().getColor(R.color.color6new);
        mWarningTextColor = getResources().getColor(R.color.warningtext);
        mPrimaryColor = getResources().getColor(R.color.primary);
        messageReadColor = getResources().getColor(R.color.color3);
        messageDeliveredColor = getResources().getColor(R.color.color6);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused it does
     * nothing.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the root flag is set, any result other than RESULT_FIRST_USER, including a cancel,
        // closes the task. RESULT_FIRST_USER leaves the activity open and skips super.
        if (isDeviceRootedCalled) {
            if (resultCode != RESULT_FIRST_USER) {
                // finishAndRemoveTask also removes the task from recents and exists only from API
                // 21, so older versions fall back to finishAffinity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }
        } else {
            // The normal path, which also receives the login and uninstall request codes 1001 and
            // 1.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every rationale handler calls proceed() at once, so the system prompt appears again with no
     * explanation in between.
     */
    @OnShowRationale({Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO})
    void showRationaleForMULTI(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Reached when the user chose not to be asked again; the toast only points to settings, and
     * nothing retries.
     */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO})
    void showNeverAskForMULTI() {
        Log.v("Permission Camera", "Denied And Never Ask");
        SafeToast.makeText(this, "Please enable mandatory permission from Multi settings", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each subclass decides what a refusal of the combined request means.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO})
    public abstract void onMULTIDenied();
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE})
    void showPhoneStatus() {
        Log.v("Permission", "Xmpp Show Phone State");
    }

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    void showRationaleForPhoneStatus(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void showNeverAskForPhoneStatus() {
        Log.v("Permission", "READ_PHONE_STATE Denied And Never Ask");
        SafeToast.makeText(this, "Please enable Phone Status permission from App settings", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the phone string so that showPermissionDialog reveals the data-call section.
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void onPhoneStatusDenied() {
        String textToDisplay = getString(R.string.strPermissionPhone);
        showPermissionDialog(textToDisplay);
    }
    /**
     * Abstract so that each subclass supplies the action gated on both contact permissions.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    public abstract void showContacts();
    @NeedsPermission({Manifest.permission.READ_CONTACTS})
    public abstract void showMULTI();
    @OnShowRationale({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showRationaleForContacts(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void showNeverAskForContacts() {
        Log.v("Permission Contacts", "Denied And Never Ask");
        SafeToast.makeText(this, "Please enable Contacts permission from App settings", Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void onContactsDenied() {
        String textToDisplay = getString(R.string.strPermissionContact);
        showPermissionDialog(textToDisplay);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showStorage() {
        Log.v("Permission", "Xmpp Show storage");
    }

    /**
     * A second entry point gated on the same storage permission, with the same body as
     * showStorage.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showStorageAdapter() {
        Log.v("Permission", "Xmpp Show storage");
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showNeverAskForStorage() {
        SafeToast.makeText(this, "Please enable External storage permission from App settings", Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageDenied() {
        String textToDisplay = getString(R.string.strPermissionStorage);
        showPermissionDialog(textToDisplay);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void showMicroPhone() {
        Log.v("Permission", "Xmpp Show storage");
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRationaleForMicroPhone(final PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void showNeverAskForMicroPhone() {
        SafeToast.makeText(this, "Please enable Microphone permission from App settings", Toast.LENGTH_SHORT).show();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onMicroPhoneDenied() {
        String textToDisplay = getString(R.string.strPermissionMicrophone);
        showPermissionDialog(textToDisplay);
    }

    @NeedsPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    void showBatteryOptimization() {
        Log.v("Permission", "showBatteryOptimization");
    }

    @OnShowRationale(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    void showRationaleForBatteryOptimization(final PermissionRequest request) {
        // Logs before proceeding, unlike the other rationale handlers.
        Log.v("Permission", "showRationaleForBatteryOptimization");
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    void showNeverAskForBattery() {
        SafeToast.makeText(this, "Please enable Battery permission from App settings", Toast.LENGTH_LONG).show();
    }

    /**
     * A refusal of the battery exemption takes no action.
     */
    @OnPermissionDenied(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    void onBatteryDenied() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result after the framework's own handling, so the dispatcher can route it
        // to the annotated methods above.
        MainActivityPermissionDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Hides the content view and shows the status container with its spinner. v_to_be_visible must
     * contain progress and layoutNoData children, or findViewById returns null and this throws.
     */
    public void showProgressBar(View v_to_be_gone, View v_to_be_visible) {
        v_to_be_gone.setVisibility(View.GONE);
        v_to_be_visible.setVisibility(View.VISIBLE);
        v_to_be_visible.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        v_to_be_visible.findViewById(R.id.layoutNoData).setVisibility(View.GONE);
    }

    /**
     * Only hides the spinner; both views' visibility and the no-data layout stay as they were.
     */
    public void hideProgressBar_Error(View v_to_be_gone, View v_to_be_visible) {
        v_to_be_visible.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * The argument order is the reverse of the other helpers: content first, status container
     * second. It hides progressLayout rather than progress, so the status view needs that id.
     */
    public void displayData(View v_to_be_visible, View v_to_be_gone) {
        v_to_be_gone.findViewById(R.id.progressLayout).setVisibility(View.GONE);
        v_to_be_gone.findViewById(R.id.layoutNoData).setVisibility(View.GONE);

        v_to_be_visible.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the same switch as showProgressBar, but ends with the no-data layout showing instead
     * of the spinner.
     */
    public void showNoDataAvailable(View v_to_be_gone, View v_to_be_visible, String errorMessage) {
        v_to_be_gone.setVisibility(View.GONE);
        v_to_be_visible.setVisibility(View.VISIBLE);
        v_to_be_visible.findViewById(R.id.progress).setVisibility(View.GONE);
        v_to_be_visible.findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
    }

    /**
     * Works like showNoDataAvailable, then sets the no-conference picture on the imageView child,
     * which must exist in the status view.
     */
    public void showNoDataAvailable_Calendar(View v_to_be_gone, View v_to_be_visible, String errorMessage) {
        v_to_be_gone.setVisibility(View.GONE);
        v_to_be_visible.setVisibility(View.VISIBLE);
        v_to_be_visible.findViewById(R.id.progress).setVisibility(View.GONE);
        v_to_be_visible.findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
        ImageView image_status = (ImageView) v_to_be_visible.findViewById(R.id.imageView);
        image_status.setImageResource(R.drawable.no_conference);
    }

    public void showRatingDialog(final String instId, final String confName) {
        // A fresh dialog is built whenever the old one is absent or dismissed; calls made while
        // one is showing are ignored.
        if (feedbackDialog == null || !feedbackDialog.isShowing()) {
            feedbackDialog = new Dialog(this, R.style.AlertDialog);
            feedbackDialog.setCanceledOnTouchOutside(false);
            feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_feedback, null);
            feedbackDialog.setContentView(layout);
            View outerView = layout.findViewById(R.id.outerLayout);

            // Touching outside the input hides the keyboard
            outerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    // Returning true consumes the touch, so the outer layout gets no further touch
                    // handling.
                    return true;
                }
            });

            final EditText editComments = (EditText) layout.findViewById(R.id.editComment);
            final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
            View imgClose = layout.findViewById(R.id.close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    // Dismissing fires the dismiss listener below, which opens the home page.
                    feedbackDialog.dismiss();
                }
            });
            View btnSubmit = layout.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getRating returns a float, so rate becomes text such as "2.5" or "4.0".
                    String rate = String.valueOf(ratingBar.getRating());
                    // Low ratings need a comment. A rating of 2.5 with blank or all-space comments
                    // shows a toast and sends nothing, while 3.0 with blank comments is submitted.
                    if (ratingBar.getRating() < 3 && editComments.getText().toString().trim().equals("")) {
                        SafeToast.makeText(XmppActivity.this, getString(R.string.share_experience), Toast.LENGTH_SHORT).show();
                    } else {
                        submitFeedback(instId, confName, feedbackDialog, editComments.getText().toString().trim(), rate);
                    }
                    hideKeyboard();
                }
            });
            // Every dismissal, from close or from a successful submit, navigates to the home tab
            // and finishes this activity.
            feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideKeyboard();
                    moveToHomePage();
                }
            });

            // Showing a dialog on a finishing activity can fail with a bad window token, so the
            // show is skipped in that case.
            if (!isFinishing()) {
                feedbackDialog.show();
            }
        }
    }

    public void moveToHomePage() {
        // tab_position 1 selects the home screen tab. NEW_TASK with CLEAR_TOP reuses an existing
        // home instance and removes the activities above it, then this activity finishes.
        Intent intent = new Intent(this, NowConferHome.class);
        intent.putExtra("tab_position", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void moveToConferencePage() {
        Intent intent = new Intent(this, NowConferHome.class);
        // Same navigation as moveToHomePage, but with tab_position 2.
        intent.putExtra("tab_position", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike hideKeyboard(), this uses the given view's token, so it works even when nothing holds
     * focus.
     */
    public void hideKeyboard(View view) {
        Log.v("xmppService", "Cliked Outside EditText");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The dialog parameter shadows the feedbackDialog field; the one passed in is the one
     * dismissed on success.
     */
    private void submitFeedback(String instanceid, String conferenceName, final Dialog feedbackDialog, String comments, String rate) {
        JSONObject varJsonObject = new JSONObject();
        try {
            // Session, employee and company come from secured preferences, and each defaults to an
            // empty string when absent.
            varJsonObject.put("session_id", NowConferApplication.getSecuredSharedPreferences().getString("session_id", ""));
            varJsonObject.put("instance_id", instanceid);
            varJsonObject.put("employee_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
            varJsonObject.put("company_name", NowConferApplication.getSecuredSharedPreferences().getString("emp_company", ""));
            varJsonObject.put("conference_name", conferenceName);
            varJsonObject.put("comments", comments);
            varJsonObject.put("rate", rate);
        } catch (Exception e) {

        }
        // A put failure is swallowed, so the request still goes out with whatever fields were
        // added before it.
        new VolleyRequest().makeJsonObjectRequest(this, varJsonObject, "collectFeedback", "Fragmet_Cip_OnCall", new ApiResultCallback() {
            @Override
            public void getResult_Callback(String result, int status) {
                // Only status 200 acts: dismissing fires the dismiss listener, which opens the
                // home page, then finish() closes this activity. Any other status leaves the
                // dialog open for another try.
                if (status == 200) {
                    if (feedbackDialog != null && feedbackDialog.isShowing()) {
                        feedbackDialog.dismiss();
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Tapping outside does not close this dialog, but back still can, because cancelable is left
     * at its default.
     */
    public void showUpdateDialog(String statusmsg) {
        final Dialog dialog = new Dialog(XmppActivity.this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.updatedilaog, null);
        TextView tv = (TextView) view.findViewById(R.id.txtMessage);
        tv.setText(statusmsg);
        dialog.setCanceledOnTouchOutside(false);
        // The listener is given a 700 ms window to block repeated taps.
        view.findViewById(R.id.done).setOnClickListener(new DebouncedOnClickListener(700) {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    String url = "market://details?id=" + getPackageName();
                    /*Redirect to play store*/
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds a non-cancelable dialog and turns on each section whose string equals permissionText.
     * For example, onStorageDenied passes strPermissionStorage, so permission_storage becomes
     * visible; text that matches none shows only the header.
     */
    private void showPermissionDialog(String permissionText) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflate = getLayoutInflater();
        View view = inflate.inflate(R.layout.layout_permission, null);
        TextView tvHeader = (TextView) view.findViewById(R.id.txtHeader);
        String textHeader = "Permissions Required";
        tvHeader.setText(textHeader);
        if (permissionText.equals(getString(R.string.strPermissionContact))) {
            view.findViewById(R.id.permission_contacts).setVisibility(View.VISIBLE);
        }

        if (permissionText.equals(getString(R.string.strPermissionMicrophone))) {
            view.findViewById(R.id.permission_microphone).setVisibility(View.VISIBLE);
        }
        if (permissionText.equals(getString(R.string.strPermissionCamera))) {
            view.findViewById(R.id.permission_camera).setVisibility(View.VISIBLE);
        }
        if (permissionText.equals(getString(R.string.strPermissionPhone))) {
            view.findViewById(R.id.permission_data_call).setVisibility(View.VISIBLE);
        }
        if (permissionText.equals(getString(R.string.strPermissionVideo))) {
            view.findViewById(R.id.permission_video).setVisibility(View.VISIBLE);
        }
        if (permissionText.equals(getString(R.string.strPermissionStorage))) {
            view.findViewById(R.id.permission_storage).setVisibility(View.VISIBLE);
        }
        dialog.setCanceledOnTouchOutside(false);
        // The done button is the only way to close the dialog, since both cancel paths are off.
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The window feature is requested before setContentView because requestFeature fails once
     * content is added; a dialog that is already showing is left as it is. It is not cancelable,
     * so a matching hideProgressDialog call is required.
     */
    public void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            try {
                progressDialog = new Dialog(this);
                progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflate = getLayoutInflater();
                View view = inflate.inflate(R.layout.progressbar_only, null);
                progressDialog.setContentView(view);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss errors, such as from a detached window, are printed and ignored.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showProgressDialog_background() {
        // Builds the same dialog as showProgressDialog, posted to the UI thread so worker threads
        // can call it; the progressDialog check runs on the UI thread too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    try {
                        progressDialog = new Dialog(XmppActivity.this);
                        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater inflate = getLayoutInflater();
                        View view = inflate.inflate(R.layout.progressbar_only, null);
                        progressDialog.setContentView(view);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    public void hideProgressDialog_background() {
        // Posted to the UI thread like the show variant, so a show and a hide from the same worker
        // thread run in call order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });


    }

    /**
     * Opens the login page in a viewer with request code 1001. The result comes back through
     * onActivityResult's default path unless the root flag is set.
     */
    public void facebookLogin(View view) {
        Intent in = new Intent(Intent.ACTION_VIEW);

        /*Facebook Login validation WEB SERVICE Link*/
        in.setData(Uri.parse("https://service.example:5000/calendar/facebook"));
        startActivityForResult(in, 1001);
    }

    /**
     * Same flow as facebookLogin, with its own endpoint and the same request code.
     */
    public void linkedInLogin(View view) {
        Intent in = new Intent(Intent.ACTION_VIEW);

        /* LINKEDIN Login validation WEB SERVICE Link */
        in.setData(Uri.parse("https://service.example:5000/calendar/linkedin"));
        startActivityForResult(in, 1001);

    }

    /**
     * Same flow as facebookLogin, with its own endpoint and the same request code.
     */
    public void googlePlusLogin(View view) {
        Intent in = new Intent(Intent.ACTION_VIEW);

        /*Google Login validation WEB SERVICE Link */
        in.setData(Uri.parse("https://service.example:5000/calendar/googleplus"));
        startActivityForResult(in, 1001);
    }
}
