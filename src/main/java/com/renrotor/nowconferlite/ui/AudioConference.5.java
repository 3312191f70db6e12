package com.renrotor.nowconferlite.ui;
import android.media.AudioManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.entities.Contact;
import com.renrotor.nowconferlite.entities.Log;
import com.renrotor.nowconferlite.entities.ModelConferenceParams;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.utils.AudioConferenceCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conference screen that keeps the on-call and off-call participant lists in step with
 * call-details notifications. Each connection key maps, in inCallMap, to the people on it.
 */
public class AudioConference extends XmppActivity implements AudioConferenceCallback,View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    private ModelConferenceParams modelConference;

    private boolean showMuteAll;

    private String employeeId;
    private boolean showSelfMute;
    ArrayList<Contact> onCallParticipants,offCallParticipants;

    RadioGroup radioGroup;
    private RadioButton radioOnCall;
    public boolean enableCallMe;
    HashMap<String, ArrayList<Contact>> inCallMap;
    private Contact modelOrganiser;
    public Contact modelLoginUser;
    private HashMap<String, String> hashUinqueIdsWithInitialConnectedOn;
    private AdapterMembersOnCall membersAdapter;
    public static boolean isTimerRunning;

    AdapterMembersOffCall OffCallAdapter;

    @Override
    public void callDetailsListener(final JSONObject notification) {

        try{
            // A null notification carries no participant data. It only sends the user home when
            // the conference is already marked completed.
            if(notification!=null){
                simplifyJSONAndRepopulateInCallPage(String.valueOf(notification));
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(modelConference.status!=null && modelConference.status.equalsIgnoreCase("completed")){
                            SafeToast.makeText(AudioConference.this, getString(R.string.conference_completed), 1).show();
                            AudioConference.this.moveToHomePage();
                        }
                    }
                });
            }

        }catch (Exception e){
            // Parse and UI errors are printed and otherwise ignored, so a bad notification leaves
            // the screen as it was.
            e.printStackTrace();
        }

    }

    /**
     * Copies the fields into the existing object rather than replacing it, so holders of
     * modelOrganiser or modelLoginUser see the update.
     */
    private void copyModel(Contact modelContact,Contact modelCopy){
        modelContact.status = modelCopy.status;
        modelContact.sipStatus = modelCopy.sipStatus;
        modelContact.isMuted = modelCopy.isMuted;
        modelContact.isModerator = modelCopy.isModerator;
        modelContact.isBeingTried = modelCopy.isBeingTried;
        modelContact.isConnectedOn = modelCopy.isConnectedOn;
        modelContact.setEmp_id(modelCopy.getEmp_id());
        modelContact.setEmail_id(modelCopy.getEmail_id());
        modelContact.setDisplayName(modelCopy.getDisplayName());
        modelContact.mobile = modelCopy.mobile;
    }

    // Each key other than "id", "device" and "status" is a connection and maps to its status and participant details
    private void simplifyJSONAndRepopulateInCallPage(String notification){
        String connectedontemp;
        boolean sipstatus;
        String ivrStatus;
        if(notification!=null){
            try{
                JSONObject jsonObjects=new JSONObject(notification);
                Iterator<String> iter = jsonObjects.keys();
                while (iter.hasNext()) {
                    connectedontemp= iter.next();
                    if(connectedontemp.equals("id")){
                        // Returning here drops every key not yet visited, but keys already handled
                        // earlier in this loop stay applied to the lists and maps.
                        if(!(jsonObjects.getString("id").equalsIgnoreCase(modelConference._id))){
                            return;
                        }else{
                            continue;
                        }
                    }else if(connectedontemp.equals("device")){
                        continue;
                    }else if(connectedontemp.equals("status")){
                        // "completed" moves every on-call entry to the off-call list and clears
                        // its trying flag. The return then skips any remaining keys and the final
                        // recompute below, so the enableCallMe value is set inside the Runnable
                        // instead.
                        if(jsonObjects.getString("status").equals("completed")){
                            offCallParticipants.addAll(new ArrayList<Contact>(onCallParticipants));
                            onCallParticipants.clear();
                            for (int i = 0;i<offCallParticipants.size();i++){
                                offCallParticipants.get(i).isBeingTried = false;
                            }
                            sortArrayList(offCallParticipants);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the adapter of the tab currently checked is refreshed.
                                    if (radioGroup.getCheckedRadioButtonId() == R.id.radioOnCall) {
                                        try {
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        membersAdapter.notifyDataSetChanged();
                                    } else {
                                        try {
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        OffCallAdapter.notifyDataSetChanged();
                                    }
                                    try {
                                        updateRadioButtonText();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // After completion, the option to be called is turned on for
                                    // the organiser and off for everyone else.
                                    if (modelConference.organizer_id.equals(employeeId)) {
                                        enableCallMe = true;
                                        refreshOptions(false);
                                    } else {
                                        enableCallMe = false;
                                        refreshOptions(false);
                                    }
                                }
                            });
                            return;
                        }else if(jsonObjects.getString("status").equals("end")){
                            if(!modelConference.organizer_id.equals(employeeId)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(NowConferApplication.instanceId!=null && NowConferApplication.instanceId.equalsIgnoreCase(modelConference._id)){
                                            NowConferApplication.stopDataCallTimer();
                                            isTimerRunning = false;
                                        }
                                        SafeToast.makeText(AudioConference.this,getString(R.string.conf_completed),1).show();
                                        AudioConference.this.moveToHomePage();
                                    }
                                });


                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRatingDialog(modelConference._id,modelConference.conference_name);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Every key other than id, device and status must hold an object with "status"
                    // and "details". Otherwise the JSONException ends the whole loop, and the
                    // enableCallMe, refresh and sort steps below are skipped.
                    JSONObject jsonObject=jsonObjects.getJSONObject(connectedontemp);
                    String status=jsonObject.getString("status");
                    sipstatus = true;
                    // sipStatus counts as true unless the key is present and reads as false.
                    if (jsonObject.opt("sipStatus") != null && jsonObject.getBoolean("sipStatus") == false)
                        sipstatus = false;
                    if (jsonObject.opt("ivrStatus") != null)
                        ivrStatus = jsonObject.getString("ivrStatus");
                    else
                        ivrStatus = "";
                    // A removed connection is taken out of both lists, but parsing goes on.
                    // "details" must still be present, and "remove" matches no status branch
                    // below, so the entry is not re-added. It is still written to inCallMap.
                    if(status.equals("remove")){
                        removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                        removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                    }
                    JSONArray details=jsonObject.getJSONArray("details");
                    ArrayList<Contact> tempListContact = new ArrayList();
                    // An empty details array matches neither branch, so the connection is left out
                    // of inCallMap and the lists.
                    if(details.length() == 1){
                        JSONObject jsonObject1=details.getJSONObject(0);
                        Contact modelContact = null;
                        // The login user's record is copied into modelLoginUser. When the login
                        // user is marked moderator, it is also copied into modelOrganiser.
                        if(employeeId.equals(jsonObject1.getString("emp_id"))){
                            modelContact = new Contact(jsonObject1.getString("emp_name"),
                                    jsonObject1.getString("emp_id"),
                                    jsonObject1.getString("emp_type"),
                                    jsonObject1.getString("email_id"),
                                    jsonObject1.getString("mobileno"));
                            modelContact.status = status;
                            modelContact.sipStatus = sipstatus;
                            if(status.equals("mute"))
                                modelContact.isMuted = true;
                            if(status.equals("trying"))
                                modelContact.isBeingTried = true;
                            if(jsonObject1.getString("mtype").equals("1")) {
                                modelContact.isModerator = true;
                                copyModel(modelOrganiser,modelContact);
                            }
                            copyModel(modelLoginUser,modelContact);
                        }else{
                            if(jsonObject1.getString("mtype").equals("1")){
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.isModerator = true;
                            }else{
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.isModerator = false;
                            }
                        }
                        // Only the first connection seen for each emp_id is recorded. For SIP
                        // connections the email id is stored instead of the connection key.
                        if (connectedontemp.contains("sip")) {
                            if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))) {
                                hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), jsonObject1.getString("email_id"));
                            }
                        }else{
                            if(!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))){
                                hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"),connectedontemp);
                            }
                        }
                        modelContact.ivrStatus = ivrStatus;
                        if (jsonObject1.opt("mobileno")!=null) {
                            modelContact.setMobile(jsonObject1.getString("mobileno"));
                        }
                        modelContact.isConnectedOn = connectedontemp;
                        modelContact.setDisplayName(jsonObject1.getString("emp_name"));
                        modelContact.status = status;
                        modelContact.sipStatus = sipstatus;
                        // Each status clears the old entry for this connection from the list it
                        // targets before adding, so a connection appears at most once per list.
                        // mute and unmute clear only the on-call entry, and trying and noanswer
                        // clear only the off-call entry. joined and left clear both.
                        if(status.equals("mute")) {
                            modelContact.isMuted = true;
                            // The login user is never put in either list; their state is kept only
                            // in modelLoginUser.
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("unmute")){
                            modelContact.isMuted = false;
                            // Any unmuted participant hides the mute-all option.
                            showMuteAll=false;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("noanswer") || status.equals("no-answer")){
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);
                            }
                        }
                        else if(status.equals("trying")){
                            modelContact.isBeingTried = true;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);
                            }
                        }else if(status.equals("joined")){
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                onCallParticipants.add(modelContact);
                            }
                        }
                        else if(status.equals("left")){
                            modelContact.isBeingTried=false;
                            if(!employeeId.equals(modelContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(modelContact);

                            }
                        }
                        tempListContact.add(modelContact);
                        // The remove check keeps a departing connection from overwriting the
                        // organiser and login-user models.
                        if(!status.equals("remove") && modelContact.getEmp_id().equals(modelConference.organizer_id))
                            copyModel(modelOrganiser,modelContact);
                        if(!status.equals("remove") && modelContact.getEmp_id().equals(employeeId))
                        {
                            copyModel(modelLoginUser,modelContact);
                            // The self-mute option shows only while the login user's own status is
                            // not mute.
                            this.showSelfMute = !(status.equals("mute"));
                        }
                        // Overwrites any earlier list stored for this connection with the single
                        // current contact.
                        inCallMap.put(connectedontemp, tempListContact);

                    }else if(details.length() > 1){
                        String anotherModeratorId = "";
                        boolean flag = false;
                        for(int j = 0 ;j<details.length(); j++){
                            JSONObject jsonObject1=details.getJSONObject(j);
                            Contact modelContact = null;
                            if(employeeId.equals(jsonObject1.getString("emp_id"))){
                                modelContact = new Contact(jsonObject1.getString("emp_name"),
                                        jsonObject1.getString("emp_id"),
                                        jsonObject1.getString("emp_type"),
                                        jsonObject1.getString("email_id"),
                                        jsonObject1.getString("mobileno"));
                                modelContact.status = status;
                                modelContact.sipStatus = sipstatus;
                                if(status.equals("mute"))
                                    modelContact.isMuted = true;
                                if(status.equals("trying"))
                                    modelContact.isBeingTried = true;
                                if(jsonObject1.getString("mtype").equals("1")){
                                    modelContact.isModerator = true;
                                    copyModel(modelOrganiser,modelContact);
                                }
                                copyModel(modelLoginUser,modelContact);
                            }else{
                                if(jsonObject1.getString("mtype").equals("1")){
                                    modelContact = new Contact(jsonObject1.getString("emp_name"),
                                            jsonObject1.getString("emp_id"),
                                            jsonObject1.getString("emp_type"),
                                            jsonObject1.getString("email_id"),
                                            jsonObject1.getString("mobileno"));
                                    modelContact.isModerator = true;
                                    anotherModeratorId = jsonObject1.getString("emp_id");
                                    flag = true;
                                }else{
                                    modelContact = new Contact(jsonObject1.getString("emp_name"),
                                            jsonObject1.getString("emp_id"),
                                            jsonObject1.getString("emp_type"),
                                            jsonObject1.getString("email_id"),
                                            jsonObject1.getString("mobileno"));
                                    modelContact.isModerator = false;
                                }
                            }

                            if(connectedontemp.contains("sip")) {
                                if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id"))) {
                                    hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), jsonObject1.getString("email_id"));
                                }
                            }else{
                                if (!hashUinqueIdsWithInitialConnectedOn.containsKey(jsonObject1.getString("emp_id")))
                                    hashUinqueIdsWithInitialConnectedOn.put(jsonObject1.getString("emp_id"), connectedontemp);
                            }
                            modelContact.ivrStatus = ivrStatus;
                            modelContact.isConnectedOn = connectedontemp;
                            modelContact.setDisplayName(jsonObject1.getString("emp_name"));
                            modelContact.status = status;
                            modelContact.sipStatus = sipstatus;
                            if(status.equals("mute"))
                                modelContact.isMuted = true;
                            else if(status.equals("unmute"))
                                modelContact.isMuted = false;

                            if(!status.equals("remove") && modelContact.getEmp_id().equals(modelConference.organizer_id))
                                copyModel(modelOrganiser,modelContact);
                            if(!status.equals("remove") && modelContact.getEmp_id().equals(employeeId))
                            {
                                copyModel(modelLoginUser,modelContact);
                                // isBeingTried is reset after the copy so that only trying leaves
                                // the login user marked as being tried.
                                if(status.equals("trying"))
                                    modelLoginUser.isBeingTried=true;
                                if(status.equals("mute")||status.equals("joined"))
                                    modelLoginUser.isBeingTried=false;
                                this.showSelfMute = !(status.equals("mute"));
                                if(status.equals("left") || status.equals("noanswer") || status.equals("no-answer"))
                                    modelLoginUser.isBeingTried=false;
                            }
                            tempListContact.add(modelContact);
                        }
                        Contact displayContact;
                        // The get(0) is valid here because this branch needs at least two details.
                        // The label test checks "sip:", while the initial-connection map above
                        // checks only "sip".
                        if(connectedontemp.contains("sip:"))
                            displayContact = new Contact(connectedontemp,"Shared Number",tempListContact.get(0).getEmp_id(),"");
                        else
                            displayContact = new Contact(connectedontemp,connectedontemp,tempListContact.get(0).getEmp_id(),"");
                        displayContact.ivrStatus = ivrStatus;
                        // The entry takes the first detail's emp_id unless a moderator other than
                        // the login user is present. Then it takes the last such moderator's id,
                        // which also decides the self check below.
                        if(flag){
                            displayContact.isModerator = true;
                            displayContact.setEmp_id(anotherModeratorId);
                        }
                        displayContact.isConnectedOn = connectedontemp;
                        displayContact.isScribe = false;
                        displayContact.participantsSize = details.length();
                        Log.v("New Scribe=",displayContact.getEmp_id());
                        displayContact.status = status;
                        displayContact.sipStatus = sipstatus;
                        if(status.equals("mute")) {
                            displayContact.isMuted = true;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("unmute")){
                            displayContact.isMuted = false;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("noanswer") || status.equals("no-answer")){
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }
                        else if(status.equals("trying")){
                            displayContact.isBeingTried = true;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }else if(status.equals("joined")){
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                onCallParticipants.add(displayContact);
                            }
                        }
                        else if(status.equals("left")){
                            displayContact.isBeingTried=false;
                            if(!employeeId.equals(displayContact.getEmp_id())) {
                                removeOldConnectedOnFromOnCallIfPresent(connectedontemp);
                                removeOldConnectedOnFromOfCallIfPresent(connectedontemp);
                                offCallParticipants.add(displayContact);
                            }
                        }
                        inCallMap.put(connectedontemp,tempListContact);
                    }
                }
                // These steps run once after all keys so the options and list order reflect the
                // whole notification.
                enableCallMe = enableCallMe();
                refreshOptions(false);
                sortArrayList(onCallParticipants);
                sortArrayList(offCallParticipants);
            }catch (JSONException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
