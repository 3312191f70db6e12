/*
 * Holds process-wide state for the app: the singleton instance, the secured preferences, a
 * persisted device id, the Volley request queues with their TLS settings, and the conference
 * countdown with its notification and locks. setDataCallTimer starts a one-second countdown. On
 * each tick it recomputes the remaining time, broadcasts "confTimeUpdate", and calls wakeUpConf.
 * The first tick after a start also posts the ongoing notification. stopDataCallTimer undoes that
 * state: it cancels the timer, clears the running flags, releases the wifi lock, turns off the
 * speakerphone and removes the notification through cancelOnGoingNotification. onCreate starts the
 * libraries, installs the exception handler and resolves the device id.
 */
package com.renrotor.nowconferlite.entities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.balram.locker.view.AppLocker;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask;
import com.renrotor.nowconferlite.linphone.LinphoneService;
import com.renrotor.nowconferlite.ui.AudioConference;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.TLSSocketFactory;
import com.crashlytics.android.Crashlytics;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Registered as the process Application. Because the constructor publishes sInstance, the static
 * getters work from any class once the framework has built this object.
 */
public class NowConferApplication extends MultiDexApplication {

	/**
	 * Set in the constructor, before onCreate runs. getContext returns this same object, so static
	 * helpers only work after the framework has created the application.
	 */
	private static NowConferApplication sInstance;
	private static PowerManager sPowerManager;
	static final String sBuildModel = android.os.Build.MODEL.toLowerCase();
	/**
	 * Zero means the SDK level has not been read yet; getSDKVersion fills it on first use.
	 */
	private static int sSdkVersion;
	private static final String TAG = NowConferApplication.class.getCanonicalName();
	/**
	 * Each queue is built lazily. mRequestQueue is shared by getRequestQueue and
	 * getRequestQueueHttp; mRequestQueuePlivo sets a certificate-based socket factory on every
	 * connection; mRequestQueueHttpNew uses the asset certificate or the pinned factory.
	 */
	private RequestQueue mRequestQueue,mRequestQueuePlivo,mRequestQueueHttpNew;
	/**
	 * Starts as a random UUID at class load; onCreate replaces it with the value from
	 * getDeviceId_2, which is persisted.
	 */
	public static String DEVICE_ID	= UUID.randomUUID().toString();
	/**
	 * Cached instance; getSecuredSharedPreferences replaces it whenever it does not contain
	 * "session_id".
	 */
	private static   SecuredSharedPreferences preferences;
	/**
	 * Every read and write of this lock is inside synchronized (NowConferApplication.class): in
	 * wakeUpConf, in stopDataCallTimer and in the conference timer's onFinish.
	 */
	static WifiManager.WifiLock mWifiLock = null;
	public static CountDownTimer  timer = null,timerConference=null;
	/**
	 * Remaining milliseconds from the latest conference tick; it is what each "confTimeUpdate"
	 * broadcast carries.
	 */
	private static long conferenceDuration;
	/**
	 * Id of the conference currently being timed. cancelOnGoingNotification resets it to "".
	 */
	public static String instanceId="";
	/**
	 * Set on the first tick after setDataCallTimer and cleared on stop or finish. wakeUpConf only
	 * takes the wifi lock while it is true.
	 */
	public static boolean isTimerConferenceRunning = false;
	public static long millisecondsPending = 0;
	/**
	 * Assigned by sendOnGoingCallNotification; cancelOnGoingNotification uses it, or looks up a
	 * fresh manager when it is still null.
	 */
	public static  NotificationManager nm = null;
	/**
	 * Partial wake lock held while the ongoing notification is shown. Each
	 * sendOnGoingCallNotification replaces it, and cancelOnGoingNotification releases it.
	 */
	private static PowerManager.WakeLock sCallWakeLock;
	Handler handler;
	public NowConferApplication() {
		super();
		sInstance = this;
	}

	/**
	 * Captured in onCreate just before _unCaughtExceptionHandler is installed, so it holds
	 * whatever default handler was in place at that moment.
	 */
	private Thread.UncaughtExceptionHandler _defaultUncaughtExceptionHandler;

	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
			new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread,
											  Throwable ex) {
					// The stack is printed first. The exception is then passed to the earlier
					// handler, so its usual handling of uncaught exceptions still runs.
					ex.printStackTrace();
					if (_defaultUncaughtExceptionHandler != null) {
						_defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
					}
				}
			};

	/**
	 * @return: the application instance
	 */
	
	public static NowConferApplication getInstance() {
		return sInstance;
	}

	/**
	 * @return: Returns the application context
	 * 
	 */
	public static Context getContext() {
		return getInstance();
	}

	/**
	 * @return unique id for Device
	 * 
	 */
	public static String getDeviceId_2() {
		// Resolves the id in this order: the value stored under "DEVICE_ID", then the telephony
		// device id, then ANDROID_ID, then a random UUID. Whatever is chosen is stored, so later
		// calls return the same id. "mobile" is both the lookup default and the marker for
		// "nothing stored yet".
		String nDeviceId;
		try {
			nDeviceId = getSecuredSharedPreferences().getString("DEVICE_ID", "mobile");
		} catch (Exception npe) {
			Log.e("", "", npe);
			nDeviceId = "mobile";
		}

		if (nDeviceId.equalsIgnoreCase("mobile")) {
			String deviceID = null;
			try {
				TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(
						Context.TELEPHONY_SERVICE));
				int checkSelfPermission = ContextCompat.checkSelfPermission(getContext(),
						android.Manifest.permission.READ_PHONE_STATE);
				if (checkSelfPermission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					deviceID = telephonyManager.getDeviceId();
				}
				// A non-empty telephony id is used as is and persisted.
				if (deviceID != null && deviceID.length() > 0) {
					getSecuredSharedPreferences().putString("DEVICE_ID", deviceID);
					return deviceID;
				} else {
					deviceID = Settings.Secure.getString(getContext()
							.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (deviceID == null || deviceID.length() <= 0) {
						// The random UUID is the last resort. Because it is stored straight away,
						// it stays stable for as long as the preferences survive.
						deviceID = UUID.randomUUID().toString();
					}
					getSecuredSharedPreferences().putString("DEVICE_ID", deviceID);
					return deviceID;
				}
			} catch (Exception npe) {
				// Any exception in the telephony path, such as a SecurityException from
				// getDeviceId, falls through to the same ANDROID_ID-then-UUID fallback.
				npe.printStackTrace();
				deviceID = Settings.Secure.getString(getContext()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceID == null || deviceID.length() <= 0) {
					deviceID = UUID.randomUUID().toString();
				}
				getSecuredSharedPreferences().putString("DEVICE_ID", deviceID);
				return deviceID;
			}
		} else {
			Log.v(TAG, nDeviceId);
			return nDeviceId;
		}
	}

	/**
	 * @return SecuredSharedPreferences
	 * 
	 */
	public static SecuredSharedPreferences getSecuredSharedPreferences() {
		 // The cached instance is kept only while it contains "session_id". If it is null, lacks
		 // the key, or the check throws, a new SecuredSharedPreferences is built over the
		 // application context. Until a session id is stored, every call therefore builds a new
		 // object.
		 if(preferences!=null){
			 try{
			     if(!preferences.containsKey("session_id")){
			    	 preferences=new SecuredSharedPreferences(getContext());
			     }
			 }catch (Exception npe) {
				 preferences=new SecuredSharedPreferences(getContext());
			}
		 }else{
			 preferences=new SecuredSharedPreferences(getContext());
		 }
		return preferences;
	}

	/**
	 * @return sdk version
	 */
	public static int getSDKVersion() {

		if (sSdkVersion == 0) {
			// Parsed once and cached; later calls skip the string parse.
			sSdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		}
		return sSdkVersion;
	}

	public static boolean deleteDir(File dir) {
		// Deletes depth-first: children go before their directory, and the walk stops at the first
		// failed child, returning false with the rest left in place. A plain file skips the loop
		// and is removed by the final delete.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	public static PowerManager getPowerManager() {
		// Fetched lazily and cached. This is unsynchronized, but concurrent callers all receive
		// the same system service.
		if(sPowerManager==null){
			sPowerManager = (PowerManager) getContext().getSystemService(POWER_SERVICE);
		}
		return sPowerManager;
	}

	public static void setTimer(long millisecond){
		// Ticks every 1000 ms, recording the time left in millisecondsPending. onFinish sets timer
		// back to null, so a null timer means no countdown from this method is still running.
		timer=new CountDownTimer(millisecond,1000) {
			@Override
			public void onTick(long l) {
				millisecondsPending = l;
				Log.v("App", "Millisecond Pending "+ millisecondsPending);

			}

			@Override
			public void onFinish() {
				timer=null;

			}

		}.start();

	}


	/**
	 * True only between setDataCallTimer and the end of the first tick, so the notification and
	 * the running flag are set once per start.
	 */
	static boolean conf_started = false;
	public static void setDataCallTimer(final String instId ){

		// A running conference timer is stopped first. That also cancels the notification and
		// releases the wifi lock before the new countdown begins.
		if(timerConference!=null){
			stopDataCallTimer();
		}
		Log.v("Timer Call", "Called");
		conf_started = true;
		instanceId = instId;

		// Counts down from Config.TotalMilliseconds in one-second ticks.
		timerConference=new CountDownTimer(Config.TotalMilliseconds,1000) {
			@Override
			public void onTick(long milliSecond) {
				Log.v("Timer Call", "Millisecond Recorded "+ milliSecond);
				try {
					SharedPreferences preferences1 = getContext().getSharedPreferences("start_time", MODE_PRIVATE);
					// When "start_time" holds a start time under the trimmed id, the remaining
					// time is computed from the wall clock rather than the timer's own count. For
					// example, with a total of 3,600,000 ms and a start 60,000 ms ago, the
					// remaining time is 3,600,000 − 60,000 + 500 = 3,540,500.
					if (preferences1.contains(instId.trim())) {
						long valueStart = preferences1.getLong(instId.trim(), 0);
						if (valueStart > 0) {
							long currentTime = System.currentTimeMillis();
							milliSecond = Config.TotalMilliseconds - (currentTime - valueStart) + 500;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				conferenceDuration = milliSecond;
				Log.v("Timer Call", "Millisecond Over "+ conferenceDuration);
				Intent intent =	new Intent("confTimeUpdate");
				intent.putExtra("confTimeUpdate", conferenceDuration);
				intent.putExtra("instance_id",instanceId);
				intent.putExtra("data_conf_started",conf_started);
				// Only the first tick posts the notification and sets isTimerConferenceRunning;
				// conf_started is cleared at the end of the tick.
				if(conf_started) {
					isTimerConferenceRunning = true;
					NowConferApplication.getInstance().sendOnGoingCallNotification(instanceId,"NowConfer Conference");
				}
				// Sent on every tick with the remaining ms, the instance id and whether this is
				// the first tick.
				NowConferApplication.getContext().sendBroadcast(intent);
				try {
					AudioConference.isTimerRunning = true;
					SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
					// Keeps the running flag in three places at once: AudioConference's static
					// field, isTimerConferenceRunning, and the persisted "is_timer_running".
					preferences.putBoolean("is_timer_running",true);
					preferences.commit();
					try {
						// Called on every tick; wakeUpConf decides from the elapsed seconds
						// whether this tick does any work.
						NowConferApplication.wakeUpConf(conferenceDuration, NowConferApplication.getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
				conf_started = false;
			}

			@Override
			public void onFinish() {
				// Clears the flags, persists false and releases the wifi lock. Unlike
				// stopDataCallTimer, it neither nulls timerConference nor cancels the notification
				// or wake lock.
				timerConference.cancel();
				isTimerConferenceRunning = false;
				try {
					AudioConference.isTimerRunning = false;
					SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
					preferences.putBoolean("is_timer_running",false);
					preferences.commit();
					synchronized (NowConferApplication.class) {
						if(mWifiLock!=null && mWifiLock.isHeld()) {
							mWifiLock.release();
							mWifiLock = null;
						}
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	static	void wakeUpConf(long milliSecond,Context context){


		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a new thread for each tick. The elapsed time,
					// Config.TotalMilliseconds − milliSecond, is split into hours, minutes and
					// seconds.
					long hours = ((Config.TotalMilliseconds - milliSecond) / 1000) / 60 / 60;
					int minutes = (int) ((Config.TotalMilliseconds - milliSecond) / 1000 / 60 % 60);
					int seconds = (int) ((Config.TotalMilliseconds - milliSecond) / 1000 % 60);
					boolean isAlarm = false;
					// The tick does work only at seconds 0 and 30, or at every multiple of 15 for
					// the one named manufacturer. For example, with a total of 3,600,000 and
					// milliSecond 3,570,000, the elapsed time is 30,000 ms, so seconds is 30 and
					// the tick acts. At 3,571,000 seconds is 29 and the thread ends.
					if (Build.MANUFACTURER.equalsIgnoreCase("HMD Global")) {
						isAlarm = seconds % 15 == 0;
					} else {
						isAlarm = (seconds == 30 || seconds == 0);
					}
					if (((isAlarm) && ((minutes % 1) == 0))) {
						PowerManager.WakeLock fullLock = null,cpuLock=null;
						try{
							PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
							// Screen and CPU wake locks are taken for the duration of the work
							// that follows, then released at its end.
							fullLock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
							cpuLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
							WifiManager manageWifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
							cpuLock.acquire();
							fullLock.acquire();

								// The check and creation happen under the class lock so that tick
								// threads and stopDataCallTimer cannot race. With reference
								// counting off, a single release frees the lock however many times
								// it was acquired.
								synchronized (NowConferApplication.class) {
									if(mWifiLock == null && isTimerConferenceRunning)
										mWifiLock = manageWifi.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);

									if(mWifiLock != null && isTimerConferenceRunning) {
										mWifiLock.setReferenceCounted(false) ;
										if (!mWifiLock.isHeld())
											mWifiLock.acquire();
									}
								}
						}catch (Exception npe) {
							// If setting up the locks fails, any wake locks already taken are
							// released and the tick is abandoned.
							npe.printStackTrace();
							releaseWakeLock(fullLock);
							releaseWakeLock(cpuLock);
							return;
						}
						try {
							// Runs only when LinphoneRegistrationAsyncTask.lc is set; an exception
							// here is printed and does not stop the steps after it.
							if(LinphoneRegistrationAsyncTask.lc!=null) {
								LinphoneRegistrationAsyncTask.lc.refreshRegisters();
								LinphoneRegistrationAsyncTask.lc.enableKeepAlive(true);
							}
						}catch (Exception npe) {
							npe.printStackTrace();
						}
						try {

							// Busy-wait until the Linphone service reports ready
							while(!LinphoneService.isReady()){

							}

							android.util.Log.v("ConfInfi", "Linphone Service is running!");
						}catch (Exception npe){
							npe.printStackTrace();
						}
						// Only the two wake locks are released here. The wifi lock stays held
						// until stopDataCallTimer or the timer's onFinish releases it.
						releaseWakeLock(fullLock);
						releaseWakeLock(cpuLock);

					}
				}catch (Exception npe){
					npe.printStackTrace();
				}
			}
		}).start();

	}
	private static void releaseWakeLock(PowerManager.WakeLock lock) {
		// Accepts null and locks that are not held, so it can be called on locks that were never
		// acquired or were already released.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}

	/**
	 * Everything after the timer check runs even when no timer exists: the flags are reset, the
	 * wifi lock is released, the speakerphone is turned off and the notification is cancelled.
	 * Repeated calls are therefore harmless.
	 */
	public static void stopDataCallTimer(){
		if(timerConference!=null){

			timerConference.cancel();
			isTimerConferenceRunning = false;
			timerConference=null;
		}
		try {
			AudioConference.isTimerRunning = false;
			SecuredSharedPreferences preferences = NowConferApplication.getSecuredSharedPreferences();
			preferences.putBoolean("is_timer_running",false);
			preferences.commit();
			synchronized (NowConferApplication.class) {
				if(mWifiLock!=null && mWifiLock.isHeld()) {
					mWifiLock.release();
					mWifiLock = null;
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		try{
			AudioManager audioManager = (AudioManager) getInstance().getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
		}catch (Exception npe){}
		cancelOnGoingNotification();
	}
	public static void cancelOnGoingNotification() {
		if(nm != null) {
			try {
				// Id 1 matches the id sendOnGoingCallNotification posts with. If nm was never set,
				// a freshly fetched manager is used instead.
				nm.cancel(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				NotificationManager NM = (NotificationManager) NowConferApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
				NM.cancel(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Releases the wake lock taken with the notification and clears instanceId, so later ticks
		// no longer refer to this conference.
		releaseWakeLock(sCallWakeLock);
		sCallWakeLock = null;
		instanceId = "";
	}


	public static String getMacAddr() {
		try {
			// Only the interface named "wlan0" is considered. If it is missing, has no hardware
			// address, formats to "02:00:00:00:00:00", or anything throws, the result falls back
			// to getDeviceId_2.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return getDeviceId_2();
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Masking with 0xFF turns each signed byte into 0–255 before hex conversion,
					// so a negative byte does not print as a sign-extended "ffffff..".
					res1.append(Integer.toHexString(b & 0xFF) + ":");
				}

				if (res1.length() > 0) {
					// Drops the trailing colon left by the loop.
					res1.deleteCharAt(res1.length() - 1);
				}


				if (res1.toString().equals("02:00:00:00:00:00"))
					return getDeviceId_2();
				else
					return res1.toString();
			}
		} catch (Exception ex) {
		}
		return getDeviceId_2();
	}

	private void timeout() {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one. Fifteen seconds later the process exits.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, (long) 15000);
	}


	@SuppressWarnings("unused")
	@Override
	public void onTrimMemory(int level) {

		Log.v("Level", level+"      "+"TRIM_MEMORY_UI_HIDDEN   =    20");
		super.onTrimMemory(level);

	}


	@Override
	protected void attachBaseContext(Context base) {
		try{
			super.attachBaseContext(base);
			// Any exception from attaching the base context or installing MultiDex is printed and
			// swallowed.
			MultiDex.install(this);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate() {
		// Each library start-up has its own try block, so a failure in one does not skip the ones
		// after it.
		super.onCreate();
		Log.v("ConfInfo Socket", "NowConferApplication launched!");
		try {

			SoLoader.init(this, false);

		}catch(Exception npe){
			npe.printStackTrace();
		}
		try {
			FirebaseApp.initializeApp(/*context=*/this);
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}catch (Exception npe){
		}
		try {
			AppLocker.getInstance().enableAppLock(this);
		}catch (Exception npe){
			npe.printStackTrace();

		}
		try {
			// init Crashlytics
			Fabric.with(this, new Crashlytics());
			android.util.Log.v("Robin", "Crashlytics success");

		} catch (Exception npe) {
			android.util.Log.v("Robin", "Crashlytics failed");
			Log.e("", "", npe);
		}
		try {
				// Runs even if the first Crashlytics initialization above failed; this one builds
				// Fabric with debuggable set to true.
				Fabric.with(new Fabric.Builder(this)
						.kits(new Crashlytics())
						.debuggable(true)
						.build());
		}catch (Exception npe){
			npe.printStackTrace();
		}



		try {
			// The SQLCipher native libraries are loaded before Contacts.initialize is called.
			SQLiteDatabase.loadLibs(getApplicationContext());
			com.renrotor.nowconferlite.contacts.Contacts.initialize(getContext());

			// Bound to the main looper whatever thread onCreate runs on.
			handler = new Handler(this.getMainLooper());
			// Wraps any default handler installed earlier in onCreate; uncaught exceptions on
			// any thread are printed and then passed to it.
			_defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
			// Replaces the random UUID assigned at class load with the persisted or derived id.
			DEVICE_ID = NowConferApplication.getDeviceId_2();
		} catch (Exception npe) {
			Log.e("", "", npe);
		}
	}

	/**
	 * The one setting that points the server addresses the code names at another machine: the JVM system
	 * property "nowconfer.server" (a base address such as http://127.0.0.1:8080, where the stand-in servers
	 * listen). Unset, as on a device, every address stays as the code names it.
	 */
	public static final HurlStack.UrlRewriter SERVER_SETTING = new HurlStack.UrlRewriter() {
		@Override
		public String rewriteUrl(String originalUrl) {
			String server = System.getProperty("nowconfer.server");
			if (server == null || server.trim().isEmpty()) {
				return originalUrl;
			}
			return originalUrl.replaceFirst("^[a-zA-Z]+://[^/]+", server.trim());
		}
	};

	/**
	 * @return: Returns common RequestQueue
	 * 
	 */
	public RequestQueue getRequestQueue() {
		// Lazily built over a rewriting HurlStack. This is the same field getRequestQueueHttp
		// fills, so both methods return one queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(SERVER_SETTING));
		}
		return mRequestQueue;
	}

	public RequestQueue getRequestQueueForPlivo() {
		android.util.Log.v(TAG,"getRequestQueueForPlivo");
		if (mRequestQueuePlivo == null) {
			android.util.Log.v(TAG,"getRequestQueueForPlivo is null");
			// This stack is built without SERVER_SETTING, so its URLs are not rewritten. Each
			// connection is cast to HttpsURLConnection, so a non-HTTPS URL fails with
			// ClassCastException.
			HurlStack hurlStack = new HurlStack(){
				@Override
				protected HttpURLConnection createConnection(URL url) throws IOException {
					HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);

					try{
						// A socket factory is built from the asset "plivo.crt" for every
						// connection. If building it fails, the error is printed and the
						// connection keeps its default socket factory and hostname verifier.
						httpsURLConnection.setSSLSocketFactory(getSSLSocketFactoryPlivo());
						httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
					}catch (Exception npe){
						npe.printStackTrace();
					}
					return httpsURLConnection;
				}
			};
			mRequestQueuePlivo = Volley.newRequestQueue(getApplicationContext(),hurlStack);
		}

		return mRequestQueuePlivo;
	}

	/**
	 * @tag: it will provide tag for cancel all request from volley
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {

		// 30 s timeout, no retries, backoff multiplier 1.0. An empty or null tag falls back to
		// TAG, so cancelPendingRequests(TAG) also reaches these requests.
		req.setRetryPolicy(new DefaultRetryPolicy(30000,
				0, 1.0f));
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);

	}

	/**
	 * 
	 * @param req: Request for add
	 */
	public <T> void addToRequestQueue(Request<T> req) {

		// 45 s timeout and no retries, always tagged with TAG.
		req.setRetryPolicy(new DefaultRetryPolicy(45000, 0, 1.0f));
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * 
	 * @param req: Request for add
	 */

	public <T> void addToRequestQueuePlivo(Request<T> req) {
		android.util.Log.v(TAG,"addToRequestQueuePlivo");

		// No retry policy is set here, so Volley's default applies. cancelPendingRequests does not
		// reach this queue.
		req.setTag(TAG);
		getRequestQueueForPlivo().add(req);
	}

	public <T> void addToRequestQueueHttp(Request<T> req) {
		// The queue is built once and reused; cancelPendingRequests reaches it too.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		req.setTag(TAG);
		getRequestQueueHttpNew().add(req);
	}

	public <T> void addToRequestQueueHttpOld(Request<T> req) {

		// Goes to the shared mRequestQueue with a 30 s timeout and no retries.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		req.setTag(TAG);
		getRequestQueueHttp().add(req);
	}



	public RequestQueue getRequestQueueHttp() {

		// Built once and shared with getRequestQueue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(SERVER_SETTING));
		}
		return mRequestQueue;
	}

	public RequestQueue getRequestQueueHttpNew() {
		if (mRequestQueueHttpNew != null) {
			return mRequestQueueHttpNew;
		}
		SSLSocketFactory sslSocketFactory = null;
		// The factory that trusts only the asset certificate is preferred. When loadCertificates
		// returns null, the pinned factory is used instead. Either way, URLs still pass through
		// SERVER_SETTING.
		sslSocketFactory = loadCertificates();
		if(sslSocketFactory!=null){
			mRequestQueueHttpNew = Volley.newRequestQueue(this, new HurlStack(SERVER_SETTING, sslSocketFactory));
		}else{
			mRequestQueueHttpNew = Volley.newRequestQueue(this, new HurlStack(SERVER_SETTING,pinnedSSLSocketFactory()));
		}
		return mRequestQueueHttpNew;
	}

	private SSLSocketFactory pinnedSSLSocketFactory() {
		try {
			// Passed unchanged to TLSSocketFactory. If construction throws either checked
			// exception, it is printed and null is returned.
			String PINS = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c057079813ca0540dc3241af74fa438104eddcdb7c5611332216b27e55205f9406cf9c1385d32d5e47dbb15484a53c35191920cd180ac96bf9a6dc0a9db39b746dde907b5c645ad93e5f3fea5b5148f8358d2b74897f5151a9fd3e6c6e4f4b14064f860fbc0339cb70e17a390888d61cd118773680c4ba4660892414bf5dec6027718999cee1cf4e8c191c759e6ef3dbfe0d7d1c75a6ca935c670a8cc1a7b9c017d9537b63f1e6e87f5e62ded6e50555926451356ddc9c62684b0005aa2c722747dd5ca2920824e7bc427c99d8213d4bfa77444791741c51e900a79dfe795bbf779e69e96f1e34dc2caac4f6d0d1841ea1f5f2098dbc4369e7b2ac8b00b6ee070203010001";
			return new TLSSocketFactory(PINS);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same steps as loadCertificates, but the asset is read through the given context. Every
	 * failure is printed and turns into a null result.
	 */
	public SSLSocketFactory loadCertificatesRenew(Context ctx) {
		try {
			// Load CAs from an InputStream
			// (could be from a resource or ByteArrayInputStream or ...)
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String url = "android.resource://" + getPackageName() + "/"
					+ R.raw.nowconfercom;

			InputStream caInput = ctx.getAssets().open("nowconfercom.cer");

			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
				System.out.println("ca="
						+ ((X509Certificate) ca).getSubjectDN());
			} finally {
				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			// The keystore holds only this one certificate under alias "ca", so the trust manager
			// accepts only chains that lead to it.
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(
					null,
					tmf.getTrustManagers(),
					null);

			return context.getSocketFactory();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Reads "nowconfercom.cer" and trusts only that certificate. A null result on any failure is
	 * what makes getRequestQueueHttpNew fall back to the pinned factory.
	 */
	public SSLSocketFactory loadCertificates() {
		try {
			// Load CAs from an InputStream
			// (could be from a resource or ByteArrayInputStream or ...)
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String url = "android.resource://" + getPackageName() + "/"
					+ R.raw.nowconfercom;

			InputStream caInput = getContext().getAssets().open("nowconfercom.cer");

			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
				System.out.println("ca="
						+ ((X509Certificate) ca).getSubjectDN());
			} finally {
				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(
					null,
					tmf.getTrustManagers(),
					null);

			return context.getSocketFactory();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	private HostnameVerifier getHostnameVerifier() {
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				// Each check is handed to the platform's default verifier as it stands at call
				// time.
				HostnameVerifier hv =
						HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify(hostname, session);
			}
		};
		return hostnameVerifier;
	}

	private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
		// Assumes the first trust manager is an X509TrustManager; the cast throws otherwise.
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
		return new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return originalTrustManager.getAcceptedIssuers();
			}
			public void checkClientTrusted(X509Certificate[] certs,
										   String authType) {
				try {
					if (certs != null && certs.length > 0){
						certs[0].checkValidity();
					} else {
						originalTrustManager.checkClientTrusted(certs, authType);
					}
				} catch (java.security.cert.CertificateException e) {
					Log.w("checkClientTrusted", e.toString());
				}
			}
			public void checkServerTrusted(X509Certificate[] certs,
										   String authType) throws CertificateException {
				try {
					// A rejected server chain is logged and the exception rethrown, so the
					// connection still fails.
					originalTrustManager.checkServerTrusted(certs, authType);
				} catch (java.security.cert.CertificateException e) {
					Log.w("checkServerTrusted", e.toString());
					throw e;
				}
			}
		} };
	}


	/**
	 * Unlike loadCertificates, failures here propagate to the caller. It uses a BKS keystore that
	 * holds only "nowconferdemo.crt".
	 */
	private SSLSocketFactory getSSLSocketFactory()
			throws CertificateException, KeyStoreException, IOException,
			NoSuchAlgorithmException, KeyManagementException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = getContext().getAssets()
				.open("nowconferdemo.crt");
		Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
		} finally {
			caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		KeyStore keyStore = KeyStore.getInstance("BKS");

		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Wrap the trust managers
		TrustManager[] trustManagers = tmf.getTrustManagers();
		TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(trustManagers);

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, wrappedTrustManagers, null);

		return context.getSocketFactory();
	}

	/**
	 * Called once per connection by the stack in getRequestQueueForPlivo. It trusts only
	 * "plivo.crt" and throws on any failure.
	 */
	private SSLSocketFactory getSSLSocketFactoryPlivo()
			throws CertificateException, KeyStoreException, IOException,
			NoSuchAlgorithmException, KeyManagementException {

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		android.util.Log.v(TAG,"getSSLSocketFactoryPlivo");
		InputStream caInput = getContext().getAssets().open(
				"plivo.crt");
		Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
		} finally {
			caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		KeyStore keyStore = KeyStore.getInstance("BKS");

		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Wrap the trust managers
		TrustManager[] trustManagers = tmf.getTrustManagers();
		TrustManager[] wrappedTrustManagers =  getWrappedTrustManagers(trustManagers);

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, wrappedTrustManagers, null);

		return context.getSocketFactory();
	}

	/**
	 * @tag: this will used to cancel all pending request
	 */

	public void cancelPendingRequests(Object tag) {

		// Reaches the queues held in mRequestQueue and mRequestQueueHttpNew.
		if (mRequestQueue != null) {

			// Volley matches the tag by identity, so the same object used with setTag must be
			// passed; the TAG constant works for requests tagged by default. The null checks
			// matter because the queues are built lazily.
			mRequestQueue.cancelAll(tag);
		}
		if (mRequestQueueHttpNew != null) {
			mRequestQueueHttpNew.cancelAll(tag);
		}

	}

	private final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
		@Override
		public void checkServerTrusted(
				final X509Certificate[] chain,
				final String authType) throws CertificateException {
		}

		@Override
		public void checkClientTrusted(
				final X509Certificate[] chain,
				final String authType) throws CertificateException {
		}
	} };

	public void sendOnGoingCallNotification(String instanceId,String title) {

		android.support.v4.app.NotificationCompat.Builder builder = null;
		// Below Android O, the builder takes no channel; from O on, it posts to
		// "normal_notification_1", which is created further down before notify.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(this);
		} else {
			builder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), "normal_notification_1");
		}
		builder.setSmallIcon(Config.getNotificationIcon());
		builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.notification_call_blue));
		Intent notificationIntent = new Intent("NowConfer_EndCall");

		builder.setContentTitle(title);

		builder.setStyle(new NotificationCompat.BigTextStyle().bigText("NowConfer ongoing call"));
		builder.setContentText("Ongoing Audio Call");
		builder.setOngoing(true);
		// The chronometer counts from the time of this call. It is called only on the first tick
		// after a start.
		builder.setWhen(Calendar.getInstance().getTimeInMillis());
		builder.setUsesChronometer(true);
		try {
			Intent dialogIntent = new Intent(NowConferApplication.getContext(), AudioConference.class);
			dialogIntent.putExtra("instanceId",instanceId);
			// Request code 1 with FLAG_UPDATE_CURRENT, so a later post replaces the instanceId
			// extra in the existing PendingIntent.
			PendingIntent pendingIntent =
					PendingIntent.getActivity(NowConferApplication.getContext(), 1 /* Request code */, dialogIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		} catch (Exception npe) {
			npe.printStackTrace();
		}
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "normal_notification_1";
				String CHANNEL_NAME = "NowConfer ongoing call";
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);

				// Creating a channel that already exists leaves it unchanged, so repeated calls
				// are harmless.
				nm.createNotificationChannel(notificationChannel);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}

		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
			// The new lock is acquired before the previous one is released, so there is no gap,
			// and at most one call lock stays referenced afterwards.
			mWakeLock.acquire();
			releaseWakeLock(sCallWakeLock);
			sCallWakeLock = mWakeLock;
		} catch (Exception npe) {
			npe.printStackTrace();
		}
		// Id 1 replaces any earlier ongoing notification; cancelOnGoingNotification removes it by
		// the same id.
		nm.notify(1, builder.build());
	}
}
