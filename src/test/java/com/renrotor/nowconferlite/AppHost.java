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
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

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
    /** Every intent the app has started a service with, in order. */
    public final List<Intent> startedServices = new ArrayList<>();
    /** How the user answers the app's runtime permission requests: allow (true) or deny (false). */
    public boolean allowPermissions = true;
    private final List<Object> answeredRequests = new ArrayList<>();
    /** Activities started for a result: the caller and the request code, until the result goes back. */
    private final Map<Activity, Object[]> forResult = new HashMap<>();

    /**
     * Each host is a new process of the app on the same device: Robolectric keeps the app's classes (and so their
     * static fields) from one test to the next, so those that hold an earlier test's application, session or state
     * (the app lock, the secured preferences, the database, the request headers, the services' instances, the SIP
     * manager, core and service, a session refresh under way) are cleared; the app lock is enabled again for this
     * application, as its onCreate does. The device's active network has link properties (DNS servers), as a real
     * one does (Robolectric gives none).
     */
    public AppHost() {
        com.renrotor.nowconferlite.linphone.LinphoneManager.destroy();
        com.renrotor.nowconferlite.linphone.LinphoneRegistrationAsyncTask.lc = null;
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), new LinkProperties());
        com.renrotor.nowconferlite.utils.VolleyRequest.SESSION_ID_INIT = "";
        com.renrotor.nowconferlite.utils.VolleyRequest.HEXA_ID_INIT = "";
        String[][] statics = {
                {"com.renrotor.nowconferlite.linphone.LinphoneService", "instance"},
                {"com.renrotor.nowconferlite.entities.NowConferApplication", "preferences"},
                {"com.renrotor.nowconferlite.persistance.DatabaseBackend", "instance"},
                {"com.renrotor.nowconferlite.services.XmppConnectionService", "xmppConnectionService"},
                {"com.renrotor.nowconferlite.services.XmppConnectionService", "isReloginInProcess"},
                {"com.renrotor.nowconferlite.services.NowConferService", "instance"},
                {"com.balram.locker.view.AppLocker", "instance"},
        };
        try {
            for (String[] entry : statics) {
                java.lang.reflect.Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.balram.locker.view.AppLocker.getInstance().enableAppLock(app());
        // Frames come with the clock, every 16 ms as on a device, so an animation or a list's smooth scroll that
        // runs from frame to frame ends in time instead of running all its frames at one instant, forever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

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
            // read once: the app may finish the top activity from another thread between two reads
            Activity top = current();
            if (top != null) {
                computeScrolls(top.getWindow().getDecorView());
            }
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                startedIntents.add(next);
                Activity caller = current();
                ShadowActivity.IntentForResult request = stack.isEmpty() ? null
                        : shadowOf(stack.get(0).get()).getNextStartedActivityForResult();
                if (next.getComponent() != null) {
                    Activity started = start(next);
                    if (caller != null && request != null && request.intent == next && request.requestCode >= 0) {
                        forResult.put(started, new Object[]{caller, request.requestCode});
                    }
                }
            }
            deliverResults();
            answerPermissionRequest();
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                startedServices.add(next);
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

    /**
     * Hands the result of each finished activity that was started for a result to its caller, as the device does:
     * the result intent crosses as a parcel.
     */
    private void deliverResults() {
        for (Activity done : new ArrayList<>(forResult.keySet())) {
            if (done.isFinishing()) {
                Object[] caller = forResult.remove(done);
                Intent data = shadowOf(done).getResultIntent();
                if (data != null) {
                    Parcel parcel = Parcel.obtain();
                    data.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    data = Intent.CREATOR.createFromParcel(parcel);
                    data.setExtrasClassLoader(done.getClassLoader());
                    parcel.recycle();
                }
                shadowOf((Activity) caller[0]).internalCallDispatchActivityResult(null, (Integer) caller[1],
                        shadowOf(done).getResultCode(), data);
            }
        }
    }

    /**
     * Sends a broadcast as the system does: to the receivers that the app registered and to those that its manifest
     * declares for the intent (Robolectric delivers to the first only); then lets the app run.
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
        pump(300);
    }

    /**
     * Moves on what scrolls from frame to frame (a pager's page change), as the device's display does when it draws
     * each frame (Robolectric draws nothing).
     */
    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrolls(((ViewGroup) view).getChildAt(i));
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

    /**
     * Pumps until the condition holds, or the time runs out; tells whether it holds. A condition that throws (a view
     * not shown yet) does not hold yet.
     */
    public boolean pumpUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!holds(condition) && System.currentTimeMillis() < end) {
            pump(100);
        }
        return holds(condition);
    }

    private static boolean holds(java.util.function.BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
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

    /** The app's resource id of this id name (0 when it has none). */
    public int id(String idName) {
        return app().getResources().getIdentifier(idName, "id", app().getPackageName());
    }

    public View find(String idName) {
        int id = id(idName);
        View view = id == 0 ? null : root().findViewById(id);
        Activity top = current();
        if (view == null && id != 0 && top != null) {
            view = top.getWindow().getDecorView().findViewById(id);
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

    /**
     * Taps the shown view whose text is exactly this, as a finger does: the nearest clickable view that holds it, or
     * the list row that holds it.
     */
    public void tapText(String text) {
        Predicate<View> hasText = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        View view;
        long end = System.currentTimeMillis() + 10000;
        while ((view = findShown(root(), hasText)) == null && System.currentTimeMillis() < end) {
            // not on screen (yet): scroll down the list shown, as a user does to find it, and wait for it
            View list = findShown(root(), v -> v instanceof AbsListView && v.canScrollVertically(1));
            if (list != null) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            }
            pump(200);
        }
        if (view == null) {
            throw new IllegalArgumentException("no text '" + text + "' on " + current() + "\n" + dump());
        }
        while (view.getParent() instanceof View && !view.isClickable()
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        pump(300);
    }

    /** The texts of the views with this id inside the container with that id (e.g. the rows of a list), in order. */
    public List<String> texts(String containerIdName, String idName) {
        int id = id(idName);
        ViewGroup container = (ViewGroup) find(containerIdName);
        List<String> texts = new ArrayList<>();
        for (int i = 0; container.isShown() && i < container.getChildCount(); i++) {
            View view = container.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Scrolls the shown list with this id to its last row, as a user's fling does. */
    public void scrollToEnd(String idName) {
        int id = id(idName);
        AbsListView list = (AbsListView) findShown(root(), v -> v.getId() == id);
        list.setSelection(list.getCount() - 1);
        pump(300);
    }

    /** The first view on screen (shown and not scrolled or paged away) that matches. */
    private static View findShown(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id(idName)));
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
