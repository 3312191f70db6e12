/*
 * Gates permission-dependent actions of an XmppActivity. Each check method asks PermissionUtils
 * whether a fixed set of Android permissions is already granted and, if so, calls the matching
 * show method on the activity. Otherwise it either hands the activity a PermissionRequest so it
 * can show a rationale first, or asks the system through ActivityCompat.requestPermissions with a
 * request code. The activity must pass the system's answer back through
 * onRequestPermissionsResult, which uses the code to pick the granted, never-ask-again or denied
 * callback. The shared request codes and permission arrays tie the two halves together, and the
 * nested request classes reissue the same request when proceed is called.
 */
package com.renrotor.nowconferlite.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.uinew.VerifyOTPActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public final class MainActivityPermissionDispatcher {
    /**
     * Request codes are matched in onRequestPermissionsResult, so each must stay distinct, and a
     * code sent with one permission array should be checked against that same array when the
     * answer comes back.
     */
    private static final int REQUEST_BATTERY_OPTIMIZATION = 0;

    private static final int REQUEST_SHOWCONTACTS = 1;

    private static final int REQUEST_SHOW_STORAGE = 2;

    private static final int REQUEST_SHOW_PHONE_STATUS = 3;

    private static final int REQUEST_SHOW_STORAGE_ADAPTER = 5;

    /**
     * Public so code outside this class can recognise the answer; no case in
     * onRequestPermissionsResult matches 4, so here it reaches only the default branch.
     */
    public static final int REQUEST_SHOW_MICRO_PHONE_STATUS = 4;

    private static final int REQUEST_MULTI_PERMISSION = 6;

    /**
     * Public like the microphone code; code 7 has no case in onRequestPermissionsResult, so its
     * answer must be handled by the caller.
     */
    public static final int REQUEST_MULTI_PERMISSION_PROFILE = 7;

    private static final String[] PERMISSION_SHOW_PHONESTATUS = new String[]{Manifest.permission.READ_PHONE_STATE};

    private static final String[] PERMISSION_SHOW_READSTORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String[] PERMISSION_SHOW_MICROPHONESTATUS = new String[]{Manifest.permission.RECORD_AUDIO};

    private static final String[] PERMISSION_SHOW_CONTACTS = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private static final String[] PERMISSION_SHOW_BATTERY_OPTIMIZATION = new String[]{Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};

    /**
     * Requested as one group: hasSelfPermissions needs all four granted before showMULTI runs, so
     * a single missing permission re-requests the whole set.
     */
    private static final String[] PERMISSION_SHOW_MULTIRTEQUEST = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};
    private static final String[] PERMISSION_SHOW_MULTIRTEQUEST_PROFILE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Private constructor: the class holds only static methods and nested request types.
     */
    private MainActivityPermissionDispatcher() {
    }

    public static void showMultiPermissionsWithCheck(XmppActivity target) {
        // Any exception from the checks or the activity callbacks is printed and swallowed, so the
        // caller sees no failure and no further step runs.
        try {
            if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_MULTIRTEQUEST)) {
                target.showMULTI();
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_MULTIRTEQUEST)) {
                // The activity decides when to call proceed on this request, which sends the same
                // four permissions with REQUEST_MULTI_PERMISSION; if it never does, no system
                // dialog appears.
                target.showRationaleForMULTI(new ShowMultiPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOW_MULTIRTEQUEST, REQUEST_MULTI_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the rationale step and the try/catch; a missing camera or storage grant goes straight
     * to the system dialog with code 7.
     */
    public static void showMultiPermissionsWithCheckProfile(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_MULTIRTEQUEST_PROFILE)) {
            target.showMULTI();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_MULTIRTEQUEST_PROFILE, REQUEST_MULTI_PERMISSION_PROFILE);
        }
    }

    /**
     * The grant check, showMULTI and the system request all use targetFinal, so that activity
     * receives the answer; only the rationale step uses target, and its proceed then issues the
     * request from target instead.
     */
    public static void showMultiPermissionsWithCheckRenew(VerifyOTPActivity targetFinal, XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(targetFinal, PERMISSION_SHOW_MULTIRTEQUEST)) {
            targetFinal.showMULTI();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_MULTIRTEQUEST)) {
            target.showRationaleForMULTI(new ShowMultiPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(targetFinal, PERMISSION_SHOW_MULTIRTEQUEST, REQUEST_MULTI_PERMISSION);
        }
    }

    static void showBatteryOptimizationWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_BATTERY_OPTIMIZATION)) {
            // Each branch logs under the tag MainPermission, so the log shows which path was
            // taken.
            Log.v("MainPermission", "if has self permission");
            target.showBatteryOptimization();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_BATTERY_OPTIMIZATION)) {
            Log.v("MainPermission", "if shouldShowRequestPermissionRationale");
            target.showRationaleForBatteryOptimization(new ShowBatteryPermissionRequest(target));
        } else {
            Log.v("MainPermission", "else shouldShowRequestPermissionRationale");
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_BATTERY_OPTIMIZATION, REQUEST_BATTERY_OPTIMIZATION);
        }
    }

    static void showPhoneStatusWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_PHONESTATUS)) {
            target.showPhoneStatus();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_PHONESTATUS)) {
            target.showRationaleForPhoneStatus(new ShowPhoneStatusPermissionRequest(target));
        } else {
            // The answer returns with REQUEST_SHOW_PHONE_STATUS, whose case calls showPhoneStatus
            // once every entry is granted.
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_PHONESTATUS, REQUEST_SHOW_PHONE_STATUS);
        }
    }

    public static void showStorageStatusWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_READSTORAGE)) {
            target.showStorage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_READSTORAGE)) {
            target.showRationaleForStorage(new ShowStorageStatusPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_READSTORAGE, REQUEST_SHOW_STORAGE);
        }
    }

    /**
     * Same storage permission as showStorageStatusWithCheck, but it uses its own request code so
     * that a later grant runs showStorageAdapter rather than showStorage.
     */
    public static void showStorageAdapterStatusWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_READSTORAGE)) {
            target.showStorageAdapter();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_READSTORAGE)) {
            target.showRationaleForStorage(new ShowStorageAdapterStatusPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_READSTORAGE, REQUEST_SHOW_STORAGE_ADAPTER);
        }
    }

    /**
     * There is no rationale step here; an ungranted microphone goes straight to the system dialog.
     */
    public static void showMicroPhoneStatusWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_MICROPHONESTATUS)) {
            target.showMicroPhone();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_MICROPHONESTATUS, REQUEST_SHOW_MICRO_PHONE_STATUS);
        }
    }

    public static void showContactsWithCheck(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_CONTACTS)) {
            target.showContacts();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_CONTACTS)) {
            target.showRationaleForContacts(new ShowContactsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_CONTACTS, REQUEST_SHOWCONTACTS);
        }
    }

    /**
     * Differs from showContactsWithCheck only when already granted, where it calls
     * onBackendConnected; the request path still uses REQUEST_SHOWCONTACTS, so a grant given later
     * runs showContacts.
     */
    public static void showContactsWithCheckRenew(XmppActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_CONTACTS)) {
            target.onBackendConnected();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_CONTACTS)) {
            target.showRationaleForContacts(new ShowContactsPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOW_CONTACTS, REQUEST_SHOWCONTACTS);
        }
    }

    /**
     * Each case follows the same order. First, for an older target SDK, a permission that is still
     * not held counts as denied. Next, verifyPermissions must find every entry granted. Otherwise
     * no rationale means never-ask-again, and anything else is a plain denial. Example: contacts
     * answered {GRANTED, DENIED} fails verifyPermissions, then the rationale check decides between
     * showNeverAskForContacts and onContactsDenied.
     */
    public static void onRequestPermissionsResult(XmppActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BATTERY_OPTIMIZATION:
                // The threshold here is 20, not 23 as in the other cases, so an app targeting 20
                // to 22 skips this early denial and goes on to the grant-result checks.
                if (PermissionUtils.getTargetSdkVersion(target) < 20 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_BATTERY_OPTIMIZATION)) {
                    target.onBatteryDenied();
                    // Return and break end the method the same way, because nothing follows the
                    // switch.
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showBatteryOptimization();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_BATTERY_OPTIMIZATION)) {
                    target.showNeverAskForBattery();
                } else {
                    target.onBatteryDenied();
                }
                break;
            case REQUEST_SHOWCONTACTS:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_CONTACTS)) {
                    target.onContactsDenied();
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showContacts();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_CONTACTS)) {
                    target.showNeverAskForContacts();
                } else {
                    target.onContactsDenied();
                }
                break;
            case REQUEST_SHOW_STORAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_READSTORAGE)) {
                    target.onStorageDenied();
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_READSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.onStorageDenied();
                }
                break;
            // Shares the storage permission and both denial callbacks with REQUEST_SHOW_STORAGE;
            // only the granted branch differs and calls showStorageAdapter.
            case REQUEST_SHOW_STORAGE_ADAPTER:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_READSTORAGE)) {
                    target.onStorageDenied();
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showStorageAdapter();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_READSTORAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.onStorageDenied();
                }
                break;
            case REQUEST_SHOW_PHONE_STATUS:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_PHONESTATUS)) {
                    target.onPhoneStatusDenied();
                    return;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPhoneStatus();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_PHONESTATUS)) {
                    target.showNeverAskForPhoneStatus();
                } else {
                    target.onPhoneStatusDenied();
                }
                break;
            // This case has no break, so it falls into default, which only breaks and adds no
            // effect.
            case REQUEST_MULTI_PERMISSION:
                if(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOW_MULTIRTEQUEST)) {
                target.onMULTIDenied();
                return;
            }  else if (PermissionUtils.verifyPermissions(grantResults)) {
                target.showMULTI();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOW_MULTIRTEQUEST)) {
                target.showNeverAskForMULTI();
            } else {
                target.onMULTIDenied();
            }
            default:
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending rationale request does not keep a
     * finished activity alive; proceed does nothing once it has been collected.
     */
    private static final class ShowStorageStatusPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowStorageStatusPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_READSTORAGE, REQUEST_SHOW_STORAGE);
        }

        @Override
        public void cancel() {
        }
    }

    private static final class ShowStorageAdapterStatusPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowStorageAdapterStatusPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            // REQUEST_SHOW_STORAGE_ADAPTER makes the answer run showStorageAdapter.
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_READSTORAGE, REQUEST_SHOW_STORAGE_ADAPTER);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Passed to showRationaleForMULTI by both multi-permission check methods; proceed repeats the
     * four-permission request with REQUEST_MULTI_PERMISSION.
     */
    private static final class ShowMultiPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowMultiPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_MULTIRTEQUEST, REQUEST_MULTI_PERMISSION);
        }

        @Override
        public void cancel() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
        }
    }

    /**
     * proceed sends the battery-optimization permission with code 0, which is answered by the
     * REQUEST_BATTERY_OPTIMIZATION case.
     */
    private static final class ShowBatteryPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowBatteryPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_BATTERY_OPTIMIZATION, REQUEST_BATTERY_OPTIMIZATION);
        }

        @Override
        public void cancel() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
        }
    }

    /**
     * proceed reuses REQUEST_SHOW_MICRO_PHONE_STATUS, the same code that
     * showMicroPhoneStatusWithCheck sends.
     */
    private static final class ShowMicroPhonePermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowMicroPhonePermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_MICROPHONESTATUS, REQUEST_SHOW_MICRO_PHONE_STATUS);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * The rationale path of showPhoneStatusWithCheck resumes here, with the same permission and
     * code that the direct request uses.
     */
    private static final class ShowPhoneStatusPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowPhoneStatusPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_PHONESTATUS, REQUEST_SHOW_PHONE_STATUS);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Built by both contacts check methods; because proceed always uses REQUEST_SHOWCONTACTS, a
     * grant reached this way runs showContacts in onRequestPermissionsResult.
     */
    private static final class ShowContactsPermissionRequest implements PermissionRequest {
        private final WeakReference<XmppActivity> weakTarget;

        private ShowContactsPermissionRequest(XmppActivity target) {
            this.weakTarget = new WeakReference<XmppActivity>(target);
        }

        @Override
        public void proceed() {
            XmppActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, MainActivityPermissionDispatcher.PERMISSION_SHOW_CONTACTS, REQUEST_SHOWCONTACTS);
        }

        @Override
        public void cancel() {
        }
    }
}
