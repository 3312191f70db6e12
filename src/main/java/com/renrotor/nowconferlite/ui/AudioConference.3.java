package com.renrotor.nowconferlite.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.NowConferService;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Audio conference screen. It is its own click listener, audio focus listener and conference
 * callback, so those events all arrive at this activity.
 */
public class AudioConference extends XmppActivity implements AudioConferenceCallback, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    private RadioButton radioOnCall;
    private RadioButton radioOffCall;

    // Links participants to phone book contacts by email address or phone number
    private HashMap<Integer, ParticipantInfo> mapContactsWithIds(HashMap<Integer, ParticipantInfo> data_new) {
        // Every participant is copied in first, so participants with no matching contact are still
        // returned unchanged. Matched ones are the same objects, with their id replaced by the
        // contact id.
        HashMap<Integer, ParticipantInfo> participantMap = new HashMap<Integer, ParticipantInfo>();
        participantMap.putAll(data_new);

        try {
            // The phone book is taken from the first source that has data: a copy of
            // getPhoneBook(), else getPhoneBookContacts(). If both are empty, it is built
            // synchronously on this thread. With no service, nothing is matched.
            XmppConnectionService service = XmppConnectionService.getInstance();
            ConcurrentHashMap<Long, com.renrotor.nowconferlite.contacts.Contact> conHashMap = null;
            if (service != null) {
                if (service.getPhoneBook() != null) {
                    conHashMap = new ConcurrentHashMap<>(service.getPhoneBook());
                } else {
                    conHashMap = service.getPhoneBookContacts();
                }
                if(conHashMap == null || (conHashMap != null && conHashMap.size() == 0)) {
                    conHashMap = service.initilizePhoneBookContactsWithoutThread();
                }
            }
            if (conHashMap != null && conHashMap.size() > 0) {


                // data_new is consumed as participants are matched, so the caller's map shrinks.
                // Each participant can be linked to at most one contact, the first one to match in
                // iteration order.
                for (Long ids : conHashMap.keySet()) {

                    com.renrotor.nowconferlite.contacts.Contact contact = conHashMap.get(ids.longValue());
                    if(contact.getId() == 19){
                        Log.v("","");
                    }

                    // A contact with inner contacts is matched only through them, and always under
                    // the outer contact's id. The continue at the end skips the outer contact's
                    // own emails and numbers.
                    if (contact.innerContacts.size() > 0) {


                        for(com.renrotor.nowconferlite.contacts.Contact innerContact : contact.innerContacts) {
                            // Only the first email is tried. A contact that has any email is never
                            // matched by phone number.
                            if (innerContact.getEmails().size() > 0) {

                                String email = innerContact.getEmails().get(0).getAddress();

                                // The key set is copied so that data_new.remove() inside the loop
                                // does not invalidate the iteration.
                                Set<Integer> keys = new HashSet<Integer>();
                                keys.addAll(data_new.keySet());

                                // find the first participant with the same email address
                                if (keys.size() > 0) {
                                    for (int participantId : keys) {
                                        ParticipantInfo participantInfo = null;

                                        if (data_new.containsKey(participantId)) {
                                            participantInfo = data_new.get(participantId);
                                        }
                                        if (participantInfo != null && participantInfo.getEmailId() != null && participantInfo.getEmailId().trim().equals(email)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                            // An email links only one participant per contact. The
                                            // phone branches have no break, so one contact can
                                            // claim several participants with the same number.
                                            break;
                                        }
                                    }
                                }
                            } else if (innerContact.getPhoneNumbers().size() > 0) {
                                // The normalized number is preferred. Otherwise dashes and spaces
                                // are stripped, so "98765-43 210" becomes "9876543210".
                                String originalNumber = innerContact.getPhoneNumbers().get(0).getNormalizedNumber();
                                if (originalNumber == null) {
                                    originalNumber = innerContact.getPhoneNumbers().get(0).getNumber().replaceAll("-", "").replaceAll(" ", "");
                                }


                                Set<Integer> keys = new HashSet<Integer>();
                                keys.addAll(data_new.keySet());

                                // find participants with a matching phone number
                                if (keys.size() > 0) {
                                    for (int participantId : keys) {
                                        ParticipantInfo participantInfo = null;

                                        if (data_new.containsKey(participantId)) {
                                            participantInfo = data_new.get(participantId);
                                        }
                                        // Blank numbers and the literal text "null" are skipped.
                                        if (participantInfo != null && participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {

                                            String contactNumber = participantInfo.getMobileNumber();
                                            try {
                                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                                Phonenumber.PhoneNumber parsedContactNumber = null;
                                                try {
                                                    // An empty region only parses numbers that carry a
                                                    // country code. If parsing fails, a missing "+" is
                                                    // added and parsing is tried once more. Numbers that
                                                    // still fail are skipped.
                                                    parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                } catch (Exception d) {
                                                    if (!contactNumber.startsWith("+")) {
                                                        contactNumber = ("+" + contactNumber);
                                                        try {
                                                            parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                        } catch (Exception f) {

                                                        }
                                                    }
                                                }
                                                if (parsedContactNumber == null)
                                                    continue;

                                                String internationalNumber = phoneUtil.format(parsedContactNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                                // The text before the first space is the country
                                                // code, and the rest with spaces removed is the
                                                // national number. For example, "+91 98765 43210"
                                                // gives countryCode "91" and nationalNumber
                                                // "9876543210".
                                                String countryCode = internationalNumber.substring(0, internationalNumber.indexOf(" ")).replace("+", "").trim();
                                                String nationalNumber = internationalNumber.substring(internationalNumber.indexOf(" ") + 1).replaceAll(" ", "");

                                                // With the example numbers, this accepts
                                                // "9876543210" or "09876543210". The next check
                                                // accepts "+919876543210".
                                                if (nationalNumber.equals(originalNumber) || ("0" + nationalNumber).equals(originalNumber)) {
                                                    participantInfo.setId(contact.getId());
                                                    participantMap.put(participantId, participantInfo);
                                                    data_new.remove(participantId);
                                                } else if (("+" + countryCode + "" + nationalNumber).equalsIgnoreCase(originalNumber)) {
                                                    participantInfo.setId(contact.getId());
                                                    participantMap.put(participantId, participantInfo);
                                                    data_new.remove(participantId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                android.util.Log.e("ConfInfo", "", e);
                                            }

                                        }
                                    }
                                }

                            }
                        }

                        continue;
                    }


                    if (contact.getEmails().size() > 0) {

                        String email = contact.getEmails().get(0).getAddress();

                        Set<Integer> keys = new HashSet<Integer>();
                        keys.addAll(data_new.keySet());

                        // find the first participant with the same email address
                        if (keys.size() > 0) {
                            for (int participantId : keys) {
                                ParticipantInfo participantInfo = null;

                                if (data_new.containsKey(participantId)) {
                                    participantInfo = data_new.get(participantId);
                                }
                                if (participantInfo != null && participantInfo.getEmailId() != null && participantInfo.getEmailId().trim().equals(email)) {
                                    participantInfo.setId(contact.getId());
                                    participantMap.put(participantId, participantInfo);
                                    data_new.remove(participantId);
                                    break;
                                }
                            }
                        }

                    } else if (contact.getPhoneNumbers().size() > 0) {
                        String originalNumber = contact.getPhoneNumbers().get(0).getNormalizedNumber();
                        if (originalNumber == null) {
                            originalNumber = contact.getPhoneNumbers().get(0).getNumber().replaceAll("-", "").replaceAll(" ", "");
                        }


                        Set<Integer> keys = new HashSet<Integer>();
                        keys.addAll(data_new.keySet());

                        // find participants with a matching phone number
                        if (keys.size() > 0) {
                            for (int participantId : keys) {
                                ParticipantInfo participantInfo = null;

                                if (data_new.containsKey(participantId)) {
                                    participantInfo = data_new.get(participantId);
                                }
                                if (participantInfo != null && participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {

                                    String contactNumber = participantInfo.getMobileNumber();
                                    try {
                                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                        Phonenumber.PhoneNumber parsedContactNumber = null;
                                        try {
                                            parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                        } catch (Exception d) {
                                            if (!contactNumber.startsWith("+")) {
                                                contactNumber = ("+" + contactNumber);
                                                try {
                                                    parsedContactNumber = phoneUtil.parse(contactNumber, "");
                                                } catch (Exception f) {

                                                }
                                            }
                                        }
                                        // Skips only this participant. The contact goes on to be
                                        // compared with the remaining participants.
                                        if (parsedContactNumber == null)
                                            continue;

                                        String internationalNumber = phoneUtil.format(parsedContactNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                        String countryCode = internationalNumber.substring(0, internationalNumber.indexOf(" ")).replace("+", "").trim();
                                        String nationalNumber = internationalNumber.substring(internationalNumber.indexOf(" ") + 1).replaceAll(" ", "");

                                        if (nationalNumber.equals(originalNumber) || ("0" + nationalNumber).equals(originalNumber)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                        } else if ((countryCode + "" + nationalNumber).equals(originalNumber) || ("+" + countryCode + "" + nationalNumber).equals(originalNumber)) {
                                            participantInfo.setId(contact.getId());
                                            participantMap.put(participantId, participantInfo);
                                            data_new.remove(participantId);
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        android.util.Log.e("ConfInfo", "", e);
                                    }

                                }
                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends matching early. The participants linked so far keep their new ids,
            // and the rest are returned as they were.
            e.printStackTrace();
            android.util.Log.e("ConfInfo", "", e);
        }

        return participantMap;
    }
    ArrayList<Contact> onCallParticipants;
    ArrayList<Contact> offCallParticipants;

    /**
     * Both participant lists must be set before this is called.
     */
    private void updateRadioButtonText() {
        String offCallText = "OFF CALL    "+offCallParticipants.size();
        String onCallText = "ON CALL    "+onCallParticipants.size();

        Spannable WordtoSpan = new SpannableString(offCallText);
        // This bolds everything after the last "L", that is, the spacing and the count. In "OFF
        // CALL    3" the last "L" is at index 7, so bolding starts at 8. In "ON CALL    3" it
        // starts at 7.
        int startIndexOfLink = offCallText.lastIndexOf("L") + 1;
        if(startIndexOfLink != -1)
            WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexOfLink+0, offCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioOffCall.setText(WordtoSpan);

        WordtoSpan = new SpannableString(onCallText);
        startIndexOfLink = onCallText.lastIndexOf("L") + 1;
        if(startIndexOfLink != -1)
            WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndexOfLink+0, onCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioOnCall.setText(WordtoSpan);

    }

    Socket mSocket;

    private void getConfInfo(String instanceId) {
        try {
            // A disconnected socket is replaced with the service's current instance before use.
            if(mSocket == null || !mSocket.connected()) {
                mSocket = NowConferService.getSocketInstance();
            }
            if(instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
                JSONObject obj = new JSONObject();

                SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = prefs.getString("session_id", "");
                String employeeId = prefs.getString("employee_id", "");

                // Without a stored session id, or without a connected socket, the request is
                // dropped without any retry or error.
                if(sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    obj.put("session_id", sessionId);
                    obj.put("instance_id", instanceId);
                    obj.put("user_agent", "0");
                    obj.put("user_id", employeeId);
                    obj.put("device_id", NowConferApplication.getDeviceId_2());


                    if (mSocket != null && mSocket.connected()) {
                        mSocket.emit("getConfInfo", obj);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    String instanceIdInit;
    private void makeConferencesRequestById(String instanceId, boolean first_connect) {

        try {
            // callConfInfo makes this a one-shot request. It is cleared only after both emits
            // succeed, so a call made while offline or without a session can be repeated later.
            if (callConfInfo && instanceId != null && !instanceId.trim().equalsIgnoreCase("")) {
                // The instance id is recorded even when no request ends up being sent.
                instanceIdInit = instanceId;
                JSONObject obj = new JSONObject();

                SecuredSharedPreferences prefs = NowConferApplication.getSecuredSharedPreferences();
                String sessionId = prefs.getString("session_id", "");
                String employeeId = prefs.getString("employee_id", "");

                if (sessionId != null && !sessionId.trim().equalsIgnoreCase("")) {
                    obj.put("session_id", sessionId);
                    obj.put("instance_id", instanceId);
                    obj.put("user_agent", "0");
                    obj.put("user_id", employeeId);
                    obj.put("device_id", NowConferApplication.getDeviceId_2());


                    if (mSocket != null && mSocket.connected()) {
                        try {
                            mSocket.id();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // joinRoom is sent before getConfInfo on the same socket.
                        mSocket.emit("joinRoom", obj);
                        mSocket.emit("getConfInfo", obj);
                        callConfInfo = false;

                    } else {
                        // If the socket is down, the current socket is fetched once and tried once
                        // more. If that also fails, callConfInfo stays set.
                        mSocket = NowConferService.getSocketInstance();
                        if (mSocket != null && mSocket.connected()) {
                            try {
                                mSocket.id();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mSocket.emit("joinRoom", obj);
                            mSocket.emit("getConfInfo", obj);
                            callConfInfo = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    boolean callConfInfo;
    // status bar colouring for Lollipop and above
    @TargetApi(21)
    public static void setStatusBarGradiant(Activity activity) {
        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
            // Without this flag the window ignores setStatusBarColor, and the colors would not
            // show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.black));
        }
    }

}
