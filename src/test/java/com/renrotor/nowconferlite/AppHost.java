package com.renrotor.nowconferlite;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the device for the app under Robolectric: starts the launcher activity from the manifest through
 * the real application, starts each activity that the app asks for, lets the main looper and the real network threads
 * run, and reads and drives what the screen shows.
 */
public class AppHost {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** How the user answers the app's runtime permission requests: allow (true) or deny (false). */
    public boolean allowPermissions = true;
    private final List<Object> answeredRequests = new ArrayList<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the manifest names MAIN/LAUNCHER, as a device's launcher does. Robolectric can't bring
     * a service up when an activity binds it, so the host hands the app's bound service (XmppConnectionService, the
     * only one the app binds) to Robolectric first, created at launch.
     */
    public Activity launch() {
        ComponentName bound = new ComponentName(app(), "com.renrotor.nowconferlite.services.XmppConnectionService");
        Service service = service(new Intent().setComponent(bound));
        shadowOf(app()).setComponentNameAndServiceForBindService(bound, service.onBind(new Intent().setComponent(bound)));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** The running service that the intent names, created on first use as the device does. */
    @SuppressWarnings("unchecked")
    public Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top that has not finished. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Runs the app for about ms milliseconds of real time (network replies arrive on other threads), advancing the
     * main looper's clock with it, and starts every activity the app asks for.
     */
    public Activity pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                }
            }
            answerPermissionRequest();
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                if (next.getComponent() != null) {
                    service(next);
                    services.get(next.getComponent().getClassName()).withIntent(next).startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Answers the top activity's pending runtime permission request as the user would. */
    private void answerPermissionRequest() {
        Activity top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        for (Object answered : answeredRequests) {
            if (answered == request) {
                return;
            }
        }
        if (request == null) {
            return;
        }
        answeredRequests.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allowPermissions) {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(app()).denyPermissions(request.requestedPermissions[i]);
            }
            results[i] = allowPermissions ? 0 : -1;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Signs in from a fresh install as a user does: intro, phone number, the OTP that the stand-in server issued,
     * and the profile's name when the server has none; returns the screen reached (the home screen).
     */
    public Activity signIn(standin.StandIns standIns, String countryCode, String number, String name) {
        launch();
        pump(1000);
        tap("btnLogin");
        type("countryCodeTextView", countryCode);
        type("mobilenumberTextView", number);
        tap("sendOtpBtn");
        pump(1500);
        type("pin_hidden_edittext", standIns.rest.state.otps.get(countryCode + number));
        tap("verifyOtpBtn");
        Activity top = pump(2500);
        if (top instanceof com.renrotor.nowconferlite.uinew.ProfileActivity) {
            type("name_et", name);
            tap("btnDone");
        }
        return pumpUntil(com.renrotor.nowconferlite.uinew.NowConferHome.class, 8000);
    }

    /** Pumps until the named activity is on top, or the time runs out. */
    public Activity pumpUntil(Class<? extends Activity> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Activity top = pump(100);
            if (top != null && cls.isInstance(top)) {
                return top;
            }
        }
        return current();
    }

    /**
     * Sends a broadcast as the device does: to the receivers that the running app registered, and to each receiver
     * that the manifest declares for the intent (Robolectric delivers only to the former).
     */
    public void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Delivers a push data message (keys and values in turn) as the push service does: to the service that the
     * manifest declares for com.google.firebase.MESSAGING_EVENT; then runs the app a little.
     */
    public void push(String... keysAndValues) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentServices(event, 0).get(0);
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseMessagingService service =
                (FirebaseMessagingService) service(new Intent().setClassName(app(), info.serviceInfo.name));
        service.onMessageReceived(new RemoteMessage(data));
        pump(500);
    }

    /** The latest dialog that shows over the top activity, or null (one that another activity shows is passed over). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (!dialog.isShowing() || dialog.getWindow() == null) {
                continue;
            }
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == current()) {
                return dialog;
            }
        }
        return null;
    }

    /** The root view that takes input now: the dialog over the top activity, else the activity's window. */
    public View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null && id != 0 && current() != null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view #" + idName + " on " + current());
        }
        return view;
    }

    public void tap(String idName) {
        find(idName).performClick();
        pump(300);
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    /** The text of the latest toast, also of one that shows its own view (the app's SafeToast). */
    public String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && ShadowToast.getTextOfLatestToast() == null && toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.msgView);
            return text == null ? null : text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows: each view with an id or a text, indented by depth. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            dump(top.getWindow().getDecorView(), 0, out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("== dialog\n");
            dump(dialog.getWindow().getDecorView(), 0, out);
        }
        if (latestToast() != null) {
            out.append("== toast: ").append(latestToast()).append('\n');
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName()).append(id);
            if (!text.isEmpty()) {
                out.append(": ").append(text.replace('\n', ' '));
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
