package com.renrotor.nowconferlite;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
    /** Every intent the app has asked to start an activity with, in order (also those for other apps). */
    public final List<Intent> startedIntents = new ArrayList<>();
    /** How the user answers the app's runtime permission requests: allow (true) or deny (false). */
    public boolean allowPermissions = true;
    private final List<Object> answeredRequests = new ArrayList<>();
    /** Each started activity with the activity that started it, until its result is handed back. */
    private final Map<Activity, Activity> callers = new HashMap<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the manifest names MAIN/LAUNCHER, as a device's launcher does. Robolectric can't bring
     * a service up when an activity binds it, so the host hands the app's bound service (XmppConnectionService, the
     * only one the app binds) to Robolectric first, created at launch.
     */
    public Activity launch() {
        freshProcess();
        ComponentName bound = new ComponentName(app(), "com.renrotor.nowconferlite.services.XmppConnectionService");
        Service service = service(new Intent().setComponent(bound));
        shadowOf(app()).setComponentNameAndServiceForBindService(bound, service.onBind(new Intent().setComponent(bound)));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /**
     * A device starts the app in a new process, but Robolectric keeps the app's classes (and so their static
     * fields) from one test to the next: the caches that the app holds across a process's life are emptied here.
     */
    private void freshProcess() {
        String[][] caches = {
                {"com.renrotor.nowconferlite.entities.NowConferApplication", "preferences"},
                {"com.renrotor.nowconferlite.persistance.DatabaseBackend", "instance"},
                {"com.renrotor.nowconferlite.services.XmppConnectionService", "xmppConnectionService"},
                {"com.renrotor.nowconferlite.services.NowConferService", "instance"},
        };
        try {
            for (String[] cache : caches) {
                java.lang.reflect.Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            Class<?> volley = Class.forName("com.renrotor.nowconferlite.utils.VolleyRequest");
            volley.getField("SESSION_ID_INIT").set(null, "");
            volley.getField("HEXA_ID_INIT").set(null, "");
            // the app lock that the application enabled at its start, not an earlier test's
            java.lang.reflect.Field locker = com.balram.locker.view.AppLocker.class.getDeclaredField("instance");
            locker.setAccessible(true);
            locker.set(null, null);
            com.balram.locker.view.AppLocker.getInstance().enableAppLock(app());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
                startedIntents.add(next);
                if (next.getComponent() != null) {
                    Activity caller = current();
                    callers.put(start(next), caller);
                }
            }
            deliverResults();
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

    /** Hands the result of each finished activity to the activity that started it for a result. */
    private void deliverResults() {
        for (Activity child : new ArrayList<>(callers.keySet())) {
            Activity caller = callers.get(child);
            if (child.isFinishing() || child.isDestroyed()) {
                callers.remove(child);
                if (caller == null) {
                    continue;
                }
                try {
                    shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                            shadowOf(child).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started with startActivity: nothing to hand back
                }
            }
        }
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
     * and the profile's name when the server has none; returns the screen reached (the home screen, or the profile
     * screen when name is null).
     */
    public Activity signIn(standin.StandIns standIns, String countryCode, String number, String name) {
        launch();
        pump(1000);
        tap("btnLogin");
        type("countryCodeTextView", countryCode);
        type("mobilenumberTextView", number);
        tap("sendOtpBtn");
        pumpUntil(com.renrotor.nowconferlite.uinew.VerifyOTPActivity.class, 5000);
        type("pin_hidden_edittext", standIns.rest.state.otps.get(countryCode + number));
        tap("verifyOtpBtn");
        Activity top = pump(1000);
        for (int i = 0; i < 30 && top instanceof com.renrotor.nowconferlite.uinew.VerifyOTPActivity; i++) {
            top = pump(250);
        }
        if (top instanceof com.renrotor.nowconferlite.uinew.ProfileActivity) {
            if (name == null) {
                return top;
            }
            type("name_et", name);
            tap("btnDone");
        }
        return pumpUntil(com.renrotor.nowconferlite.uinew.NowConferHome.class, 8000);
    }

    /** The user leaves the app: every activity is closed (the process, its services and its data stay). */
    public void quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        stack.clear();
        pump(100);
    }

    /**
     * Presses back on the top activity as the user does; when it finishes, the activity beneath comes to the front
     * again (it is paused and stopped, then restarted and resumed).
     */
    public Activity back() {
        Activity top = current();
        top.onBackPressed();
        pump(300);
        if (top.isFinishing()) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity below = stack.get(i).get();
                if (below != top && !below.isFinishing() && !below.isDestroyed()) {
                    stack.get(i).pause().stop().restart().start().resume();
                    break;
                }
            }
        }
        return pump(300);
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

    /** The latest dialog that shows over the top activity, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current() ? dialog : null;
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

    /** Picks the item of the popup menu that shows, as the user's tap on it does. */
    public void menu(String idName) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        pump(300);
    }

    /** The text of the latest toast, whether plain or with the app's own view (the first text in it). */
    public String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = firstText(toast.getView());
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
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
