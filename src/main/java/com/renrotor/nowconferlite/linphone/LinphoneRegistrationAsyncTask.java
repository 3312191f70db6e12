/*
 * Runs SIP registration setup for the app's Linphone core. doInBackground makes sure a device
 * token exists, then, guarded by the static isRunning flag that onPostExecute clears, posts
 * startLinphone to the main looper. startLinphone keeps the static core lc when it is reachable,
 * its default proxy is registered and the stored IP still matches the local IP, and then only
 * refreshes registration. Otherwise it drops the old registration, makes sure LinphoneService and
 * LinphoneManager run, applies preferences and DNS servers, and registers a new TCP proxy config
 * built from credentials in secured preferences, then updates any held ringing call.
 */
package com.renrotor.nowconferlite.linphone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.MyFirebaseInstanceIDService;
import com.renrotor.nowconferlite.services.NowConferService;

import java.net.InetAddress;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;

public class LinphoneRegistrationAsyncTask extends AsyncTask<JSONObject, JSONObject, JSONObject> {

    /**
     * Set just before startLinphone is posted and reset in onPostExecute, which runs once
     * doInBackground returns, so it only stops overlapping doInBackground runs of any instance
     * from posting a second startLinphone.
     */
    public static boolean isRunning = false;
    /**
     * Read only by ServiceWaitThread; doInBackground declares its own local Handler with the same
     * name, so it does not set this field.
     */
    private static Handler mHandler = null;
    private ServiceWaitThread mServiceThread;
    Context c = null;

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        isRunning = false;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {

        try {
            // A missing or blank stored token triggers generation; the token is later sent as the
            // X-NC-Token header when registering.
            String device_token = NowConferApplication.getSecuredSharedPreferences().getString("device_token", "");
            if (device_token == null || device_token.trim().equals("")) {
                try {
                    if (MyFirebaseInstanceIDService.getInstance() != null)
                        MyFirebaseInstanceIDService.getInstance().generateDeviceToken();
                    else {
                        // c is assigned only inside startLinphone on API 23 and later, so it is
                        // null on a first run. The service makes and stores the token when it starts.
                        if (c != null) {
                            c.startService(new Intent(c, MyFirebaseInstanceIDService.class));
                            if (MyFirebaseInstanceIDService.getInstance() != null)
                                MyFirebaseInstanceIDService.getInstance().generateDeviceToken();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Thread.sleep(100);
            if (!isRunning) {
                isRunning = true;


                // Posting to the main looper makes startLinphone run on the main thread after a 10
                // ms delay, not on the AsyncTask worker thread.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLinphone();
                    }
                }, 10);

                mHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The empty object carries no data; onPostExecute only uses the call to clear isRunning.
        return new JSONObject();
    }

    /**
     * Static core shared by every task instance; startLinphone reads it first to decide whether
     * setup can be skipped, and replaces it during setup.
     */
    public static LinphoneCore lc = null;

    /**
     * Spins without sleeping until LinphoneService reports ready, then, when mHandler is set,
     * posts an empty runnable and clears mServiceThread.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneService.isReady()) {
            }
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
                mServiceThread = null;
            }
        }
    }

    public void startLinphone() {

        // Stays empty if NowConferService has no instance or the lookup throws; an empty address
        // is not saved to the preferences further down.
        String local_ip_Address = "";

        try {
            if (NowConferService.getInstance() != null) {
                local_ip_Address = NowConferService.getInstance().getLocalIpAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True means full re-registration; only the fast path below sets it to false.
        boolean Setup = true;
        try {
            LinphoneManager manager = LinphoneManager.getInstance();
            LinphonePreferences prefs = LinphonePreferences.instance();

            // The fast path needs an existing core that reports the network reachable, so a null
            // lc on the first run always leads to full setup.
            if (lc != null && lc.isNetworkReachable()) {

                LinphoneProxyConfig lpc = lc.getDefaultProxyConfig();
                String prev_user_name_account = prefs.getIpAddress();
                boolean isRegistered_new = false;

                if (prev_user_name_account != null) {
                    if (lpc != null) {
                        isRegistered_new = lpc.isRegistered();
                        if (isRegistered_new) {
                            if (prev_user_name_account.trim().equalsIgnoreCase(local_ip_Address.trim())) {
                                lc.refreshRegisters();
                                Setup = false;

                                Log.v("ConfInfi Linphone Setup", "Audio Manager Mode " + String.valueOf(manager.getAudioManagerMode()));
                                Log.v("ConfInfi Linphone Setup", "Audio Focused " + String.valueOf(manager.isAudioFocused()));
                                Log.v("ConfInfi Linphone Setup", "Max Calls : " + String.valueOf(lc.getMaxCalls()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("", "", e);
            e.printStackTrace();
        }

        try {
            AudioManager audio = (AudioManager) NowConferApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audio != null)
                Log.v("ConfInfi", "Audio Mode : " + String.valueOf(audio.getMode()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Setup) {
            try {

                LinphoneManager manager = LinphoneManager.getInstance();
                LinphoneProxyConfig lpc = manager != null ? manager.getLinphoneProxyConfig() : null;
                if (lpc != null) {
                    // Setting the old proxy config to expire after 0 seconds asks the server to
                    // drop that registration before configs and credentials are cleared.
                    lpc.edit();
                    lpc.setExpires(0);
                    lpc.done();
                }

                if (lc != null) {
                    lc.clearProxyConfigs();
                    lc.clearAuthInfos();
                    lc.refreshRegisters();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.v("Linphone Logs", "SetupLinphone");

            boolean islinphoneInit = LinphoneService.isReady();

            if (islinphoneInit) {
                Log.v("ConfInfo", "Linphone Service is Ready");
            } else {
                try {
                    new LinphoneService();
                    NowConferApplication.getContext().startService(new Intent(Intent.ACTION_MAIN).setClass(NowConferApplication.getContext(), LinphoneService.class));
                    Log.v("ConfInfo", "Linphone Service started");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                try {
                    // createAndStart runs only when getInstance returns non-null; if that path
                    // throws a RuntimeException it is tried once more without the check, and a
                    // failure there is only printed.
                    if (LinphoneManager.getInstance() != null)
                        LinphoneManager.createAndStart(NowConferApplication.getContext());
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    try {
                        LinphoneManager.createAndStart(NowConferApplication.getContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinphoneManager linphoneManager = LinphoneManager.getInstance();
            LinphonePreferences linphoneSettings = LinphonePreferences.instance();
            // Preferences are written on every full setup: video off, debug logging on, auto start
            // and background mode on, ICE off.
            linphoneSettings.enableVideo(false);
            linphoneSettings.setContext(NowConferApplication.getContext());
            linphoneSettings.setDebugEnabled(true);

            linphoneSettings.setIncTimeout(300);  // (5 mins)
            linphoneSettings.disableFriendsStorage();

            linphoneSettings.enabledFriendlistSubscription(false);
            linphoneSettings.setAutoStart(true);
            linphoneSettings.setBackgroundModeEnabled(true);
            linphoneSettings.setIceEnabled(false);

            // Saving the current address lets the next run's fast-path comparison spot a network
            // change.
            if (local_ip_Address != null && !local_ip_Address.trim().equalsIgnoreCase(""))
                linphoneSettings.setIpAddress(local_ip_Address);

            LinphoneManager.getInstance().enableJustOneAudioCodec();

            LinphoneCoreFactory.instance().setDebugMode(true, "LinPhoneSample");

            boolean registraionStart = false;

            try {
                lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

                // Falls back to creating a core directly, with linphoneManager as its listener,
                // when the manager holds none.
                if (lc == null)
                    lc = LinphoneCoreFactory.instance().createLinphoneCore(linphoneManager, NowConferApplication.getContext());
                if (lc != null) {
                    lc.enableKeepAlive(true);
                    //Disable Video
                    lc.enableVideo(false, false);
                    lc.enableVideoMulticast(false);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        c = NowConferApplication.getContext();
                        ConnectivityManager cm = (ConnectivityManager)
                                c.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network activeNetwork = cm.getActiveNetwork();
                        LinkProperties lp = cm.getLinkProperties(activeNetwork);
                        List<InetAddress> dnsServers = lp != null ? lp.getDnsServers() : null;
                        if(dnsServers!=null && dnsServers.size()>0){
                            String str="8.8.8.8;8.8.4.4";
                            for(InetAddress dnsServer:dnsServers){
                                String iP= dnsServer.getHostAddress();
                                if(iP!=null && !iP.trim().equalsIgnoreCase("")) {
                                    str=str+";"+iP;
                                }
                            }

                            String[] dnsArr=str.split(";");
                            lc.setDnsServers(dnsArr);
                        }
                    } else {
                        // getActiveNetwork is not available below API 23, so a null list is passed
                        // there.
                        String[] dnss=null;
                        lc.setDnsServers(dnss);
                    }
                }
                try {
                    if (lc != null) {
                        lc.clearAuthInfos();
                        lc.clearProxyConfigs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // A proxy that still reports registered is reused by handing it to
                // linphoneManager; a missing or unregistered one sets registraionStart so a new
                // one is built.
                LinphoneProxyConfig lpc = lc.getDefaultProxyConfig();
                boolean isRegistered = false;
                if (lpc != null) {
                    Log.v("Linphone Logs", "lpc is not null");
                    isRegistered = lpc.isRegistered();
                    if (isRegistered) {
                        Log.v("Linphone Logs", "Already Registered");
                        linphoneManager.setProxyConfig(lpc);
                    } else {
                        registraionStart = true;
                        Log.v("Linphone Logs", "lpc is not registered");
                    }

                } else {
                    Log.v("Linphone Logs", "lps is null");
                    registraionStart = true;
                }
                lc.clearAuthInfos();
                if (registraionStart) {
                    Log.v("Linphone Logs", "lpc new connection");

                    try {

                        // Clears the core's NAT policy; a failure here does not stop registration.
                        LinphoneNatPolicy nat_policy = lc.getNatPolicy();
                        if (nat_policy != null) {
                            nat_policy.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String freeswitch_username = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_username", "");
                    String freeswitch_password = NowConferApplication.getSecuredSharedPreferences().getString("freeswitch_password", "");

                    // Registration goes ahead only when a non-empty username is stored; otherwise
                    // setup ends with no proxy config and no credentials on the core.
                    if (freeswitch_username != null) {


                        if (freeswitch_username.length() > 0) {

                            if (lc != null) {
                                lc.setUserAgent("MODEL", "Android - " + android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL + " ; Version - " + android.os.Build.VERSION.SDK_INT);
                                // RTP audio is limited to ports 15000 to 40000.
                                lc.setAudioPortRange(15000, 40000);
                            }

                            android.util.Log.v("ConfInfi", "Max Calls : " + String.valueOf(lc.getMaxCalls()));
                            String domain = NowConferApplication.getSecuredSharedPreferences().getString("domain", "");

                            // The credentials have no realm (null) and use the stored domain;
                            // adding them right after clearAuthInfos leaves them as the only
                            // entry.
                            LinphoneAuthInfo lAuthInfo = LinphoneCoreFactory.instance().createAuthInfo(freeswitch_username, freeswitch_password, null, domain);

                            lc.clearAuthInfos();
                            lc.addAuthInfo(lAuthInfo);
                            lc.setMaxCalls(1);

                            LinphoneCore.Transports t = lc.getSignalingTransportPorts();
                            t.udp = -1;
                            t.tcp = -1;
                            lc.setSignalingTransportPorts(t);


                            String identity = "sip:" + freeswitch_username + "@" + domain;
                            String proxy = ("sip:" + domain);
                            LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);

                            proxyAddr.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);

                            LinphoneProxyConfig lProxyConfig = lc.createProxyConfig(identity, proxyAddr.asStringUriOnly(), proxyAddr.asStringUriOnly(), true);

                            if (lProxyConfig != null) {
                                try {

                                    // The MAC address, or a device id if reading it throws, is
                                    // used only as the session id when none is stored.
                                    String macAddress = "";
                                    try {
                                        macAddress = NowConferApplication.getMacAddr();
                                    } catch (Exception ex) {
                                        macAddress = NowConferApplication.getDeviceId_2();
                                    }

                                    String device_token = "";
                                    String session_id = "";
                                    try {
                                        device_token = NowConferApplication.getSecuredSharedPreferences().getString("device_token", "");

                                        // Falls back to the token held in
                                        // MyFirebaseInstanceIDService's static field when the
                                        // stored one is blank; both headers are set even if the
                                        // token stays empty.
                                        if (device_token == null || device_token.trim().equalsIgnoreCase("")) {
                                            if (MyFirebaseInstanceIDService.device_token != null && !MyFirebaseInstanceIDService.device_token.trim().equalsIgnoreCase(""))
                                                device_token = MyFirebaseInstanceIDService.device_token;
                                        }

                                        session_id = NowConferApplication.getSecuredSharedPreferences().getString("session_id", macAddress);
                                        lProxyConfig.setCustomHeader("X-NC-Token", device_token);
                                        lProxyConfig.setCustomHeader("X-NC-Session", session_id);
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The config goes to linphoneManager only when it was created; the
                                // core's configs are replaced below either way.
                                linphoneManager.setProxyConfig(lProxyConfig);
                            }


                            // Leaves the new config as the core's only proxy and its default.
                            lc.clearProxyConfigs();
                            lc.addProxyConfig(lProxyConfig);
                            lc.setDefaultProxyConfig(lProxyConfig);


                            try {
                                // When LinphoneManager still holds a ringing call, new call params
                                // are made for it and applied with updateCall after the proxy
                                // change.
                                if(LinphoneManager.ringingCallPublic_duplicate!=null) {

                                    LinphoneCallParams params = lc.createCallParams(LinphoneManager.ringingCallPublic_duplicate);
                                    if (params != null) {
                                        if (lc != null) {

                                            lc.setDefaultProxyConfig(lProxyConfig);
                                            lc.getUpnpExternalIpaddress();
                                            lc.getCurrentCall();
                                            lc.updateCall(LinphoneManager.ringingCallPublic_duplicate, params);
                                            params.getCustomSdpAttribute("c");
                                        }


                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.v("ConfInfi addProxyConfig", " lAuthInfo ");

                            // The remaining lines only log settings and state for diagnosis.
                            String pushNotificationRegistrationID = linphoneSettings.getPushNotificationRegistrationID();

                            Log.v("ConfInfi Linphone Setup", " Proxy Exp : " + String.valueOf(lProxyConfig.getExpires()));
                            Log.v("ConfInfi Linphone Setup", " Completed");
                            Log.v("ConfInfi Linphone Setup", "AVPF " + String.valueOf(lProxyConfig.avpfEnabled()));
                            Log.v("ConfInfi Linphone Setup", "enableAdaptiveRateControl " + String.valueOf(lc.isAdaptiveRateControlEnabled()));
                            Log.v("ConfInfi Linphone Setup", "enableIpv6 " + String.valueOf(lc.isIpv6Enabled()));
                            Log.v("ConfInfi Linphone Setup", "AccountOutboundProxyRoute " + lProxyConfig.getRoute());
                            Log.v("ConfInfi Linphone Setup", "Domain " + lProxyConfig.getDomain());

                            Log.v("ConfInfi Linphone Setup", "PushNotificationRegistrationID " + pushNotificationRegistrationID);
                            Log.v("ConfInfi Linphone Setup", "isNetworkReachable " + lc.isNetworkReachable());
                            Log.v("ConfInfi Linphone Setup", "Audio Manager Mode " + String.valueOf(linphoneManager.getAudioManagerMode()));
                            Log.v("ConfInfi Linphone Setup", "Audio Focused " + String.valueOf(linphoneManager.isAudioFocused()));

                            Log.v("ConfInfi Linphone Setup", "Max Calls : " + String.valueOf(lc.getMaxCalls()));
                        }
                    }
                }

            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
