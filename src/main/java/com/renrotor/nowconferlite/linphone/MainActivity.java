/*
 * Phone activity for making and ending SIP calls with LinphoneManager; it also publishes itself
 * through a static reference. In onCreate it starts LinphoneService when that is not ready yet,
 * along with a thread that polls until the service is up. It also sets up LinphoneManager and the
 * shared LinphonePreferences (STUN, TURN, debug, incoming timeout), then builds its own
 * LinphoneCore with auth info, ports and a TCP proxy config. Once the service is ready,
 * onServiceReady runs on the UI thread and, one second later, relaunches an activity carrying the
 * original intent's data. onDestroy releases that core and clears the static reference.
 */
package com.renrotor.nowconferlite.linphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrotor.nowconferlite.R;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Version;

public class MainActivity extends Activity {

    final  String TAG = "LinPhoneSample";
    /**
     * Set to the newest activity in onCreate and cleared in onDestroy only by that same activity;
     * the static accessors below read it.
     */
    private static MainActivity instance;
    Button call;
    Button endCall;
    private EditText number;
    private Handler mHandler;
    private String addressToCall;
    private Uri uriToResolve;
    private ServiceWaitThread mServiceThread;

    /**
     * True from onCreate until the activity that set the reference is destroyed.
     */
    static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Throws instead of returning null, so callers that may run before onCreate should check
     * isInstanciated first.
     */
    public static final MainActivity instance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("LinphoneActivity not instantiated yet");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the core that onCreate created; the null check covers a core that was never
        // created, and nulling it stops a second destroy on the same object.
        if (lc != null) {
            lc.destroy();
            lc = null;
        }
        // The identity check matters when a newer MainActivity has already replaced the reference:
        // an older one being destroyed must not clear it.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void callNumber(View view){
        String num = number.getText().toString();
        // The typed text becomes the user part of a SIP URI on the fixed domain, and the raw text
        // is passed as the display name; the button swap below then shows only End Call.
        LinphoneManager.getInstance().newOutgoingCall("sip:"+num+"@voip.example", num);
        endCall.setVisibility(View.VISIBLE);
        call.setVisibility(View.GONE);
    }

    public void endCall(View view){
        LinphoneManager.getInstance().terminateCall();
        endCall.setVisibility(View.GONE);
        call.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        call = findViewById(R.id.call);
        number = findViewById(R.id.sipnumber);
        endCall = findViewById(R.id.endCall);
        endCall.setVisibility(View.GONE);


        // Here we are testing if the service is already started or not
        Log.v(TAG,"starting LinphoneManager");
        mHandler = new Handler();
        // The service starts only once; if it is already ready, no wait thread is made and
        // onServiceReady is not called from here.
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN)
                    .setClass(this, LinphoneService.class));
            // Create a thread that will wait for the service initialization,
            // then perform some actions
            mServiceThread = new ServiceWaitThread();
            mServiceThread.start();
        }

        // Runs whether or not the service was ready, so the manager exists before getInstance is
        // called on the next line.
        LinphoneManager.createAndStart(this);

        LinphoneManager lm = LinphoneManager.getInstance();

        // The same shared preferences object gets the context first, then the setters.
        LinphonePreferences p = LinphonePreferences.instance();
        p.setContext(this);
        p.setStunServer("numb.viagenie.ca");
        p.setTurnEnabled(true);
        p.setTurnUsername("turn-user");
        p.setTurnPassword("TURN_PASSWORD");
        p.setDebugEnabled(true);
        p.setIncTimeout(300);

        LinphoneManager.getInstance().enableJustOneAudioCodec();

        LinphoneCoreFactory f;
        f = LinphoneCoreFactory.instance();
        f.setDebugMode(true, "LinPhoneSample");
        try {
            // lc is assigned before the remaining setup, so if a later step throws, lc stays
            // non-null but only partly configured.
            lc = f.createLinphoneCore(lm,this);
            lc.setStunServer("numb.viagenie.ca");
            LinphoneNatPolicy np = lc.createNatPolicy();
            np.setStunServer("numb.viagenie.ca");
            np.enableTurn(true);
            // The credentials are added to the core before the proxy config that registers against
            // the same domain.
            LinphoneAuthInfo info = f.createAuthInfo("1008", "SIP_PASSWORD", null, "voip.example");
            lc.addAuthInfo(info);
            // The current port settings are read, UDP and TCP are both set to -1, and the changed
            // set is written back in one call.
            LinphoneCore.Transports transports = lc.getSignalingTransportPorts();
            transports.udp = -1;
            transports.tcp = -1;
            lc.setSignalingTransportPorts(transports);

            LinphoneAddress addr2 = f.createLinphoneAddress("sip:voip.example");
            // Forcing TCP on the proxy address makes the URI string below carry the transport, and
            // that string serves as both proxy and route.
            addr2.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
            String identity = "sip:1008@voip.example";
            LinphoneProxyConfig prxCfg = lc.createProxyConfig(identity, addr2.asStringUriOnly(), addr2.asStringUriOnly(), true);
            lc.addProxyConfig(prxCfg);
            lc.setDefaultProxyConfig(prxCfg);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Polls LinphoneService.isReady every 30 ms on its own thread, so onCreate does not block
     * while the service starts.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends this thread with an exception, and onServiceReady is then
                    // never posted.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // As we're in a thread, we can't do UI stuff in it, must post a runnable in UI thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            mServiceThread = null;
        }
    }

    LinphoneCore lc = null;
    public void startIncallActivity(LinphoneCall currentCall) {
        Intent intent = new Intent(this, CallIncomingActivity.class);
        startActivity(intent);
    }

    /**
     * Runs once on the UI thread after the service reports ready; Bluetooth setup is limited to
     * API 11 and above.
     */
    protected void onServiceReady() {
        Log.v(TAG,"onServiceReady");
        if (Version.sdkAboveOrEqual(Version.API11_HONEYCOMB_30)) {
            BluetoothManager.getInstance().initBluetooth();
        }
         // Extends Thread but is posted to mHandler as a plain Runnable, so run() executes on the
         // UI thread after the delay and no new thread is started.
         class ActivitiesLauncher extends Thread {
             private final Class<?> activityToLaunch;
            public ActivitiesLauncher(Class<?> activityToLaunch) {
                this.activityToLaunch = activityToLaunch;
            }

            @Override
            public void run() {
                Intent dialer = new Intent(MainActivity.this, activityToLaunch);
                // Copies the data URI of the intent that launched this activity, so a dialled or
                // opened link is handed on.
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    String type = intent.getType();
                    dialer.setData(intent.getData());

                    // A shared text/plain item has its EXTRA_TEXT forwarded as "msgShared"; other
                    // actions or types forward only the data.
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if ("text/plain".equals(type)) {
                            if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                                dialer.putExtra("msgShared", intent.getStringExtra(Intent.EXTRA_TEXT));
                            }
                        }
                    }
                }
                // A pending address is passed once as "SipUriOrNumber" and then cleared, so a
                // later launch does not repeat it.
                if (com.renrotor.nowconferlite.linphone.MainActivity.this.addressToCall != null) {
                    dialer.putExtra("SipUriOrNumber", com.renrotor.nowconferlite.linphone.MainActivity.this.addressToCall);
                    addressToCall = null;
                }
                // The new activity is started before this one finishes, so the task does not
                // become empty between the two steps.
                startActivity(dialer);
                finish();
            }
        };

                    // One-second delay before the launcher runs.
                    mHandler.postDelayed(new ActivitiesLauncher(MainActivity.class),1000);
    }
}
