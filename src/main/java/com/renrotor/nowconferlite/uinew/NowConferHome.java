/*
 * Runs the app's home screen. It hosts three bottom tabs (home, conferences and plan), swapping
 * each into one container; a slide-in side menu; and contact synchronization with the server. The
 * tab to show lives in the static Config.selectedFragment. Tab clicks, the refresh broadcast and
 * notification extras set it and then call onResume, and resumeOperations re-binds the views and
 * replaces the fragment. When the XMPP backend connects, a background thread matches the server's
 * login contacts against the device phone book, adds unmatched ones to the device contacts and
 * builds roster entries. callbackSyncContacts applies later server replies to the roster, the
 * database and the shared phonebook hash. syncContacts and loginContacts are filled and drained
 * across those steps.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.billinghistory.BillingHistoryActivity;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.contacts.Query;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Contacts;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.fragmentsnew.ConferencesFragment;
import com.renrotor.nowconferlite.fragmentsnew.FragmentHomePage;
import com.renrotor.nowconferlite.persistance.DatabaseBackend;
import com.renrotor.nowconferlite.rechargehistory.RechargeHistoryActivity;
import com.renrotor.nowconferlite.residemenunew.ResideMenu;
import com.renrotor.nowconferlite.services.MyFirebaseInstanceIDService;
import com.renrotor.nowconferlite.services.MyFirebaseMessagingService;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.ui.XmppActivity;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.BlueUnderLinedSpan;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;
import com.renrotor.nowconferlite.utilsnew.SekizbitSwitch;
import com.renrotor.nowconferlite.utilsnew.Utility;
import com.renrotor.nowconferlite.wallet.MyPlanFragment;
import com.renrotor.nowconferlite.wallet.PSTNPlanSelectionActivity;
import com.renrotor.nowconferlite.wallet.PlanSelectionActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives plan-fragment callbacks (recharge, plan selection) and
 * runtime-permission results. Most of its UI state is rebuilt on every resume rather than kept
 * between resumes.
 */
public class NowConferHome extends XmppActivity implements MyPlanFragment.OnMyPlanFragmentInteractionListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code handed to the resolvable-error dialog in checkPlayServices, so the dialog's
     * result can be told apart from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "NowConferHome";
    /**
     * Static flag. onCreate and resumeOperations set it to true, and onDestroy sets it to false.
     * onPause does not clear it, so it stays true while the activity sits in the background.
     */
    public static boolean isHomePageVisible = false;
    /**
     * Tab fragment references. Each tab switch assigns a brand-new instance. confFragment stays
     * pointing at the last conferences fragment even after another tab replaces it, so the switch
     * listener may call into a detached fragment.
     */
    ConferencesFragment confFragment = null;
    FragmentHomePage homeFragment = null;
    MyPlanFragment planFragment = null;
    ImageView home_iv,confer_iv,wallet_iv;
    TextView home_tv,confer_tv,wallet_tv;
    private Toolbar toolbar;
    private ResideMenu resideMenu;
    ImageView logo_nowconfer;
    private TextView header_tv;
    private RelativeLayout notification_rl,relativeOverflow;
    /**
     * Public static wrapper around the two-way filter switch. initializeView recreates it on every
     * resume, so a listener attached to an earlier instance is not carried over.
     */
    public static SekizbitSwitch sekizbit_switch;
    private LinearLayout sekizbit_switch_ll,menu_layout;
    /**
     * Server-supplied contacts passed in through the launching intent's "contacts" extra.
     * populateContactsToDatabase consumes them and then clears the list.
     */
    private ArrayList<Contacts> loginContacts = new ArrayList<>();
    private TextView notification_tv;
    LinearLayout home_ll = null,confer_ll= null,wallet_ll= null;
    /**
     * Created lazily on the first resume and registered once. onDestroy unregisters it only if it
     * exists, so a destroy before any resume skips the unregister call.
     */
    BroadcastReceiver refreshScreen = null;
    /**
     * Double-back-to-exit flag. Every resume resets it, so only two presses without a resume in
     * between close the activity.
     */
    boolean exitFromApp = false;
    /**
     * Device contacts queued for sending to the server. The phone-book scan thread fills it,
     * sendContactsToServer serializes it, and the incremental branch of callbackSyncContacts
     * clears it after applying the reply. An empty list makes the callback take the full-list
     * branch instead.
     */
    List<Contact> syncContacts = new ArrayList<>();
    FloatingActionButton addFab;
    View header;
    View appbar;

    /**
     * Opens the side menu, then refreshes the greeting, email line and profile image on every
     * open, so changes saved since setUpMenu show up. Each block swallows its own exceptions, so
     * one failing field does not stop the others.
     */
    View.OnClickListener SideMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            try {
                if (resideMenu != null) {
                    // The tab operations make the menu items unclickable, so they are re-enabled
                    // here whenever the menu is opened.
                    setResideMenuClickable();
                    SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        // The greeting uses only the first space-separated word of first_name. For
                        // example, "Ann Marie Lee" becomes "Hi Ann,". A blank or missing name
                        // gives just "Hi,".
                        String first_name = sp.getString("first_name", "");
                        if (first_name == null || first_name.trim().equalsIgnoreCase("")) {
                            resideMenu.welcome_user_tv.setText("Hi,");
                        } else {
                            resideMenu.welcome_user_tv.setText("Hi " + first_name.split(" ")[0] + ",");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // EMAIL_ID wins unless it is blank or "NA". Then official_email_id is used
                        // under the same test, and otherwise the line is emptied. setUpMenu does
                        // not filter "NA", so that text can show until the menu is first opened.
                        String emp_email_id = sp.getString("EMAIL_ID", "");
                        String emp_offical_email_id = sp.getString("official_email_id", "");
                        if (emp_email_id != null && !emp_email_id.trim().equalsIgnoreCase("")
                                && !emp_email_id.trim().equalsIgnoreCase("NA")) {
                            resideMenu.wallet_user_text.setText(emp_email_id);
                        } else if (emp_offical_email_id != null && !emp_offical_email_id.trim().equalsIgnoreCase("")
                                && !emp_offical_email_id.trim().equalsIgnoreCase("NA")) {
                            resideMenu.wallet_user_text.setText(emp_offical_email_id);
                        } else {
                            resideMenu.wallet_user_text.setText("");
                        }
                    } catch (Exception e) {
                    }
                    ImageView HomeFragmentProfileImageView = (ImageView) resideMenu.findViewById(R.id.HomeFragmentProfileImageView);
                    // The image is loaded with Picasso only when the key exists and is non-blank.
                    // Otherwise the view keeps whatever image it already had.
                    if (sp.containsKey("profile_image")) {
                        String profileImage = sp.getString("profile_image", "");
                        if (profileImage != null && !profileImage.trim().equalsIgnoreCase("")) {
                            Picasso.with(getApplicationContext()).load(profileImage).into(HomeFragmentProfileImageView);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Menu open and close callbacks are registered but do nothing. The clickability toggling
     * happens in SideMenuListener and the tab operations instead.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    /**
     * Set from NowConferService.getSocketInstance inside sendContactsToServer.
     */
    private Socket mSocket;


    /**
     * Builds the window and layout, binds views via initializeView, applies a device-specific
     * tab-bar margin, prompts once for autostart or battery whitelisting, and warns when
     * notifications are off. The tab itself is chosen later by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The toolbar is installed as the action bar further down. A failure here is only
            // logged, so setup continues.
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("", "", e);
        }
        isHomePageVisible = true;
        String model_no = null;
        try {
            model_no = Config.getDeviceName();
            if (model_no != null && !model_no.trim().equals("")) {
                boolean isDeviceSupported = model_no.contains("Samsung SM-J810G");
            }
            // FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is visible.
            setContentView(R.layout.activity_now_confer_home_renew);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setStatusBarGradiant(NowConferHome.this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initializeView();
        try {
            String deviceModel = Build.MODEL;
            // Applies only when Build.MODEL equals one specific model string. If the tab layout is
            // not visible within the main content's hit rectangle, the code adds a 50dp bottom
            // margin, reusing the tab view's layout params on the tabs_ll container.
            if (deviceModel != null && deviceModel.trim().equalsIgnoreCase("SM-G955F")){
                View mainLayout = findViewById(R.id.main_content);
                View v = findViewById(R.id.tabLayout);
                LinearLayout dataLayout = (LinearLayout) findViewById(R.id.tabs_ll);
                Rect rect = new Rect();
                mainLayout.getHitRect(rect);

                // lift the tab bar when it is pushed off screen
                if (v.getLocalVisibleRect(rect)) {
                    Log.v("Alex", "visible");
                } else {
                    Log.v("Alex", "not visible");

                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts 50dp to pixels by the display density. At a density of 3.0, that
                    // gives (int)(50 * 3.0) = 150 px.
                    int margin_in_dp = (int) (50 * scale);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if(params != null) {
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin_in_dp);
                        dataLayout.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The "autostart" preference is a string, "false" until one of the branches below stores
        // "true", so the prompt appears at most until it is acknowledged. The first branch runs
        // for its listed manufacturers or for API 26 and up, and the flag is set at once. A
        // manufacturer listed in both conditions always takes the first branch.
        SecuredSharedPreferences sp_autostart = NowConferApplication.getSecuredSharedPreferences();
        String autostart = sp_autostart.getString("autostart", "false");
        if (autostart.equals("false")) {
            String manufactuer = Build.MANUFACTURER;
            int osVersion = Build.VERSION.SDK_INT;
            if ("oneplus".equalsIgnoreCase(manufactuer) || "oppo".equalsIgnoreCase(manufactuer) || "HMD Global".equalsIgnoreCase(manufactuer) || osVersion >= 26) {
                whiteListApplication();
                sp_autostart.putString("autostart", "true");
            } else if ("xiaomi".equalsIgnoreCase(manufactuer) || "asus".equalsIgnoreCase(manufactuer) || "oppo".equalsIgnoreCase(manufactuer) || "vivo".equalsIgnoreCase(manufactuer) || "letv".equalsIgnoreCase(manufactuer) || "honor".equalsIgnoreCase(manufactuer)) {
                // The second branch sets the flag only when a dialog button is tapped. Dismissing
                // the dialog by other means leaves "false", so it appears again on the next
                // onCreate. It reuses the delete-conference dialog layout with retitled buttons
                // and the series radio hidden.
                final Dialog dialog = new Dialog(NowConferHome.this, R.style.AlertDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                View inflaterView = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
                TextView txtTitle = (TextView) inflaterView.findViewById(R.id.txtTitle);
                TextView txtMessage = (TextView) inflaterView.findViewById(R.id.txtMessage);
                txtTitle.setText("Attention!");
                txtMessage.setText(getString(R.string.warning_autostart));

                Button btnYes = (Button) inflaterView.findViewById(R.id.btnYes);
                Button btnNo = (Button) inflaterView.findViewById(R.id.btnNo);
                btnYes.setText("Navigate");
                btnNo.setText("Cancel");

                dialog.setContentView(inflaterView);
                dialog.show();

                View radioSeries = inflaterView.findViewById(R.id.radioSeries);
                radioSeries.setVisibility(View.GONE);

                // Builds an explicit component for the manufacturer's own autostart settings
                // screen. Each manufacturer in the branch condition has a case here.
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent();
                            if (manufactuer.equalsIgnoreCase("xiaomi")) {
                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            } else if (manufactuer.equalsIgnoreCase("asus")) {
                                intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
                            } else if ("vivo".equalsIgnoreCase(manufactuer)) {
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                            } else if ("oppo".equalsIgnoreCase(manufactuer)) {
                                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                            } else if ("letv".equalsIgnoreCase(manufactuer)) {
                                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                            } else if ("honor".equalsIgnoreCase(manufactuer)) {
                                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                            }
                            // The flag is stored before startActivity, so a missing vendor screen
                            // still counts as prompted. The exception path then shows a toast
                            // asking the user to enable autostart manually.
                            SecuredSharedPreferences sp_autostart = NowConferApplication.getSecuredSharedPreferences();
                            sp_autostart.putString("autostart", "true");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SafeToast.makeText(NowConferHome.this, "Unable to navigate! Kindly go to security app and enable the autostart feature.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecuredSharedPreferences sp_autostart = NowConferApplication.getSecuredSharedPreferences();
                        sp_autostart.putString("autostart", "true");
                        dialog.dismiss();
                    }
                });
            }
        }
        try {
            // Shown on every onCreate while app notifications are disabled. A failing check is
            // printed and ignored.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                new Utility().showCustomToast(this, getResources().getString(R.string.notification_string));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * From API 23 (M) up, opens the system dialog asking to exempt this package from battery
     * optimization, passing a "package:<name>" URI. Nothing happens below M or when the app is
     * already exempt.
     */
    private void whiteListApplication() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, attaches the tab, menu, switch and button listeners, builds or refreshes
     * the side menu, and starts services. It then loads login contacts and organizer phone data.
     * It runs on every resume, so all listeners are reassigned each time. One outer try covers the
     * whole body, so an exception at any step skips the remaining steps and only prints the trace.
     */
    private void initializeView() {
        try {
            sekizbit_switch = new SekizbitSwitch(findViewById(R.id.sekizbit_switch));
            home_ll = (LinearLayout) findViewById(R.id.home_ll);
            confer_ll = (LinearLayout) findViewById(R.id.confer_ll);
            wallet_ll = (LinearLayout) findViewById(R.id.wallet_ll);
            home_iv = (ImageView) findViewById(R.id.home_iv);
            confer_iv = (ImageView) findViewById(R.id.confer_iv);
            wallet_iv = (ImageView) findViewById(R.id.wallet_iv);
            home_tv = (TextView) findViewById(R.id.home_tv);
            confer_tv = (TextView) findViewById(R.id.confer_tv);
            wallet_tv = (TextView) findViewById(R.id.wallet_tv);
            logo_nowconfer = (ImageView) findViewById(R.id.logo_nowconfer);
            header_tv = (TextView) findViewById(R.id.header_tv);
            notification_rl = (RelativeLayout) findViewById(R.id.notification_rl);
            sekizbit_switch_ll = (LinearLayout) findViewById(R.id.sekizbit_switch_ll);
            final LinearLayout btnAdd = (LinearLayout) findViewById(R.id.radioAdd);
            final FrameLayout container = (FrameLayout) findViewById(R.id.container);
            ImageView imgMenu = (ImageView) findViewById(R.id.imgMenu);
            relativeOverflow = (RelativeLayout) findViewById(R.id.imgOverflowmenu);
            menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
            addFab = (FloatingActionButton) findViewById(R.id.add_fab);

            notification_tv = (TextView) findViewById(R.id.notification_tv);
            final ImageView radioAddIv = (ImageView) findViewById(R.id.radioAddIv);
            imgMenu.setOnClickListener(SideMenuListener);

            // Clears the static conference details first, so ScheduleConferenceActivity opens
            // empty for a new conference rather than editing the last one.
            addFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleConferenceActivity.setConferenceDetails(null);
                    Intent i = new Intent(NowConferHome.this, ScheduleConferenceActivity.class);
                    NowConferHome.this.startActivity(i);
                }

            });
            // The image inside the add container forwards its tap to the container, so both run
            // the same click listener.
            radioAddIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAdd.performClick();
                }
            });

            // Tab taps only record the choice (1 home, 2 conferences, 3 plan) in Config and call
            // onResume directly. resumeOperations then reads Config.selectedFragment and performs
            // the actual switch.
            home_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.selectedFragment = 1;
                    ViewGroup viewGroup =
                            (ViewGroup) NowConferHome.this.getWindow().getDecorView();
                    NowConferHome.this.onResume();
                }
            });
            confer_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.selectedFragment = 2;
                    NowConferHome.this.onResume();
                }
            });
            wallet_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.selectedFragment = 3;
                    NowConferHome.this.onResume();
                }
            });
            relativeOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(relativeOverflow);
                }
            });

            notification_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(NowConferHome.this, NotificationActivity.class);
                    NowConferHome.this.startActivity(i);
                }
            });
            // Index 0 ("All") maps to filter "2", and index 1 ("My Schedules") maps to filter "1".
            // The index is kept in Config so conferencesOperations can restore it. The filter goes
            // straight to the current conferences fragment and is also broadcast under the filter
            // action.
            sekizbit_switch.setOnChangeListener(new SekizbitSwitch.OnSelectedChangeListener() {

                @Override
                public void OnSelectedChange(SekizbitSwitch ss) {
                    if (ss.getCheckedIndex() == 0) {
                        if (confFragment != null) {
                            confFragment.displayConferencesInCalendar("2");
                        }
                        Config.sekizbit_switch_checked_index = 0;
                        //All
                        Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.filter");
                        intent.putExtra("filter_type", "2");
                        sendBroadcast(intent);
                    } else if (ss.getCheckedIndex() == 1) {
                        if (confFragment != null) {
                            confFragment.displayConferencesInCalendar("1");
                        }
                        Config.sekizbit_switch_checked_index = 1;
                        //My Schedules
                        Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.filter");
                        intent.putExtra("filter_type", "1");
                        sendBroadcast(intent);
                    }
                }
            });
            // setUpMenu creates the menu only while resideMenu is null. On later resumes it just
            // refreshes the header texts and closes the menu.
            setUpMenu();
            // The service is started only when it has no live instance, so repeated resumes do not
            // start it again.
            NowConferService nowConferService = NowConferService.getInstance();
            if (nowConferService == null) {
                Intent i = new Intent(getApplicationContext(), NowConferService.class);
                i.addCategory("NowConferService");
                startService(i);
            }
            SecuredSharedPreferences sp_tokensent = NowConferApplication.getSecuredSharedPreferences();
            boolean sentToken = sp_tokensent.getBoolean("sentTokenToServer", false);
            // Short-circuit evaluation runs checkPlayServices, with its possible error dialog or
            // finish(), only while the token has not been sent. Once sentTokenToServer is true,
            // neither the check nor the messaging services run from here.
            boolean playServicesAvailable = !sentToken && checkPlayServices();
            if (!sentToken) {
                try {
                    // Initilization and start of Google Firebase Messaging Service
                    if (playServicesAvailable) {
                        Intent intent = new Intent(NowConferHome.this, MyFirebaseInstanceIDService.class);
                        startService(intent);
                        intent = new Intent(NowConferHome.this, MyFirebaseMessagingService.class);
                        startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent inValues = getIntent();
            if (inValues != null && inValues.hasExtra("contacts")) {
                // A missing extra leaves the previous list in place, and a null extra is replaced
                // by an empty list. populateContactsToDatabase can therefore always iterate it.
                loginContacts = (ArrayList<Contacts>) inValues.getSerializableExtra("contacts");
            }
            if (loginContacts == null) {
                loginContacts = new ArrayList<Contacts>();
            }

            try{
                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                String country_dialer = sp.getString("country_dialer", "");
                String emp_mobile = sp.getString("emp_mobile","");
                // country_dialer falls back to country_code when blank. The VolleyRequest statics
                // are overwritten only when both the code and emp_mobile are non-blank; otherwise
                // they keep their earlier values.
                if(country_dialer.trim().equalsIgnoreCase("")){
                    country_dialer = sp.getString("country_code", "");
                }

                if(country_dialer != null && !country_dialer.trim().equalsIgnoreCase("") && emp_mobile != null && !emp_mobile.trim().equalsIgnoreCase("")){
                    VolleyRequest.ORGANIZER_COUNTRY_CODE = country_dialer;
                    VolleyRequest.ORGANIZER_MOBILE_NUMBER = emp_mobile;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anchors the account overflow menu to the given view. The billing and recharge items open
     * their history activities, and any other item is ignored.
     */
    private void showPopupWindow(RelativeLayout relativeOverflow) {
        PopupMenu popup = new PopupMenu(this, relativeOverflow);
        popup.getMenuInflater().inflate(R.menu.menu_my_account, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.billing_history:
                        startActivity(new Intent(NowConferHome.this, BillingHistoryActivity.class));
                        break;
                    case R.id.recharge_history:
                        startActivity(new Intent(NowConferHome.this, RechargeHistoryActivity.class));
                        break;
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * The plan tab is the only tab that shows the overflow anchor and the "my plan" title. The
     * other callers pass false, which shows the conferences title and hides the overflow.
     */
    private void showOverFlowIcon(boolean isMyPlanSelected) {
        if (isMyPlanSelected) {
            header_tv.setText(getResources().getString(R.string.my_plan));
            relativeOverflow.setVisibility(View.VISIBLE);
        } else {
            header_tv.setText(getResources().getString(R.string.conferences_text));
            relativeOverflow.setVisibility(View.GONE);
        }
    }

    /**
     * Like checkPlayServices, but it shows the error dialog for any non-success code with request
     * code 0, never finishes the activity, and lets exceptions propagate.
     */
    private boolean checkPlayServicesNew() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 0, null).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable error shows the system
     * dialog, and an unresolvable one logs and finishes this activity; both return false. An
     * exception thrown by the check itself is printed and yields true.
     */
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                            .show();
                } else {
                    com.renrotor.nowconferlite.entities.Log.i("xmppService", "This device is not supported.");
                    finish();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears the visibility flag and releases the refresh receiver, if one was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isHomePageVisible = false;
        // the receiver is only registered once the screen has resumed
        if (refreshScreen != null) {
            unregisterReceiver(refreshScreen);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeOperations();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs the resume work in order: reset flags, re-bind views, register the refresh receiver
     * once, apply notification deep-link extras, refresh the unread badge, then show the tab
     * selected in Config. The deep-link step must come before the tab dispatch, because it may
     * change Config.selectedFragment.
     */
    private void resumeOperations() {
        try {
            super.onResume();
            exitFromApp = false;
            isHomePageVisible = true;
            initializeView();
            try {
                System.gc();
            } catch (Exception e) {
            }

            try {
                XmppConnectionService xmppService = XmppConnectionService.getInstance();
                if (xmppService != null) {
                    String freeSwitchUserName =
                            NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
                    String freeSwitchPassword =
                            NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_password", "");
                    if (freeSwitchUserName != null && freeSwitchUserName.length() > 0) {
                        if (freeSwitchPassword != null && freeSwitchPassword.length() > 0) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The receiver is created once per activity. Each broadcast of the refresh action
            // calls onResume, which re-runs this whole path and replaces the current tab fragment
            // with a fresh one. It is registered as not exported through the Config helper.
            if (refreshScreen == null) {
                try {

                    refreshScreen = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                NowConferHome.this.onResume();
                            } catch (Exception e) {
                                Log.e("", "", e);
                            }
                        }
                    };

                    Config.registerReceiverNotExported(this, refreshScreen, new IntentFilter("com.renrotor.nowconferlite.uinew.NowConferHome.refresh"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Handles intents opened from notifications. When instance_id is non-blank or type is
            // "8", and database_id is positive, the requested tab and sub-tabs go into Config and
            // the notification row is updated. Missing ints read as 0, which later falls back to
            // home. For example, selectedFragment=2 opens conferences.
            try {
                String instanceId = "";
                String type = "";
                long database_id = 0;
                int selectedFragmentHome = 1;
                int selectedSubFragmentHome = 1;
                int selectedSubFragmentConf = 1;
                Intent intent = this.getIntent();
                if (intent.getExtras() != null) {
                    instanceId = intent.getStringExtra("instance_id");
                    type = intent.getStringExtra("type");
                    database_id = getIntent().getExtras().getLong("database_id");
                    selectedFragmentHome = getIntent().getExtras().getInt("selectedFragment");
                    selectedSubFragmentHome = getIntent().getExtras().getInt("selectedSubFragmentHome");
                    selectedSubFragmentConf = getIntent().getExtras().getInt("selectedSubFragmentConf");

                    if ((instanceId != null && !instanceId.trim().equals("")) || (type != null && type.trim().equals("8"))) {
                        if (database_id > 0) {
                            Config.selectedFragment = selectedFragmentHome;
                            Config.selectedSubFragmentHome = selectedSubFragmentHome;
                            Config.selectedSubFragmentConf = selectedSubFragmentConf;
                            DatabaseBackend databaseBackend = DatabaseBackend.getInstance(this);
                            databaseBackend.updateNotification(database_id);
                        }
                        // The extras are removed whenever the id/type condition holds, so later
                        // resumes of the same intent do not re-apply the deep link. An intent that
                        // fails the condition keeps its extras and is re-read on each resume.
                        intent.removeExtra("instance_id");
                        intent.removeExtra("database_id");
                        intent.removeExtra("selectedFragment");
                        intent.removeExtra("selectedSubFragmentHome");
                        intent.removeExtra("selectedSubFragmentConf");
                        intent.removeExtra("type");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final TextView badge = (TextView) findViewById(R.id.badge);
                if (badge != null) {

                    DatabaseBackend databaseBackend = DatabaseBackend.getInstance(this);
                    // Shows today's unread notification count. A count of zero hides the badge but
                    // still writes "0" into it.
                    int count = databaseBackend.getTodaysUnreadNotificationsCount();
                    if (count > 0) {
                        badge.setVisibility(View.VISIBLE);
                        badge.setText("" + count);
                    } else {
                        badge.setVisibility(View.GONE);
                        badge.setText("" + count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A null tab container means initializeView failed before binding the tabs. It is
                // retried, and home is shown if binding now succeeded. Otherwise the code
                // dispatches on Config.selectedFragment, with any value outside 1–3 falling back
                // to home. An exception during dispatch also falls back to home.
                if (home_ll == null || confer_ll == null || wallet_ll == null) {
                    try {
                        initializeView();
                        if (home_ll != null) {
                            homeOperations();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (Config.selectedFragment == 1) {
                        homeOperations();
                    } else if (Config.selectedFragment == 2) {
                        conferencesOperations();
                    } else if (Config.selectedFragment == 3) {
                        walletOperations();
                    } else {
                        homeOperations();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                homeOperations();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Switches to the home tab. It highlights the home icon and label, replaces the container with
     * a new home fragment, shows the logo and notification bell, hides the filter switch and
     * overflow, records tab 1, shows the add button and pads the menu bar.
     */
    private void homeOperations() {
        setResideMenuUnclickable();
        home_tv.setTextColor(getResources().getColor(R.color.black));
        confer_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        wallet_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        home_iv.setImageResource(R.mipmap.home_active);
        confer_iv.setImageResource(R.mipmap.confer_inactive);
        wallet_iv.setImageResource(R.mipmap.wallet_inactive);

        // A new fragment is created on every call, so any state in the previous instance is
        // discarded. commit() is asynchronous, so the swap happens after this method returns.
        homeFragment = new FragmentHomePage();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, homeFragment);
        ft.commit();
        logo_nowconfer.setVisibility(View.VISIBLE);
        header_tv.setVisibility(View.GONE);
        notification_rl.setVisibility(View.VISIBLE);
        sekizbit_switch_ll.setVisibility(View.GONE);
        showOverFlowIcon(false);
        Config.selectedFragment = 1;
        addFab.setVisibility(View.VISIBLE);
        try {
            final float scale = getResources().getDisplayMetrics().density;
            // Menu-bar padding is 10dp on the left and 20dp on the right. At a density of 2.0,
            // that is 20 px and 40 px.
            int margin_in_dp = (int) (10 * scale);
            int margin_in_dp1 = (int) (20 * scale);
            menu_layout.setPadding(margin_in_dp,0,margin_in_dp1,0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches to the conferences tab. It shows the header title and the filter switch instead of
     * the logo and bell, and restores the switch from the stored index.
     */
    private void conferencesOperations() {
        setResideMenuUnclickable();
        confer_tv.setTextColor(getResources().getColor(R.color.black));
        home_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        wallet_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        home_iv.setImageResource(R.mipmap.home_inactive);
        confer_iv.setImageResource(R.mipmap.confer_active);
        wallet_iv.setImageResource(R.mipmap.wallet_inactive);

        confFragment = new ConferencesFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, confFragment);
        ft.commit();
        logo_nowconfer.setVisibility(View.GONE);
        header_tv.setVisibility(View.VISIBLE);
        notification_rl.setVisibility(View.GONE);
        sekizbit_switch_ll.setVisibility(View.VISIBLE);
        showOverFlowIcon(false);
        // Any stored index above 0 selects position 1 ("My Schedules"); otherwise position 0
        // ("All") is selected.
        if (Config.sekizbit_switch_checked_index > 0) {
            sekizbit_switch.setSelected(1);
        } else {
            sekizbit_switch.setSelected(0);
        }
        Config.selectedFragment = 2;
        addFab.setVisibility(View.VISIBLE);
        try {
            final float scale = getResources().getDisplayMetrics().density;
            int margin_in_dp = (int) (10 * scale);
            int margin_in_dp1 = (int) (20 * scale);
            menu_layout.setPadding(margin_in_dp,0,margin_in_dp1,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the plan tab. It shows the title and overflow menu, hides the switch, bell and
     * add button, and narrows the right padding to 5dp. At a density of 3.0, that is 30 px left
     * and 15 px right.
     */
    private void walletOperations() {
        setResideMenuUnclickable();
        wallet_tv.setTextColor(getResources().getColor(R.color.black));
        home_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        confer_tv.setTextColor(getResources().getColor(R.color.colorGreyBlue));
        home_iv.setImageResource(R.mipmap.home_inactive);
        confer_iv.setImageResource(R.mipmap.confer_inactive);
        wallet_iv.setImageResource(R.mipmap.wallet_active);
        logo_nowconfer.setVisibility(View.GONE);
        header_tv.setVisibility(View.VISIBLE);
        notification_rl.setVisibility(View.GONE);
        sekizbit_switch_ll.setVisibility(View.GONE);
        showOverFlowIcon(true);
        planFragment = new MyPlanFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, planFragment);
        ft.commit();
        Config.selectedFragment = 3;
        addFab.setVisibility(View.GONE);
        try {
            final float scale = getResources().getDisplayMetrics().density;
            int margin_in_dp = (int) (10 * scale);
            int margin_in_dp1 = (int) (5 * scale);
            menu_layout.setPadding(margin_in_dp,0,margin_in_dp1,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helper usable by any activity. On Lollipop and later it sets a solid primary-color
     * status bar and a black navigation bar; on older versions it does nothing. Any failure is
     * printed and ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                Drawable background = new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in two phases. If the menu already exists, it refreshes the greeting and email and
     * closes the menu. If the menu is null, it builds the menu once, attaches it to this activity,
     * fills its header and wires every item's listener. After the first successful build, later
     * calls only take the refresh path.
     */
    private void setUpMenu() {
        try {
            if (resideMenu != null) {
                SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                try {
                    String first_name = sp.getString("first_name", "");
                    if (first_name == null || first_name.trim().equalsIgnoreCase("")) {
                        resideMenu.welcome_user_tv.setText("Hi,");
                    } else {
                        resideMenu.welcome_user_tv.setText("Hi " + first_name.split(" ")[0] + ",");
                    }
                } catch (Exception e) {
                }
                try {
                    String emp_email_id = "";
                    String emp_offical_email_id = "";
                    emp_email_id = sp.getString("EMAIL_ID", "");
                    emp_offical_email_id = sp.getString("official_email_id", "");
                    // Email selection here: a non-blank EMAIL_ID, else a non-blank
                    // official_email_id, else an empty string. Unlike SideMenuListener, a literal
                    // "NA" is shown as is.
                    if (emp_email_id == null || emp_email_id.trim().equalsIgnoreCase("")) {
                        if (emp_offical_email_id == null || emp_offical_email_id.trim().equalsIgnoreCase("")) {
                            resideMenu.wallet_user_text.setText("");
                        } else {
                            resideMenu.wallet_user_text.setText(emp_offical_email_id);
                        }
                    } else {
                        resideMenu.wallet_user_text.setText(emp_email_id);
                    }

                } catch (Exception e) {
                }
                resideMenu.closeMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resideMenu == null) {
            try {
                // attach to current activity;
                resideMenu = new ResideMenu(this);
                resideMenu.setUse3D(false);
                resideMenu.attachToActivity(this);
                resideMenu.setMenuListener(menuListener);
                // A scale value of 0.5 shrinks the activity content to half size while the menu is
                // open; 3D rotation is off.
                resideMenu.setScaleValue(0.5f);

                if (resideMenu != null) {
                    final SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
                    try {
                        String first_name = sp.getString("first_name", "");
                        if (first_name == null || first_name.trim().equalsIgnoreCase("")) {
                            resideMenu.welcome_user_tv.setText("Hi,");
                        } else {
                            resideMenu.welcome_user_tv.setText("Hi " + first_name.split(" ")[0] + ",");
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String emp_email_id = "";
                        String emp_offical_email_id = "";
                        emp_email_id = sp.getString("EMAIL_ID", "");
                        emp_offical_email_id = sp.getString("official_email_id", "");
                        if (emp_email_id == null || emp_email_id.trim().equalsIgnoreCase("")) {
                            if (emp_offical_email_id == null || emp_offical_email_id.trim().equalsIgnoreCase("")) {
                                resideMenu.wallet_user_text.setText("");
                            } else {
                                resideMenu.wallet_user_text.setText(emp_offical_email_id);
                            }
                        } else {
                            resideMenu.wallet_user_text.setText(emp_email_id);
                        }

                    } catch (Exception e) {
                    }
                    try{
                        // The profile image is loaded only at build time and on each menu open. It
                        // is not reloaded on resume.
                        ImageView HomeFragmentProfileImageView = (ImageView) resideMenu.findViewById(R.id.HomeFragmentProfileImageView);
                        boolean containsProfileImage = sp.containsKey("profile_image");
                        if(containsProfileImage) {
                            String profileImage = sp.getString("profile_image", "");
                            if(profileImage != null && !profileImage.trim().equalsIgnoreCase("")){
                                Picasso.with(getApplicationContext()).load(profileImage).into(HomeFragmentProfileImageView);
                            }
                        }
                    }catch(Exception e){

                    }

                        // Recharge simply taps the plan tab, so it follows the same
                        // Config-plus-onResume path as a manual tab tap.
                        resideMenu.recharge_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                wallet_ll.performClick();
                            }
                        });
                        resideMenu.billing_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                Intent intent = new Intent(NowConferHome.this, BillingHistoryActivity.class);
                                startActivity(intent);
                            }
                        });
                        resideMenu.contacts_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                Intent intent = new Intent(NowConferHome.this, ContactsActivity.class);
                                startActivity(intent);
                            }
                        });
                        resideMenu.account_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                Intent intent = new Intent(NowConferHome.this, AccountActivity.class);
                                startActivity(intent);
                            }
                        });
                        resideMenu.settings_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                Intent intent = new Intent(NowConferHome.this, SettingsActivity.class);
                                startActivity(intent);
                            }
                        });
                        resideMenu.web_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();

                                // The scanner opens only when the webapp_enabled flag is true and
                                // the camera permission check passes. When the check returns
                                // false, a later result for the camera request code reaches
                                // onRequestPermissionsResult, which opens the scanner then.
                                // Without the flag, a "coming soon" dialog with a mail link is
                                // shown.
                                if(sp.containsKey("webapp_enabled") && sp.getBoolean("webapp_enabled", false) == true) {
                                    boolean permission = Utility.checkPermissionCamera(NowConferHome.this);
                                    if(permission == true) {
                                        Intent intent = new Intent(NowConferHome.this, ScannerActivity.class);
                                        startActivity(intent);
                                    }
                                }else{
                                    String message = getResources().getString(R.string.under_development);
                                    Dialog dialog = Config.showWarningText(NowConferHome.this, getResources().getString(R.string.coming_soon), message);
                                    if(dialog != null){
                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        if(txtMessage != null){
                                            txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

                                            // The support address inside the message becomes a
                                            // clickable span. For example, with a 40-character
                                            // message whose address starts at index 25, firstPart
                                            // is 25 characters and emailPart covers 25 up to 38
                                            // (14 characters). The span then runs from 25 to 25 +
                                            // 14 + 1 = 40, the end of the message.
                                            int start = message.indexOf("support@company.example");
                                            String firstPart = message.substring(0, start);
                                            String emailPart = message.substring(message.indexOf("support@company.example"),message.length()-1);
                                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                                            spannableStringBuilder.append(message);
                                            spannableStringBuilder.setSpan(new BlueUnderLinedSpan() {
                                                @Override
                                                public void onClick(View textView) {
                                                    // The mailto URI is built from parts, and the
                                                    // chooser lets the user pick which mail app composes
                                                    // the message.
                                                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null));
                                                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                                                }
                                            }, firstPart.length(), firstPart.length()+emailPart.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            txtMessage.setText(spannableStringBuilder);
                                            // A LinkMovementMethod is needed for the span's
                                            // onClick to receive taps. It is set both before and
                                            // after the text is replaced.
                                            txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
                                        }
                                    }
                                }
                            }
                        });
                        resideMenu.faq_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resideMenu.closeMenu();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Opens the FAQ web page in whatever app handles ACTION_VIEW for
                                // http URLs.
                                intent.setData(Uri.parse("https://www.company.example/faq.html"));
                                startActivity(intent);
                            }
                        });
                        // aboutUsListener is a field initialized at construction, so it is already
                        // non-null when this runs.
                        resideMenu.about_menu.setOnClickListener(aboutUsListener);
                        resideMenu.legal_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Logout only opens a confirmation dialog. The actual logout runs in the
                        // dialog's Yes handler.
                        resideMenu.logout_menu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a Yes/No confirmation using the shared dialog layout with the series radio hidden. Yes
     * dismisses the dialog and hands off to XmppConnectionService.performLogoutOperations with
     * this activity and 0; No only dismisses.
     */
    private void logout() {
        final Dialog dialog = new Dialog(NowConferHome.this, R.style.AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View inflaterView = getLayoutInflater().inflate(R.layout.layout_dialogdeleteconfer, null);
        TextView txtTitle = (TextView) inflaterView.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) inflaterView.findViewById(R.id.txtMessage);

        txtTitle.setText("Logout?");
        txtMessage.setText("Are you sure you want to logout ?");

        dialog.setContentView(inflaterView);
        dialog.show();

        final Button btnYes = (Button) inflaterView.findViewById(R.id.btnYes);
        final Button btnNo = (Button) inflaterView.findViewById(R.id.btnNo);
        View radioSeries = inflaterView.findViewById(R.id.radioSeries);

        radioSeries.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                XmppConnectionService.getInstance();
                XmppConnectionService.performLogoutOperations(NowConferHome.this, 0);
                android.util.Log.v("ConfInfi", "Logout Home");
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The first press shows a "press again" toast and arms the flag; the second press runs the
     * default back handling. The flag is disarmed only by a resume, not by a timeout.
     */
    @Override
    public void onBackPressed() {
        if (exitFromApp == false) {
            SafeToast.makeText(getApplicationContext(), getResources().getString(R.string.press_again), Toast.LENGTH_SHORT).show();
            exitFromApp = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs when the XMPP service binds. It uses only the first account. If initial sync has not
     * completed, it starts the contact-matching thread. Otherwise it re-enables a disabled
     * account. If there is no account but an employee or session id is stored, it recreates the
     * account and re-enters itself so the same checks run on the new account.
     */
    @Override
    public void onBackendConnected() {
        try {
            com.renrotor.nowconferlite.entities.Log.v("xmppService", "onBackendConnected");
            // Both the bound flag and a non-null service reference are needed, because the sync
            // path dereferences xmppConnectionService throughout.
            if (xmppConnectionServiceBound && xmppConnectionService != null) {
                Account mAccount = null;
                if (xmppConnectionService.getAccounts().size() > 0) {
                    mAccount = xmppConnectionService.getAccounts().get(0);
                }
                if (mAccount != null) {
                    com.renrotor.nowconferlite.entities.Log.v("NowConferHome", "account not null");
                    // This flag lives in the plain "NOWCONFER" preferences, not in the secured
                    // store used elsewhere in this file.
                    SharedPreferences prefs = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                    boolean initial_sync_completed = prefs.getBoolean("initial_sync_completed", false);    // false is the defValue
                    // initial_sync_completed is set only by the full-list branch of
                    // callbackSyncContacts. Until a successful reply arrives, this sync starts again
                    // on each connect.
                    if (!initial_sync_completed) {
                        com.renrotor.nowconferlite.entities.Log.v("NowConferHome", "initial sync not done");
                        if (mAccount != null) {
                            // SyncContacts runs off the UI thread at maximum thread priority. It
                            // reads the phone book and then fills the roster from loginContacts.
                            Runnable setupRunnable = new SyncContacts(mAccount);
                            Thread setupThread = new Thread(setupRunnable);
                            setupThread.setPriority(Thread.MAX_PRIORITY);
                            setupThread.start();
                        }
                    } else {
                        com.renrotor.nowconferlite.entities.Log.v("NowConferHome", "initial sync already done");
                        if (mAccount != null) {
                            // option 1 marks the account as disabled
                            if (mAccount.isOptionSet(1)) {
                                com.renrotor.nowconferlite.entities.Log.v("NowConferHome", "enabling account since was disabled");
                                mAccount.setOption(1, false);
                            }
                        }
                    }
                } else {
                    // Account recreation is attempted only when there is evidence of a logged-in
                    // user: a non-empty employee_id or session_id.
                    if (NowConferApplication.getSecuredSharedPreferences().getString("employee_id", "").length() > 0 || NowConferApplication.getSecuredSharedPreferences().getString("session_id", "").length() > 0) {
                        com.renrotor.nowconferlite.entities.Log.v("NowConferHome", "recreating account");
                        xmppConnectionService.recreateAccount();
                        onBackendConnected();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Receives replies to the "syncContacts" requests. Only a method code other than 410, 303 and
     * 400, with status "success" and a non-empty contacts array, is applied. A non-empty
     * syncContacts makes it an incremental reply for queued device contacts. An empty syncContacts
     * treats the reply as the full list and ends by marking initial sync completed.
     */
    ApiResultCallback callbackSyncContacts = new ApiResultCallback() {

        @Override
        public void getResult_Callback(String result, int method) {
            try {
                Log.v("Sync Contacts Response", result);
                if (method != 410 && method != 303 && method != 400) {

                    JSONObject jsonObject = null;
                    String status = "";
                    try {
                        jsonObject = new JSONObject(result);

                        if (jsonObject.has("status")) {
                            status = jsonObject.getString("status");
                        }
                        if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                            JSONArray array = jsonObject.getJSONArray("contacts");
                            if(array !=null && array.length()>0){
                               Log.v("Sync Contacts Response",array.toString());
                                // Incremental branch. Every queued device contact is checked
                                // against the reply. Found ones are linked or created in the
                                // roster, and missing ones are unlinked from the roster contacts
                                // they had been mapped to.
                                if(syncContacts !=null && syncContacts.size()>0){
                                    if (xmppConnectionService != null && xmppConnectionService.getAccounts().size() > 0) {
                                        SharedPreferences.Editor editor = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE).edit();
                                        // The sync marker is stamped with the current time before
                                        // the reply is applied. initilizePhoneBookContactsNew
                                        // later queries only device contacts changed after this
                                        // time.
                                        long last_updated_timestamp = System.currentTimeMillis();
                                        editor.putLong("lastsyncmarker", last_updated_timestamp);
                                        com.renrotor.nowconferlite.entities.Log.v("xmppService", "last sync marker is : " + last_updated_timestamp);
                                        editor.apply();

                                        Account account = xmppConnectionService.getAccounts().get(0);
                                        ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> phonebookContactsHash = xmppConnectionService.getPhoneBookContactsHash();

                                        for (com.renrotor.nowconferlite.contacts.Contact c : syncContacts) {
                                            com.renrotor.nowconferlite.entities.Log.v("xmppService", " checking for : " + c.getDisplayName());
                                            boolean found = false;
                                            for (int i = 0; i < array.length(); i++) {
                                                try {
                                                    JSONObject obj = (JSONObject) array.get(i);
                                                    // Matching compares the reply's string id with the
                                                    // device contact id as text. For example, device
                                                    // contact 42 matches an entry whose "id" is "42".
                                                    // The scan walks the whole array for each queued
                                                    // contact.
                                                    if (obj.getString("id").equals("" + c.getId())) {
                                                        found = true;
                                                        try {
                                                                // Roster JIDs are "<id>@<chat server>". An existing
                                                                // entry gets this row id added if absent, and its
                                                                // phone contact is marked and mapped. A new entry is
                                                                // built from the reply's mobile_number, optional
                                                                // email_id and nowconfer_id. A reply entry without
                                                                // mobile_number throws inside the inner try and that
                                                                // entry is skipped.
                                                                if (account.getRoster().hasContactInRoster(obj.getString("id") + "@" + Config.getChatServer())) {
                                                                    com.renrotor.nowconferlite.entities.Contact contactT = account.getRoster().getContact(obj.getString("id") + "@" + Config.getChatServer());

                                                                    if (!contactT.containsRowId(obj.getString("id"))) {
                                                                        contactT.setMultiRowId(obj.getString("id"));
                                                                    }

                                                                    com.renrotor.nowconferlite.contacts.Contact phCon = phonebookContactsHash.get(Long.parseLong(obj.getString("id")));
                                                                    phCon.isNowConferContact = true;
                                                                    phCon.setEmpId(obj.getString("nowconfer_id"));
                                                                    phCon.addEmpIds(obj.getString("nowconfer_id"));
                                                                    xmppConnectionService.mapInnerContact(phCon, obj);
                                                                    com.renrotor.nowconferlite.entities.Log.v("xmppService", " mapping c if :" + phCon.getDisplayName() + " inner con :" + phCon.innerContacts.size());

                                                                    xmppConnectionService.databaseBackend.updateContact(contactT);
                                                                } else {
                                                                    com.renrotor.nowconferlite.entities.Contact contactD = new com.renrotor.nowconferlite.entities.Contact(obj.getString("id") + "@" + Config.getChatServer());
                                                                    contactD.setRawId(Integer.parseInt(obj.getString("id")));
                                                                    contactD.setMultiRowId(obj.getString("id"));
                                                                    contactD.setMobile(obj.getString("mobile_number"));
                                                                    String email_id_new = "";
                                                                    // email_id is optional in a reply entry; when
                                                                    // absent, the contact stores an empty email.
                                                                    if (obj.has("email_id")) {
                                                                        email_id_new = obj.getString("email_id");
                                                                    }
                                                                    contactD.setEmail_id(email_id_new);
                                                                    contactD.setEmp_id(obj.getString("nowconfer_id"));
                                                                    contactD.setEmp_type("P");
                                                                    contactD.setOption(4);
                                                                    contactD.setOption(0);
                                                                    contactD.setOption(1);
                                                                    contactD.resetOption(3);

                                                                    // initilize the phone contact from the phone book
                                                                    com.renrotor.nowconferlite.contacts.Contact phCon = phonebookContactsHash.get(contactD.getRawId());
                                                                    phCon.isNowConferContact = true;
                                                                    phCon.setEmpId(obj.getString("nowconfer_id"));
                                                                    phCon.addEmpIds(obj.getString("nowconfer_id"));
                                                                    xmppConnectionService.mapInnerContact(phCon, obj);
                                                                    com.renrotor.nowconferlite.entities.Log.v("xmppService", " mapping c else :" + phCon.getDisplayName() + " inner con :" + phCon.innerContacts.size());

                                                                    contactD.setSystemName(phCon.getDisplayName());

                                                                    account.getRoster().initContact(contactD);
                                                                    xmppConnectionService.databaseBackend.createContact(contactD);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // A queued contact absent from the reply is detached
                                            // from every roster contact listed in its empIds. A
                                            // roster contact whose multi-row id becomes empty is
                                            // deleted from both the roster and the database; one
                                            // that still has other rows is just updated.
                                            if (!found) {
                                                // c is no longer returned by the server, drop its row id from the nowconfer contacts
                                                try {
                                                    com.renrotor.nowconferlite.contacts.Contact phCon = phonebookContactsHash.get(c.getId());
                                                    if (phCon.isNowConferContact) {
                                                        com.renrotor.nowconferlite.entities.Log.v("xmppService", "c is nowconfer so getting details and removing id :" + c.getId());
                                                        for (String empId : phCon.getEmpIds()) {
                                                            com.renrotor.nowconferlite.entities.Contact contactA = account.getRoster().getContact(empId + "@" + Config.getChatServer());
                                                            if (contactA != null) {
                                                                if (contactA.removeRowId("" + c.getId())) {
                                                                    if (contactA.getMultiRowId().equals("")) {
                                                                        account.getRoster().deleteContactFromRoster(contactA);
                                                                        xmppConnectionService.databaseBackend.deleteContact(contactA);
                                                                    } else {
                                                                        xmppConnectionService.databaseBackend.updateContact(contactA);
                                                                    }
                                                                } else {
                                                                    // Even when this row id was not present, a roster
                                                                    // contact that already has no row ids left is
                                                                    // deleted as well.
                                                                    if (contactA.getMultiRowId().equals("")) {
                                                                        account.getRoster().deleteContactFromRoster(contactA);
                                                                        xmppConnectionService.databaseBackend.deleteContact(contactA);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // The queue is emptied only after a successful
                                        // success-status reply with contacts. On errors or other
                                        // method codes, syncContacts keeps its entries.
                                        syncContacts.clear();
                                        if(array.length()>0){
                                            xmppConnectionService.saveRosterToBackend(account);
                                            xmppConnectionService.remapPhoneBookContacts();
                                        }

                                    } else {
                                        com.renrotor.nowconferlite.entities.Log.e("xmppService", " onEventSyncContacts error occoured while fetching the account");
                                    }
                                }else{
                                    if (xmppConnectionService != null && xmppConnectionService.getAccounts().size() > 0) {
                                        Account account = xmppConnectionService.getAccounts().get(0);
                                        ConcurrentHashMap<Long,com.renrotor.nowconferlite.contacts.Contact> phonebookContactsHash = xmppConnectionService.getPhoneBookContactsHash();
                                        if(phonebookContactsHash!=null){
                                            for (int i = 0; i < array.length(); i++) {
                                                try {
                                                    JSONObject obj = (JSONObject) array.get(i);
                                                    com.renrotor.nowconferlite.entities.Contact contactT = null;
                                                    String currentJid = obj.getString("id") + "@" + Config.getChatServer();
                                                    com.renrotor.nowconferlite.entities.Log.v("Socket","working on ---->>>"+obj.getString("id"));
                                                        // A new JID gets a roster contact with a lowercased
                                                        // email, the same option bits as elsewhere, and the
                                                        // device contact's display name. It is inserted into
                                                        // the database and initialized in the first
                                                        // account's roster.
                                                        if(!account.getRoster().hasContactInRoster(currentJid)){
                                                            contactT = new com.renrotor.nowconferlite.entities.Contact(currentJid);
                                                            contactT.setRawId(Integer.parseInt(obj.getString("id")));
                                                            contactT.setMultiRowId(obj.getString("id"));
                                                            contactT.setMobile(obj.getString("mobile_number"));
                                                            String email_id_new = "";
                                                            if(obj.has("email_id") == true){
                                                                email_id_new = obj.getString("email_id").toLowerCase();
                                                            }
                                                            contactT.setEmail_id(email_id_new);
                                                            contactT.setEmp_id(obj.getString("nowconfer_id"));
                                                            contactT.setEmp_type("P");
                                                            contactT.setOption(4);
                                                            contactT.setOption(0);
                                                            contactT.setOption(1);
                                                            contactT.resetOption(3);

                                                            // initilize the phone contact from the phone book
                                                            com.renrotor.nowconferlite.contacts.Contact phCon = phonebookContactsHash.get(contactT.getRawId());
                                                            phCon.isNowConferContact = true;
                                                            phCon.setEmpId(obj.getString("nowconfer_id"));
                                                            phCon.addEmpIds(obj.getString("nowconfer_id"));
                                                            contactT.setSystemName(phCon.getDisplayName());

                                                                 // Reads the reply's mobile and lowercased email with
                                                                 // empty defaults when the keys are absent. These
                                                                 // feed a separate Contact object, while the database
                                                                 // insert uses contactT.
                                                                 String old_contact_mobile_number = "", old_contact_email_id = "";
                                                                    try {
                                                                        old_contact_mobile_number = obj.has("mobile_number")?obj.getString("mobile_number"):"";
                                                                        old_contact_email_id = obj.has("email_id")?obj.getString("email_id").toLowerCase():"";

                                                                        String contact_name = phCon.getDisplayName();
                                                                        com.renrotor.nowconferlite.entities.Contact contact = new com.renrotor.nowconferlite.entities.Contact(currentJid);
                                                                        contact.setAccount(xmppConnectionService.getAccounts().get(0));
                                                                        contact.setMobile(old_contact_mobile_number);
                                                                        contact.setSystemName(contact_name);
                                                                        contact.setEmail_id(old_contact_email_id);
                                                                        contact.setEmp_type("");
                                                                        contact.setEmp_id(phCon.getEmpId());
                                                                        contact.setAdded_by(""+phCon.getId());

                                                                         xmppConnectionService.databaseBackend.insertContact(contactT);
                                                                        xmppConnectionService.getAccounts().get(0).getRoster().initContact(contactT);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                            xmppConnectionService.mapInnerContact(phCon, obj);
                                                            account.getRoster().initContact(contactT);
                                                        }
                                                        else{
                                                            // An existing JID gets the device contact marked and
                                                            // its id appended to the roster contact's row ids,
                                                            // if missing, before the row is updated.
                                                            com.renrotor.nowconferlite.contacts.Contact phCon = phonebookContactsHash.get(Long.parseLong(obj.getString("id")));
                                                            phCon.isNowConferContact = true;
                                                            phCon.setEmpId(obj.getString("nowconfer_id"));
                                                            phCon.addEmpIds(obj.getString("nowconfer_id"));
                                                            com.renrotor.nowconferlite.entities.Contact contact = account.getRoster().getContact(currentJid);
                                                            com.renrotor.nowconferlite.entities.Log.v("xmppService", " mapping c else :" + phCon.getDisplayName() + " inner con :" + phCon.innerContacts.size());
                                                            if (contact != null && !contact.containsRowId("" + phCon.getId())) {
                                                                contact.setMultiRowId("" + phCon.getId());
                                                                if(phCon.getDisplayName().trim().equalsIgnoreCase("johndoe")){
                                                                    Log.v("","");
                                                                }
                                                                int updateResult = xmppConnectionService.databaseBackend.updateContactRenew(contact);
                                                                // An update count of 0 means no database row
                                                                // matched. A fresh row is then inserted from the
                                                                // roster contact's mobile, name and email, with an
                                                                // empty employee type and added_by set to the device
                                                                // contact id.
                                                                if (updateResult == 0) {
                                                                    try {
                                                                        com.renrotor.nowconferlite.entities.Contact contactT1 = new com.renrotor.nowconferlite.entities.Contact(currentJid);
                                                                        contactT1.setAccount(xmppConnectionService.getAccounts().get(0));
                                                                        contactT1.setMobile(contact.getMobile());
                                                                        contactT1.setSystemName(contact.getDisplayName());
                                                                        contactT1.setEmail_id(contact.getEmail_id());
                                                                        contactT1.setEmp_type("");
                                                                        contactT1.setEmp_id(phCon.getEmpId());
                                                                        contactT1.setAdded_by(""+phCon.getId());
                                                                        xmppConnectionService.databaseBackend.insertContact(contactT1);
                                                                        xmppConnectionService.getAccounts().get(0).getRoster().initContact(contactT1);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }else{
                                                                 Log.v("","");
                                                                }
                                                                xmppConnectionService.mapInnerContact(phCon,obj);
                                                            }
                                                        }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Reached only when the phonebook hash is non-null and
                                            // an account exists. The flag and marker are written
                                            // after all entries are processed, even if individual
                                            // entries failed.
                                            xmppConnectionService.remapPhoneBookContacts();


                                            SharedPreferences.Editor editor = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE).edit();
                                            editor.putBoolean("initial_sync_completed", true);
                                            long last_updated_timestamp = System.currentTimeMillis();
                                            editor.putLong("lastsyncmarker", last_updated_timestamp);
                                            editor.apply();
                                        }
                                    }
                                }
                            }
                        } else if (status != null && !status.trim().equalsIgnoreCase("") && status.equalsIgnoreCase("error")) {

                            String error_message = "";
                            if (jsonObject.has("status_text")) {
                                error_message = jsonObject.getString("status_text");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Scans the device contacts on a new thread. A contact that is new, or that differs from its
     * hashed copy, is queued in syncContacts and replaces the hash entry. It only fills the queue;
     * sending is left to sendContactsToServer.
     */
    public void initilizePhoneBookContactsNew() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        syncContacts.clear();
                        Query contactsQuery = com.renrotor.nowconferlite.contacts.Contacts.getQuery();
                        contactsQuery.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

                        List<com.renrotor.nowconferlite.contacts.Contact> contacts = contactsQuery.find();
                        for(Contact c:contacts){
                            com.renrotor.nowconferlite.contacts.Contact dbContact = xmppConnectionService.phoneBookContactsHash.get(c.getId());
                            if(dbContact != null){
                                // Change detection depends entirely on the contacts' equals
                                // method, comparing the fresh query result against the cached hash
                                // entry.
                                if(dbContact.equals(c)==false){
                                    syncContacts.add(c);
                                    xmppConnectionService.createInnerContacts(c);
                                    xmppConnectionService.phoneBookContactsHash.put(c.getId(),c);
                                }
                            }else{
                                syncContacts.add(c);
                                xmppConnectionService.createInnerContacts(c);
                                xmppConnectionService.phoneBookContactsHash.put(c.getId(),c);
                            }
                        }
                        // When nothing differs, the query is run again. If the roster already has
                        // contacts, the query is limited to contacts with a timestamp after
                        // lastsyncmarker; with an empty roster every device contact is returned.
                        // Either way, the result replaces the syncContacts list rather than adding
                        // to it.
                        if (syncContacts.size() == 0) {
                            contactsQuery.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

                            SharedPreferences prefs = getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
                            long lastsyncmarker = 0;
                            if(xmppConnectionService.getAccounts().get(0).getRoster().getContacts().size() != 0){
                                contactsQuery.whereGreaterThan(Contact.Field.Timestamp, prefs.getLong("lastsyncmarker", 0));
                            }
                            lastsyncmarker = prefs.getLong("lastsyncmarker", 0);
                            com.renrotor.nowconferlite.entities.Log.v("xmppService", "last sync marker is : " + lastsyncmarker);
                            syncContacts = contactsQuery.find();
                        }

                        com.renrotor.nowconferlite.entities.Log.v("xmppService", "sending " + syncContacts.size() + " contacts for sync ");
                        com.renrotor.nowconferlite.entities.Log.v("xmppService", "size of phonebook : " + xmppConnectionService.phoneBookContactsHash.size());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when the queue is empty. Otherwise it sends {"contacts":[{name, id,
     * mobile_number[], email_id[]}]} to the "syncContacts" endpoint under "user/", with
     * callbackSyncContacts handling the reply. Each queued contact also refreshes its inner
     * contacts and hash entry first.
     */
    private void sendContactsToServer() {
        if(syncContacts.size() >0){
            JSONObject contactsHolder = null;
            try {
                contactsHolder = new JSONObject();
                JSONArray jArray = new JSONArray();

                for (Contact  c : syncContacts) {
                    xmppConnectionService.createInnerContacts(c);
                    xmppConnectionService.phoneBookContactsHash.put(c.getId(), c);
                    try {
                        JSONObject holder = new JSONObject();

                        holder.put("name", c.getDisplayName());
                        holder.put("id", c.getId());
                        com.renrotor.nowconferlite.entities.Log.v("ID", c.getId() + " " + c.getDisplayName());
                        JSONArray jPhoneArray = new JSONArray();
                        JSONArray jMailArray = new JSONArray();

                        for (PhoneNumber pn : c.getPhoneNumbers()) {
                            // The normalized number is preferred. Otherwise spaces, dashes and
                            // parentheses are stripped, and the result is kept only if longer than
                            // 7 characters. For example, "(555) 123-4567" becomes "5551234567" (10
                            // characters) and is kept, while "12-34" becomes "1234" and is
                            // dropped.
                            if (pn.getNormalizedNumber() != null && !pn.getNormalizedNumber().equals("")) {
                                jPhoneArray.put(pn.getNormalizedNumber());
                            } else {
                                if (pn.getNumber() != null) {
                                    String phoneNumber = pn.getNumber().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
                                    if (phoneNumber.length() > 7) {
                                        jPhoneArray.put(phoneNumber);
                                    }
                                }
                            }
                            com.renrotor.nowconferlite.entities.Log.v("Values", "Phone : " + pn.getNumber() + "  Name : " + c.getDisplayName() + "   Normalised" + pn.getNormalizedNumber());
                        }

                        for (Email email : c.getEmails()) {
                            jMailArray.put(email.getAddress());
                        }
                        holder.put("mobile_number", jPhoneArray);
                        holder.put("email_id", jMailArray);
                        jArray.put(holder);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contactsHolder.put("contacts", jArray);
                }
                mSocket = NowConferService.getSocketInstance();
                com.renrotor.nowconferlite.entities.Log.v("xmppService", "contacts sending to server details : " + contactsHolder.toString());
                new VolleyRequest().makeJsonObjectRequestOTPRenew(this, contactsHolder, "syncContacts", "user/", "NowConferHome", callbackSyncContacts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background task started by onBackendConnected. It loads the device phone book into the
     * service first, because the matching in populateContactsToDatabase reads that hash.
     */
    private class SyncContacts implements Runnable {
        Account mAccount;

        SyncContacts(Account mAccount){
            this.mAccount = mAccount;
        }

        @Override
        public void run() {
            try {
                xmppConnectionService.getPhoneBookContacts();
                populateContactsToDatabase(loginContacts,mAccount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the activity so two runs never interleave. Each server contact, except the
     * user's own, is matched against every device contact by email and phone. Matches are marked,
     * and the matching ids are joined into multiRowIds; the first match names the contact and the
     * last match's id becomes rawId. A contact with no match is written to the device address
     * book.
     */
    public synchronized void populateContactsToDatabase(ArrayList<Contacts> contacts, Account mAccount) {

        try {
            for (Contacts employeeInfo : contacts) {
                try {

                    // Ignore the entry if its your own entry
                    if (Config.isSelf(employeeInfo._id)) {
                        continue;
                    }

                com.renrotor.nowconferlite.entities.Log.v("xmppService", " matching for contact : " + employeeInfo.employee_name + " finding for number " + employeeInfo.mobile_number + " & emailid : " + employeeInfo.email_id);
                    String alias = "";

                    // Iterate for all rawcontacts for a given contact and collect all mobile numbers and emails
                    boolean matchFound = false;
                    String multiRowIds = "";
                    long rawId = 0;
                    for (Map.Entry<Long, Contact> entry : xmppConnectionService.phoneBookContactsHash.entrySet()) {
                        Contact c = entry.getValue();
                        if (c != null && c.getDisplayName() != null && c.getDisplayName().trim().equalsIgnoreCase("SrCitizenHlpln")) {
                            Log.v("Found ", " Found");
                        }
                        boolean foundMultiRow = false;
                        // A device contact with inner contacts is matched through each inner
                        // contact using the Config matching helpers. Its id is added to
                        // multiRowIds once, after all inner contacts are checked. A device contact
                        // without inner contacts is matched directly: exact email equality first,
                        // then the phone helper.
                        if (c.innerContacts.size() > 0) {
                            for (Contact cc : c.innerContacts) {
                                if (!employeeInfo.email_id.equals("")) {
                                    if (Config.matchEmailsAndEmailId(employeeInfo.email_id, cc.getEmails())) {
                                        cc.isNowConferContact = true;
                                        cc.setEmpId(employeeInfo._id);
                                        c.isNowConferContact = true;
                                        if (alias.equals("")) {
                                            alias = c.getDisplayName();
                                        }
                                        c.setEmpId(employeeInfo._id);
                                        c.addEmpIds(employeeInfo._id);
                                        rawId = c.getId();
                                        com.renrotor.nowconferlite.entities.Log.v("xmppService", " Match found so breaking should not add to phone contacts now : " + c.getDisplayName());
                                        foundMultiRow = true;
                                        matchFound = true;
                                    }
                                }
                                if (!employeeInfo.mobile_number.equals("")) {
                                    if (Config.matchServerAndContactPhoneNumbers(employeeInfo.mobile_number, cc.getPhoneNumbers())) {
                                        cc.isNowConferContact = true;
                                        cc.setEmpId(employeeInfo._id);

                                        c.isNowConferContact = true;
                                        if (alias.equals("")) {
                                            alias = c.getDisplayName();
                                        }
                                        c.setEmpId(employeeInfo._id);
                                        c.addEmpIds(employeeInfo._id);
                                        rawId = c.getId();
                                        com.renrotor.nowconferlite.entities.Log.v("xmppService", " Match found so breaking should not add to phone contacts now : " + c.getDisplayName());
                                        foundMultiRow = true;
                                        matchFound = true;
                                    }
                                }
                            }
                            if (foundMultiRow) {
                                if (multiRowIds.equals("")) {
                                    // multiRowIds is a comma-separated id list. For example,
                                    // matches on device contacts 12 and then 30 give "12,30". The
                                    // order follows the hash map's iteration order.
                                    multiRowIds = "" + c.getId();
                                } else {
                                    multiRowIds = multiRowIds + "," + c.getId();
                                }
                            }
                        }else{
                            if(!employeeInfo.email_id.equals("")) {
                            for(Email e:c.getEmails()){
                                if (e.getAddress().equals(employeeInfo.email_id)) {
                                    c.isNowConferContact = true;
                                    if (alias.equals("")) {
                                        alias = c.getDisplayName();
                                    }
                                    c.setEmpId(employeeInfo._id);
                                    c.addEmpIds(employeeInfo._id);
                                    rawId = c.getId();
                                    if (multiRowIds.equals("")) {
                                        multiRowIds = "" + c.getId();
                                    } else {
                                        multiRowIds = multiRowIds + "," + c.getId();
                                    }
                                    com.renrotor.nowconferlite.entities.Log.v("xmppService", " Match found so breaking should not add to phone contacts now : " + c.getDisplayName() + " email : " + e.getAddress());
                                    matchFound = true;
                                    break;
                                }
                            }
                            }
                            if (!employeeInfo.mobile_number.equals("")) {
                            if(Config.matchServerAndContactPhoneNumbers(employeeInfo.mobile_number,c.getPhoneNumbers())){
                                    c.isNowConferContact = true;
                                    rawId = c.getId();
                                    if (multiRowIds.equals("")) {
                                        multiRowIds = "" + c.getId();
                                    } else {
                                        multiRowIds = multiRowIds + "," + c.getId();
                                    }
                                    c.setEmpId(employeeInfo._id);
                                    c.addEmpIds(employeeInfo._id);
                                    if (alias.equals("")) {
                                        alias = c.getDisplayName();
                                    }
                                    com.renrotor.nowconferlite.entities.Log.v("xmppService", " Match found so breaking should not add to phone contacts now : " + c.getDisplayName() + " number : " + employeeInfo.mobile_number);
                                    matchFound = true;
                                }
                            }
                        }
                    }
                    // The roster entry is keyed by "<employee id>@<chat server>". It takes the
                    // server's mobile, email, company and added_by, and prefers the matched device
                    // name over the server's employee name.
                    String uId = employeeInfo._id + "@" + Config.getChatServer();
                    com.renrotor.nowconferlite.entities.Contact contact = new com.renrotor.nowconferlite.entities.Contact(uId);
                    com.renrotor.nowconferlite.entities.Log.v("xmppService", " contact multi row id is : " + contact.getMultiRowId());
                    if(matchFound)
                        contact.setRawId(rawId);
                    contact.setMobile(employeeInfo.mobile_number);
                    contact.setMultiRowId(multiRowIds);
                    contact.setEmail_id(employeeInfo.email_id);
                    contact.setCompanyName(employeeInfo.company_name);
                    contact.setEmp_id(employeeInfo._id);
                    contact.setEmp_type("P");
                    contact.setAdded_by(employeeInfo.added_by);
                    if (!alias.equals(""))
                        contact.setSystemName(alias);
                    else
                        contact.setSystemName(employeeInfo.employee_name);

                    // These option bits are set the same way as for the roster contacts created in
                    // callbackSyncContacts.
                    contact.setOption(4);
                    contact.setOption(0);
                    contact.setOption(1);
                    contact.resetOption(3);
                    contact.setAccount(mAccount);

                    // no phone book match, so add the contact to the phone book
                    if (!matchFound) {
                    com.renrotor.nowconferlite.entities.Log.e("xmppService", " <<<<<---------------inside !alreadyInContacts so adding the contact to phonebook----------->>>>> ");
                        // This is one batch: first a raw contact with null account type and name,
                        // which makes it a device-local contact. Then come name, mobile and email
                        // data rows, each pointing back to operation 0 for its raw contact id, so
                        // all rows attach to the new raw contact.
                        ArrayList < ContentProviderOperation > operationList = new ArrayList<>();
                        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                                .build());

                        if (employeeInfo.employee_name != null) {
                            operationList.add(ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            "vnd.android.cursor.item/name")
                                    .withValue(
                                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                            employeeInfo.employee_name)
                                    .build());
                        }

                        if (employeeInfo.mobile_number != null) {
                            operationList.add(ContentProviderOperation.newInsert(
                                    ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            "vnd.android.cursor.item/phone_v2")
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, employeeInfo.mobile_number)
                                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    .build());
                        }

                        if (employeeInfo.email_id != null) {
                            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, employeeInfo.email_id)
                                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, 5)
                                    .build());
                        }

                        // Asking the Contact provider to create a new contact
                        try {
                            // A failed batch is only printed; the email lookup below still runs
                            // and finds nothing new.
                            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The new device contact is found again by email to learn its id, only when
                        // it has an email (otherwise it stays unlinked); only the first result is used.
                        Query contactsQuery = com.renrotor.nowconferlite.contacts.Contacts.getQuery();
                        contactsQuery.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                        contactsQuery.whereContains(Contact.Field.Email, employeeInfo.email_id);
                        // The new device contact is looked up only when the server supplied a
                        // non-empty email. A hit gives the roster entry its raw and multi-row ids
                        // and adds the contact to the service's phonebook hash.
                        List<com.renrotor.nowconferlite.contacts.Contact> contactsNew = (employeeInfo.email_id != null && !employeeInfo.email_id.equals(""))
                                ? contactsQuery.find() : new ArrayList<com.renrotor.nowconferlite.contacts.Contact>();
                        com.renrotor.nowconferlite.entities.Log.e("xmppService", "----after adding contact getting from phonebook contact and setting nowconfer true----- " + contactsNew.size());

                        if (contactsNew.size() > 0) {
                            com.renrotor.nowconferlite.contacts.Contact newC = contactsNew.get(0);
                            contact.setRawId(newC.getId());
                            contact.setMultiRowId(newC.getId() + "");

                            newC.isNowConferContact = true;
                            com.renrotor.nowconferlite.entities.Log.e("xmppService", "adding to phone book  " + newC.getDisplayName());
                            xmppConnectionService.createInnerContacts(newC);
                            xmppConnectionService.phoneBookContactsHash.put(newC.getId(), newC);
                        }

                    }
                    // Every processed server contact, matched or not, is added to the account's
                    // roster in memory. It is persisted only by saveRosterToBackend after the
                    // loop.
                    mAccount.getRoster().initContact(contact);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Clearing the list and saving the roster happen once, after all entries. An exception
            // inside one entry skips only that entry.
            loginContacts.clear();
            xmppConnectionService.saveRosterToBackend(mAccount);
            xmppConnectionService.remapPhoneBookContacts();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends every device contact to the same sync endpoint. Contacts not yet linked are sent with
     * all their numbers and emails. Linked contacts are sent with only the numbers and emails that
     * no linked roster contact already has, and are omitted if nothing remains. The reply goes to
     * callbackSyncContacts.
     */
    private void sendRemainingContactsToServer(Account account) {
        try {
            JSONObject contactsHolder = new JSONObject();
            JSONArray jArray = new JSONArray();
            // When the phonebook hash is missing or empty, the service is asked to load it. The
            // fixed 2-second sleep then blocks the calling thread to give that load time before
            // iterating.
            if(xmppConnectionService != null &&
                    (xmppConnectionService.phoneBookContactsHash == null ||
                    (xmppConnectionService.phoneBookContactsHash!= null  && xmppConnectionService.phoneBookContactsHash.size() == 0))){
                try{
                    if(xmppConnectionService != null){
                        xmppConnectionService.initilizePhoneBookContacts();
                    }
                }catch(Exception e){

                }
            }
            try {
                Thread.sleep(2000);
            }catch(Exception e){

            }
            for (Map.Entry<Long, Contact> entry : xmppConnectionService.phoneBookContactsHash.entrySet()) {
                Contact c = entry.getValue();
                if (!c.isNowConferContact) {
                    JSONObject holder = new JSONObject();
                    holder.put("name", c.getDisplayName());
                    holder.put("id", c.getId());
                    JSONArray jPhoneArray = new JSONArray();
                    JSONArray jMailArray = new JSONArray();
                    for (PhoneNumber pn : c.getPhoneNumbers()) {
                        if (pn.getNormalizedNumber() != null && !pn.getNormalizedNumber().equals("")) {
                            jPhoneArray.put(pn.getNormalizedNumber());
                        } else {
                            String phoneNumber = pn.getNumber().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
                            if (phoneNumber.length() > 7) {
                                jPhoneArray.put(phoneNumber);
                            }
                        }
                    }
                    for (Email email : c.getEmails()) {
                        jMailArray.put(email.getAddress());
                    }

                    holder.put("mobile_number", jPhoneArray);
                    holder.put("email_id", jMailArray);
                    jArray.put(holder);
                } else {
                    JSONObject holder = new JSONObject();
                    holder.put("name", c.getDisplayName());
                    holder.put("id", c.getId());
                    JSONArray jPhoneArray = new JSONArray();
                    JSONArray jMailArray = new JSONArray();
                    for (Email email : c.getEmails()) {
                        boolean dummyFound = false;
                        for (String empId : c.getEmpIds()) {
                            com.renrotor.nowconferlite.entities.Contact contactA = account.getRoster().getContact(empId + "@" + Config.getChatServer());
                            // An email is skipped when it equals the email of any roster contact
                            // mapped through this device contact's employee ids.
                            if (email.getAddress().equals(contactA.getEmail_id())) {
                                dummyFound = true;
                            }
                        }
                        if (!dummyFound) {
                            jMailArray.put(email.getAddress());
                        }
                    }
                    for (PhoneNumber pn : c.getPhoneNumbers()) {
                        String phoneNumber = "";
                        if (pn.getNormalizedNumber() != null && !pn.getNormalizedNumber().equals("")) {
                            phoneNumber = pn.getNormalizedNumber();
                        } else {
                            phoneNumber = pn.getNumber().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "");
                            if (phoneNumber.length() <= 7) {
                                phoneNumber = "";
                            }
                        }

                        boolean dummyFound = false;
                        for (String empId : c.getEmpIds()) {
                            com.renrotor.nowconferlite.entities.Contact contactA = account.getRoster().getContact(empId + "@" + Config.getChatServer());
                            // A number is skipped when it equals a linked roster mobile or is
                            // contained in one. For example, "5551234567" is skipped against a
                            // roster mobile "+15551234567". A number cleaned down to 7 characters
                            // or fewer becomes empty and is never added.
                            if (phoneNumber.equals(contactA.getMobile())) {
                                dummyFound = true;
                            }
                            else if(contactA.getMobile().contains(phoneNumber)){
                                dummyFound = true;
                            }
                        }
                        if (!dummyFound) {
                            if (!phoneNumber.equals("")) {
                                jPhoneArray.put(phoneNumber);
                            }
                        }
                    }

                    // Keys are added only for non-empty arrays, so a linked contact may be sent
                    // with just a phone array or just an email array.
                    if (jPhoneArray.length() > 0 || jMailArray.length() > 0) {
                        if (jPhoneArray.length() > 0) {
                            holder.put("mobile_number", jPhoneArray);
                        }
                        if (jMailArray.length() > 0) {
                            holder.put("email_id", jMailArray);
                        }
                        jArray.put(holder);
                    }
                }
            }
            contactsHolder.put("contacts", jArray);
            com.renrotor.nowconferlite.entities.Log.v("xmppService", "Remaining contacts sending to server details : " + contactsHolder.toString());
            new VolleyRequest().makeJsonObjectRequestOTPRenew(this, contactsHolder, "syncContacts", "user/", "NowConferHome", callbackSyncContacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contacts, MULTI and MULTI-denied callbacks do nothing in this activity.
     */
    @Override
    public void showContacts() {
    }

    @Override
    public void showMULTI() {
    }

    @Override
    public void onMULTIDenied() {

    }

    @Override
    public void OnPSTNRecharge() {
        // Plan fragment callback: opens the PSTN plan selection screen.
        Intent intent = new Intent(this, PSTNPlanSelectionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMyPlanFragmentInteraction(String planId) {
        // Forwards the chosen plan id to PlanSelectionActivity under "selected_plan_id".
        Intent intent = new Intent(this, PlanSelectionActivity.class);
        intent.putExtra("selected_plan_id", planId);
        startActivity(intent);
    }

    /**
     * Closes the side menu and shows the about dialog. It contains the version text from
     * Config.AboutApp, underlined privacy and license entries that open web pages, an email entry
     * and a done button.
     */
    private View.OnClickListener aboutUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                resideMenu.closeMenu();
                final Dialog dialog = new Dialog(NowConferHome.this, R.style.AlertDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                View inflater = getLayoutInflater().inflate(R.layout.layout_aboutus, null);
                TextView version_tv = (TextView) inflater.findViewById(R.id.version);
                TextView license_tv = (TextView) inflater.findViewById(R.id.license);
                TextView privacy_tv = (TextView) inflater.findViewById(R.id.privacy);
                TextView email_tv = (TextView) inflater.findViewById(R.id.email);
                View done = inflater.findViewById(R.id.done);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                version_tv.setText(Config.AboutApp);

                // The underline is added by OR-ing UNDERLINE_TEXT_FLAG into the existing paint
                // flags, so the other flags are kept.
                privacy_tv.setPaintFlags(privacy_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                license_tv.setPaintFlags(license_tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                privacy_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/privacy-policy.html"));
                        startActivity(webintent);
                    }
                });
                license_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/license-agreement.html"));
                        startActivity(webintent);
                    }
                });
                email_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        mailIntent.setData(Uri.parse("mailto:support@company.example"));
                        // The chooser opens only when some installed app resolves the mailto
                        // intent; otherwise the tap does nothing.
                        if (mailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(mailIntent, "Send Email"));
                        }
                    }
                });
                dialog.setContentView(inflater);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Eight menu items are disabled while a tab is shown, and SideMenuListener re-enables them on
     * open. The contacts and logout items are not in this list, so their clickability is never
     * changed here.
     */
    private void setResideMenuUnclickable() {
        if (resideMenu != null) {
            resideMenu.recharge_menu.setClickable(false);
            resideMenu.billing_menu.setClickable(false);
            resideMenu.account_menu.setClickable(false);
            resideMenu.settings_menu.setClickable(false);
            resideMenu.web_menu.setClickable(false);
            resideMenu.faq_menu.setClickable(false);
            resideMenu.about_menu.setClickable(false);
            resideMenu.legal_menu.setClickable(false);
        }
    }

    /**
     * Counterpart of setResideMenuUnclickable covering the same eight items, so the two always
     * toggle the same set.
     */
    private void setResideMenuClickable() {
        if (resideMenu != null) {
            resideMenu.recharge_menu.setClickable(true);
            resideMenu.billing_menu.setClickable(true);
            resideMenu.account_menu.setClickable(true);
            resideMenu.settings_menu.setClickable(true);
            resideMenu.web_menu.setClickable(true);
            resideMenu.faq_menu.setClickable(true);
            resideMenu.about_menu.setClickable(true);
            resideMenu.legal_menu.setClickable(true);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled, and the permission is checked again rather than read
        // from grantResults.
        if(requestCode == Utility.MY_PERMISSIONS_REQUEST_ENABLE_CAMERA){
            // The menu is closed before the permission is re-checked. If the camera is still not
            // granted, nothing further happens.
            resideMenu.closeMenu();
            boolean permission = Utility.checkPermissionCamera(NowConferHome.this);
            if(permission == true) {
                Intent intent = new Intent(NowConferHome.this, ScannerActivity.class);
                startActivity(intent);
            }
        }
    }

}
