package com.renrotor.nowconferlite.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * Owns the app's Socket.IO connection to the conference server. The socket is kept statically so
 * that screens, receivers and other services can reach it with getSocketInstance(), even before
 * this service has been created. The service turns the socket's own events into local broadcasts:
 * "socket_connected", "socket_disconnected", "audio_call_emit" (extras "key" and "Data") and
 * "scan_result_br" (extra "scan_result"), and stores the web portal's "server_socket_id".
 * It also keeps the Plivo endpoint session (username and login state) and listens for the
 * "...NowConferService.hangUp" broadcast that the conference screen sends when it closes.
 */
public class NowConferService extends Service {

    public static final String ACTION_HANG_UP = "com.renrotor.nowconferlite.services.NowConferService.hangUp";

    /**
     * The socket server. The "nowconfer.server" system property (for example
     * "http://127.0.0.1:8090") replaces it when set, as NowConferApplication.SERVER_SETTING does for REST.
     */
    private static final String SOCKET_SERVER = "https://socket.server.example:5000";

    private static final String TAG = "NowConferService";

    private static NowConferService instance = null;
    private static Socket mSocket = null;
    private static String socketAddress = null;

    /**
     * Plivo endpoint session: the username it is logged in with, blank while logged out.
     */
    private static String plivoUsername = "";
    private static boolean plivoLoggedIn = false;

    BroadcastReceiver hangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hangUp();
        }
    };

    public static NowConferService getInstance() {
        return instance;
    }

    /**
     * Returns the shared socket, creating it on first use and connecting it when it is not
     * connected. Connecting is asynchronous: "socket_connected" is broadcast once it is up.
     * The service's own listeners are put back when missing, because a screen may have removed
     * one of them with off(event).
     */
    public static synchronized Socket getSocketInstance() {
        try {
            // A new socket is made when the setting names another server than the current one.
            if (mSocket == null || !getServerAddress().equals(socketAddress)) {
                if (mSocket != null) {
                    mSocket.close();
                }
                socketAddress = getServerAddress();
                mSocket = IO.socket(socketAddress);
            }
            listen(Socket.EVENT_CONNECT, onConnect);
            listen(Socket.EVENT_DISCONNECT, onDisconnect);
            listen(Socket.EVENT_RECONNECT, onReconnect);
            listen("callDetails", onCallDetails);
            listen("fetchBalance", onFetchBalance);
            listen("reEmit", onReEmit);
            listen("qrCodeScan", onQrCodeScan);
            listen("userInfo", onUserInfo);
            if (!mSocket.connected()) {
                mSocket.connect();
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "socket", e);
        }
        return mSocket;
    }

    static String getServerAddress() {
        return NowConferApplication.SERVER_SETTING.rewriteUrl(SOCKET_SERVER);
    }

    private static void listen(String event, Emitter.Listener listener) {
        if (!mSocket.listeners(event).contains(listener)) {
            mSocket.on(event, listener);
        }
    }

    /**
     * Tells the socket server who is on this socket. Sent on every connect; other callers send it
     * again after their own requests. Nothing is sent while the socket is not connected.
     */
    public static void emitMyInfo() {
        try {
            if (mSocket == null || !mSocket.connected()) {
                return;
            }
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            String sessionId = prefs.getString("session_id", "");
            if (sessionId == null || sessionId.trim().equals("")) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("session_id", sessionId);
            data.put("user_id", prefs.getString("employee_id", ""));
            data.put("mobile_number", prefs.getString("country_code", "") + prefs.getString("mobile_number", ""));
            data.put("device_id", NowConferApplication.getDeviceId_2());
            data.put("user_agent", "0");
            data.put("user_agent_os", "android");
            mSocket.emit("myInfo", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v(TAG, "Socket connected");
            emitMyInfo();
            sendLocalBroadcast(new Intent("socket_connected"));
        }
    };

    private static Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v(TAG, "Socket disconnected");
            sendLocalBroadcast(new Intent("socket_disconnected"));
        }
    };

    private static Emitter.Listener onReconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendAudioCallEmit("action_reconnect", null);
        }
    };

    private static Emitter.Listener onCallDetails = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendAudioCallEmit("callDetails", firstArgument(args));
        }
    };

    private static Emitter.Listener onFetchBalance = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendAudioCallEmit("fetchBalance", firstArgument(args));
        }
    };

    private static Emitter.Listener onReEmit = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendAudioCallEmit("reEmit", null);
        }
    };

    /**
     * The server's answer to a scanned web-login code: "status" ("200" on success) and, on
     * success, "socketId", the web portal's socket, which later notices are addressed to.
     */
    private static Emitter.Listener onQrCodeScan = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = toJSONObject(firstArgument(args));
            String status = data.optString("status", "");
            if (status.equals("200")) {
                storeServerSocketId(data);
            }
            Intent intent = new Intent("scan_result_br");
            intent.putExtra("scan_result", status);
            sendLocalBroadcast(intent);
        }
    };

    /**
     * The web portal that this user is logged into, with its "socketId".
     */
    private static Emitter.Listener onUserInfo = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            storeServerSocketId(toJSONObject(firstArgument(args)));
        }
    };

    private static void storeServerSocketId(JSONObject data) {
        String socketId = data.optString("socketId", "");
        if (!socketId.trim().equals("")) {
            SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
            prefs.putString("server_socket_id", socketId);
            prefs.commit();
        }
    }

    private static Object firstArgument(Object[] args) {
        if (args != null && args.length > 0) {
            return args[0];
        }
        return null;
    }

    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            if (value != null) {
                return new JSONObject(String.valueOf(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * "audio_call_emit" carries the event in "key" and its payload, as JSON text, in "Data".
     */
    private static void sendAudioCallEmit(String key, Object data) {
        Intent intent = new Intent("audio_call_emit");
        intent.putExtra("key", key);
        if (data != null) {
            intent.putExtra("Data", String.valueOf(data));
        }
        sendLocalBroadcast(intent);
    }

    private static void sendLocalBroadcast(Intent intent) {
        try {
            Context context = instance != null ? instance : NowConferApplication.getContext();
            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the Plivo endpoint out and in again with the given credentials. Blank credentials
     * leave it logged out.
     */
    public static void reloginPlivo(String user, String password) {
        NowConferService service = instance;
        if (service != null) {
            service.logoutPlivo();
        } else {
            plivoUsername = "";
            plivoLoggedIn = false;
        }
        if (user != null && !user.trim().equals("") && password != null && !password.equals("")) {
            plivoUsername = user;
            plivoLoggedIn = true;
            Log.v("Plivo", "Logged in as " + user);
        }
    }

    public void logoutPlivo() {
        if (plivoLoggedIn) {
            Log.v("Plivo", "Logged out " + plivoUsername);
        }
        plivoUsername = "";
        plivoLoggedIn = false;
    }

    /**
     * Sent by the conference screen when it closes. The conference's own SIP call (Linphone)
     * goes on in the background; the Plivo endpoint has no call of its own here, so only its
     * state is logged.
     */
    private void hangUp() {
        Log.v("Plivo", "Hang up, endpoint logged in: " + plivoLoggedIn);
    }

    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter(ACTION_HANG_UP);
        Config.registerReceiverNotExported(this, hangUpReceiver, filter);
        getSocketInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSocketInstance();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(hangUpReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
