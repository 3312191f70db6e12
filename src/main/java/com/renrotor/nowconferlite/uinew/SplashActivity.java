/*
 * Full-screen launch screen that decides where the user goes next and sets up Play Services,
 * Firebase and Crashlytics on the way. onCreate drops a duplicate launcher instance, configures
 * the window, inflates the layout and calls performOperations. After a 500 ms pause on a worker
 * thread, performOperations reads the session id, user id and first name from secured preferences
 * and opens GetStartedActivity, NowConferHome or ProfileActivity. onActivityResult either reruns
 * that routing or closes the task. The rest are helpers for uninstall prompts and for root checks
 * based on su binaries, superuser processes, Fabric's CommonUtils and RootBeer.
 */
package com.renrotor.nowconferlite.uinew;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.services.MyFirebaseInstanceIDService;
import com.renrotor.nowconferlite.services.MyFirebaseMessagingService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.rootbeer.RootBeer;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SplashActivity extends AppCompatActivity{

	/**
	 * Request code for the Play Services error dialog; onActivityResult ignores request codes, so
	 * a RESULT_OK from that dialog also reruns performOperations.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Set in performOperations; a failure there is only printed, so this can stay null.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A launcher MAIN intent on an activity that is not its task's root means the app is
			// already running underneath, so finishing here brings that task forward instead of
			// stacking a second splash; any exception just falls through to normal startup.
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& intent.getAction() != null
						&& intent.getAction().equals(Intent.ACTION_MAIN)) {

					finish();
					return;
				}
			}
		}catch (Exception e){
		}
		// Window features must be requested before setContentView below or the framework throws;
		// the catch logs that instead of crashing.
		try {
			//Remove status bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// Lets the splash show over the lock screen, wake the display and keep it on while
			// visible.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e) {
			Log.e("", "", e);
		}

		//Layout
		setContentView(R.layout.activity_splash);
		try {
			// With the no-title window the action bar may be null; the empty catch absorbs the
			// resulting exception.
			getSupportActionBar().hide();
		}
		catch (Exception e) {
		}
		performOperations();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Starts the messaging service on every resume; a failure is printed rather than
			// breaking the resume.
			startService(new Intent(this, MyFirebaseMessagingService.class));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false when Play Services is not SUCCESS, showing the resolution dialog if the error
	 * is user-resolvable and otherwise logging and finishing the activity; an exception during the
	 * check is printed and counts as available.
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
					com.renrotor.nowconferlite.entities.Log.i("SplashActivity", "This device is not supported.");
					finish();
				}
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * On API 21+ opens a full-install session for the package, asks PackageInstaller to uninstall
	 * it with a broadcast PendingIntent keyed by the session id, and abandons the session in
	 * finally either way. True means the request was submitted, not that removal finished; false
	 * below API 21 or when the session cannot be created.
	 */
	public boolean uninstallPackage(Context context, String packageName) {
		ComponentName componentName = new ComponentName("NowConfer", SplashActivity.class.getCanonicalName());
		PackageManager pm = context.getPackageManager();
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			PackageInstaller pI = pm.getPackageInstaller();
			PackageInstaller.SessionParams sP = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			sP.setAppPackageName(packageName);
			int sessionID = 0;
			try {
				sessionID = pI.createSession(sP);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				pI.uninstall(packageName, PendingIntent.getBroadcast(context, sessionID, new Intent(Intent.ACTION_MAIN), 0).getIntentSender());
			} finally {
				pI.abandonSession(sessionID);
			}
		} else {
			System.err.println("old sdk");
			return false;
		}
		return true;
	}

	/**
	 * Shows a long toast, blocks the calling thread for 1500 ms, runs XMPP logout only if the
	 * service instance exists, and when uninstall is true opens the system uninstall prompt for
	 * this app with request code 1, whose result comes back through onActivityResult.
	 */
	public void showAlertDialogAndExitApp(String message, final boolean uninstall)
	{
		try{
			SafeToast.makeText(this, message, Toast.LENGTH_LONG).show();
			try {
				Thread.sleep(1500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (XmppConnectionService.getInstance() != null) {
					XmppConnectionService.performLogoutOperations(this, 2);
				}
			} catch (Exception exp) {
			}

			if(uninstall)
			{
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:com.renrotor.nowconferlite"));
				startActivityForResult(intent, 1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same as the two-argument form with uninstall true, except that XMPP logout is skipped.
	 */
	public void showAlertDialogAndExitApp(String message)
	{
		try{
			SafeToast.makeText(this, message, Toast.LENGTH_LONG).show();
			try {
				Thread.sleep(1500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.parse("package:com.renrotor.nowconferlite"));
			startActivityForResult(intent, 1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void performOperations()
	{
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			try {
				// The instance-ID service starts only when Play Services reports SUCCESS.
				if (checkPlayServices()) {
					startService(new Intent(this, MyFirebaseInstanceIDService.class));
				}
			} catch (Exception exp) {
			}
			((TextView) findViewById(R.id.welcome_tv)).setAlpha(0.8f);
			// The pause and preference reads run on a worker thread so the UI thread can draw the
			// splash meanwhile.
			new Thread() {
				public void run() {
					boolean isLoginDetailAvailableinSP = false;
					String sessionIDStr = "";
					String userIDStr = "";
					String firstName = "";
					try{
						try{Thread.sleep(500);}catch (InterruptedException e) {e.printStackTrace();}
					}
					finally{

						// Routing sits in finally so an interrupted sleep still leads to the next
						// screen.
						overridePendingTransition(R.anim.slide_out_bottom, R.anim.slide_out_top);

						SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
						// Each read is guarded on its own; a missing preferences object or a
						// failed read leaves the empty string.
						try{sessionIDStr = preferences != null ? preferences.getString("session_id", "") : "";}catch (Exception exp) {}
						try{userIDStr = preferences != null ? preferences.getString("user_id", "") : "";}catch (Exception exp) {}
						try{firstName = preferences != null ? preferences.getString("first_name", "") : "";}catch (Exception exp) {}

						// Both ids must be non-blank; for example session "abc" with user ""
						// counts as logged out and goes to GetStartedActivity.
						if(sessionIDStr !=  null
								&& !sessionIDStr.trim().equalsIgnoreCase("")
								&& userIDStr != null
								&& !userIDStr.trim().equalsIgnoreCase("")) {
							isLoginDetailAvailableinSP = true;
						}else
						{
							isLoginDetailAvailableinSP = false;
						}

						if(isLoginDetailAvailableinSP== false)
						{
							Intent i = new Intent(SplashActivity.this, GetStartedActivity.class);
							SplashActivity.this.startActivity(i);
							SplashActivity.this.finish();
						}
						else {
							// A first name stored as the text "null" counts as missing, so that
							// user goes to ProfileActivity instead of the home screen.
							if(firstName != null && !firstName.trim().equalsIgnoreCase("") && !firstName.trim().equalsIgnoreCase("null")) {
								Intent i = new Intent(SplashActivity.this, NowConferHome.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SplashActivity.this.startActivity(i);
								SplashActivity.this.finish();
							}
							else
							{
								Intent i = new Intent();
								i.setClass(SplashActivity.this, ProfileActivity.class);
								// CLEAR_TASK with NEW_TASK wipes the current task, this splash
								// included, so this branch needs no finish() call.
								i.setFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TASK |
												Intent.FLAG_ACTIVITY_NEW_TASK |
												Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SplashActivity.this.startActivity(i);
							}
						}
					}
				}
			}.start();
			try {
				// Crashlytics errors are printed so they cannot stop the routing thread already
				// started above.
				Fabric.with(this, new Crashlytics());
				Fabric.with(new Fabric.Builder(this)
						.kits(new Crashlytics())
						.debuggable(true)           // Enables Crashlytics debugger
						.build());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				Crashlytics.log(Log.DEBUG, "tag", "message");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled uninstall prompt, closes the whole
		// task: finishAndRemoveTask also drops it from recents on API 21+, and finishAffinity is
		// used below that.
		if(resultCode ==  Activity.RESULT_OK )
		{
			NowConferApplication.getSecuredSharedPreferences();
			performOperations();
		}
		else
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				finishAndRemoveTask();
			}
			else
			{
				finishAffinity();
			}
		}
	}

	private boolean isDeviceRooted()
	{
		return isRooted();
	}

	/**
	 * Counts as rooted only when both RootBeer checks agree, or when Superuser.apk is present.
	 */
	private boolean isDeviceRootedOld()
	{
		try{
			RootBeer rootBeer = new RootBeer(SplashActivity.this);
			if ((rootBeer.isRooted() && rootBeer.isRootedWithoutBusyBoxCheck()) || isrootedOld())
			{
				return true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();}
		return false;
	}

	private boolean isRooted() {
		// Short-circuits left to right, so the cheap file checks run before scanning processes and
		// before Fabric's check.
		return findBinary("su") || checkRunningProcesses() || CommonUtils.isRooted(this);
	}

	public boolean checkRunningProcesses() {
		boolean flag = false;

		final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 300 running services; any process name containing "supersu" or "superuser"
		// sets the flag, and once set it stays true.
		final List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(300);

		if (runningServiceInfos != null)
		{
			for (int i = 0; i < runningServiceInfos.size(); i++)
			{
				String processName = (String) runningServiceInfos.get(i).process;
				if (processName.contains("supersu") || processName.contains("superuser"))
				{
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Returns true at the first of eight fixed directories where the file exists, such as
	 * /system/xbin/su; only existence is checked, not whether the file can run.
	 */
	private boolean findBinary(String binaryName) {
		boolean found = false;
		if (!found) {
			String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
					"/data/local/xbin/", "/data/local/bin/",
					"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
			for (String where : places) {
				if ( new File( where + binaryName ).exists() ) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	private boolean isrootedOld()
	{
		try{
			File file = new File("/system/app/Superuser.apk");
			if(file.exists())
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

}
