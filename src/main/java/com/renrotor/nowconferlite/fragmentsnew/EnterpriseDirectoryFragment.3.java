package com.renrotor.nowconferlite.fragmentsnew;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseDirectoryFragment extends Fragment {

    /**
     * Contacts keyed by contact id. Participant ids from listPreviouslySelectedContacts are looked
     * up here, so an id of 0 never matches an entry.
     */
    public static ConcurrentHashMap<Long, Contact> phonebookHash;
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<>();
    public static ArrayList<String> contactNames = new ArrayList<>();
    public static ArrayList<String> nowConferContactNames = new ArrayList<>();
    public static List<Long> contactIdList = new ArrayList<>();
    public static ArrayList<Contact> listContacts = new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<>();
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
    public static TextView totalParticipants;
    public static RecyclerView recyclerViewSelectedParticipants;
    static ArrayList<String> selectedList = new ArrayList<>();
    static ExpandableContactAdapter adapterContacts;
    static ExpandableListView indexableleListView;
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    View progressLayout = null;
    LinearLayout main_layout = null;
    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    boolean disableRemoveParticipant = false;

    /**
     * The adapter is created once and keeps a reference to the list_searchedContacts instance it
     * was given. That list must be changed in place, as refreshList does. If the static field is
     * reassigned, the adapter keeps showing the old list.
     */
    private void updateView() {
        // The lists are sorted before the adapter is notified, so the list view and its
        // fast-scroll index follow the sorted order.
        Collections.sort(listContacts);
        Collections.sort(list_searchedContacts);
        Collections.sort(contactNames);
        Collections.sort(nowConferContactNames);
        if (adapterContacts == null) {
            adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
            indexableleListView.setAdapter(adapterContacts);
        }
        indexableleListView.setFastScrollEnabled(true);
        adapterContacts.notifyDataSetChanged();
        indexableleListView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the phonebook cached by the service, then rebuilds the selection on a worker thread
     * from listPreviouslySelectedContacts. Finished views are posted back to the UI thread.
     */
    public void callOnBackendConnected() {
        try {
            phonebookHash = xmppConnectionService
                    .getPhoneBook();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        main_layout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Starts from an empty selection on every run. Only the previously selected
                    // participants are restored.
                    listSelectedContacts = new ArrayList<Contact>();
                    if (xmppConnectionService == null) {
                        xmppConnectionService = XmppConnectionService.getInstance();
                    }
                    boolean isAccountExist = xmppConnectionService != null
                            && xmppConnectionService.accounts != null
                            && xmppConnectionService.accounts.size() > 0;
                    if (isAccountExist) {
                        // The service had no cached phonebook, so it is loaded synchronously here
                        // on the worker thread.
                        if (phonebookHash == null) {
                            phonebookHash = xmppConnectionService
                                    .initilizePhoneBookContactsWithoutThread();
                        }
                        if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
                            Contact contact;
                            for (ParticipantInfo participantObj : listPreviouslySelectedContacts) {
                                // When a participant has both an email and a mobile number, both
                                // go into selectedList. The key ends up as the mobile number
                                // because it is assigned second. A bare number such as 12345
                                // becomes the key "+12345".
                                String key = "";
                                // Any exception while handling one participant is caught below.
                                // That participant is skipped and the loop continues with the next
                                // one.
                                try {
                                    if (participantObj != null) {
                                        if (participantObj.getEmailId() != null && !participantObj.getEmailId().trim().equals("") &&
                                                !participantObj.getEmailId().trim().equalsIgnoreCase("null")) {
                                            selectedList.add(participantObj.getEmailId());
                                            key = participantObj.getEmailId();
                                        }

                                        if (participantObj.getMobileNumber() != null && !participantObj.getMobileNumber().trim().equals("") &&
                                                !participantObj.getMobileNumber().trim().equalsIgnoreCase("null")) {
                                            String mobileNumber = participantObj.getMobileNumber();
                                            if (!mobileNumber.startsWith("+")) {
                                                mobileNumber = "+" + mobileNumber;
                                            }
                                            key = mobileNumber;
                                            selectedList.add(key);
                                        }
                                    }
                                    contact = null;
                                    // An id of 0 skips the phonebook lookup. The participant then
                                    // falls through to the branch that builds a standalone
                                    // contact.
                                    if (participantObj.getId() != 0) {
                                        contact = phonebookHash
                                                .get(participantObj.getId());
                                        alreadyAddedContactIds.add("" + participantObj.getId());
                                        if (contact != null) {
                                            // A participant with neither an email nor a mobile
                                            // number leaves the key empty. Such a contact is
                                            // selected but not recorded in selectedListContacts.
                                            if (key != null && !key.trim().equals("") && key.length() > 0) {
                                                selectedListContacts.put(key, contact);
                                            }
                                        }

                                    }// if (participantObj.getId() != 0)
                                    if (contact != null) {
                                        contact.isSelected = true;
                                        contact.isEdit = true;
                                        // When participants cannot be removed, each restored
                                        // contact is flagged as in the call.
                                        if (disableRemoveParticipant) {
                                            contact.isInCall = true;
                                        } else {
                                            contact.isInCall = false;
                                        }
                                        boolean isOriginalContactInListFound = false;
                                        // For a grouped contact, the first inner contact matching
                                        // the participant's email, or failing that its mobile
                                        // number, is marked and added in place of the parent. The
                                        // loop stops at the first match.
                                        if (contact.innerContacts.size() > 0) {
                                            for (Contact item : contact.innerContacts) {

                                                if (item.getEmails().size() > 0 && participantObj.getEmailId().length() > 0
                                                        && participantObj.getEmailId().equals(item.getEmails().get(0).getAddress())) {
                                                    item.isSelected = true;
                                                    item.isEdit = true;
                                                    if (disableRemoveParticipant) {
                                                        item.isInCall = true;
                                                    } else {
                                                        item.isInCall = false;
                                                    }
                                                    item.setRegisteredEmailId(participantObj.getEmailId());
                                                    isOriginalContactInListFound = true;
                                                    listSelectedContacts.add(item);
                                                    break;
                                                } else if (item.getPhoneNumbers().size() > 0 && participantObj.getMobileNumber().length() > 0
                                                        && (Config.getNormNumberRenew(participantObj.getMobileNumber()).contains(Config
                                                        .getNormNumberRenew(item.getPhoneNumbers().get(0).getNumber())))) {
                                                    item.isSelected = true;
                                                    item.isEdit = true;
                                                    if (disableRemoveParticipant) {
                                                        item.isInCall = true;
                                                    } else {
                                                        item.isInCall = false;
                                                    }
                                                    item.setRegisteredMobile(participantObj.getMobileNumber());
                                                    isOriginalContactInListFound = true;
                                                    listSelectedContacts.add(item);
                                                    break;
                                                }
                                            }

                                            if (!isOriginalContactInListFound) {
                                                // No inner contact matched, so the parent is added
                                                // instead with its id set to 0. This changes the
                                                // object held in phonebookHash, so the new id stays
                                                // after this method returns.
                                                contact.setId(0);
                                                listSelectedContacts.add(contact);
                                            }// if(!isOriginalContactInListFound)
                                        }// if(contact.innerContacts.size() > 0)
                                        else {
                                            contact.setRegisteredEmailId(participantObj.getEmailId());
                                            contact.setRegisteredMobile(participantObj.getMobileNumber());
                                            contact.isEdit = true;
                                            listSelectedContacts.add(contact);
                                        }
                                    }// if (contact != null)
                                    else {
                                        // The participant has no phonebook entry, so a contact is
                                        // built from the participant's own name, id, email and
                                        // mobile. It is added to both selection collections.
                                        String mobileNumber = "";
                                        contact = new Contact();
                                        contact.addDisplayName(participantObj.getName());
                                        contact.setId(participantObj.getId());
                                        contact.setEnterpriseId(participantObj.getEnterpriseId());
                                        if (participantObj.getEmailId().length() > 0) {
                                            contact.addEmailId(new Email(participantObj.getEmailId(), Email.Type.HOME));
                                            contact.setRegisteredEmailId(participantObj.getEmailId());
                                            key = participantObj.getEmailId();
                                        }
                                        if (participantObj.getMobileNumber().length() > 0) {
                                            mobileNumber = participantObj.getMobileNumber();
                                            if (!mobileNumber.startsWith("+")) {
                                                mobileNumber = "+" + mobileNumber;
                                            }
                                            key = mobileNumber;
                                            // The first argument is the "+"-prefixed number. The
                                            // third is the number exactly as the participant
                                            // supplied it.
                                            contact.addPhoneNumber(new PhoneNumber(mobileNumber, PhoneNumber.Type.HOME
                                                    , participantObj.getMobileNumber()));
                                            contact.setRegisteredMobile(mobileNumber);
                                        }
                                        contact.isEdit = true;
                                        contact.isSelected = true;
                                        if (disableRemoveParticipant) {
                                            contact.isInCall = true;
                                        } else {
                                            contact.isInCall = false;
                                        }
                                        selectedListContacts.put(key, contact);
                                        listSelectedContacts.add(contact);
                                    }// else
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }// for
                        }// if (listPreviouslySelectedContacts != null

                        // List and view changes must run on the UI thread. refreshList reloads the
                        // contacts before the panels and counts are updated.
                        try {
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                            if (listSelectedContacts.size() > 0) {
                                                recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                                totalParticipants.setVisibility(View.VISIBLE);
                                            } else {
                                                recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                                totalParticipants.setVisibility(View
                                                        .GONE);
                                            }
                                            // When participants cannot be removed, the selected
                                            // panel stays visible even if the selection is empty.
                                            if (disableRemoveParticipant) {
                                                recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                                totalParticipants.setVisibility(View.VISIBLE);
                                            }
                                            updateTotalParticipants();
                                            updateView();
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }// if (isAccountExist)
                    if (disableRemoveParticipant) {
                        listSelectedContacts.clear();
                    }
                    // Hides the progress view and shows the main layout whether or not an account
                    // exists.
                    try {
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            main_layout.setVisibility(View.VISIBLE);
                                            progressLayout.setVisibility(View.GONE);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }//run
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection flag on every phonebook contact. Inner contacts are reset only when
     * their parent was selected. The views are refreshed only if the list exists.
     */
    private void unselectAll() {
        Contact contact;
        Iterator<Map.Entry<Long, Contact>> iterator = EnterpriseDirectoryFragment.phonebookHash
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Contact> pair = iterator.next();
            contact = pair.getValue();
            if (contact.isSelected) {
                contact.isSelected = false;
                if (contact.innerContacts.size() > 0) {
                    for (Contact item : contact.innerContacts) {
                        if (item.isSelected) {
                            item.isSelected = false;
                        }
                    }
                }
            }
        }
        if (listSelectedContacts != null) {
            listSelectedContacts.clear();
            updateView();
            notifyChanges();
            updateTotalParticipants();
        }
    }

    /**
     * Rebuilds listSelectedContacts from the selection flags in phonebookHash. This happens only
     * when the list is null or empty, so an existing selection is never overwritten.
     */
    private void processAll() {
        if ((listSelectedContacts == null)
                || (listSelectedContacts != null
                && listSelectedContacts.size() == 0)) {
            if (listSelectedContacts == null) {
                listSelectedContacts = new ArrayList<Contact>();
            }
            if (phonebookHash != null && phonebookHash.size() > 0) {
                Contact contact;
                Iterator<Map.Entry<Long, Contact>> iterator = phonebookHash
                        .entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, Contact> pair = iterator.next();
                    contact = pair.getValue();
                    if (contact.isSelected) {
                        // A selected grouped contact contributes its selected inner contacts. If
                        // it has exactly one inner contact and that one is not selected, the
                        // parent itself is added.
                        if (contact.innerContacts.size() > 0) {
                            for (Contact item : contact.innerContacts) {
                                if (item.isSelected) {
                                    try {
                                        // The contains check keeps each contact in the list once,
                                        // even when the same object is reached more than once.
                                        // Exceptions from the check or the add are ignored.
                                        if (!listSelectedContacts
                                                .contains(item)) {
                                            listSelectedContacts.add(item);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else if (contact.innerContacts.size() == 1) {
                                    try {
                                        if (!listSelectedContacts
                                                .contains(contact)) {
                                            listSelectedContacts.add(contact);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!listSelectedContacts.contains(contact)) {
                                    listSelectedContacts.add(contact);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Sorting and notification happen only when something was collected.
            if (listSelectedContacts.size() > 0) {
                Collections.sort(listSelectedContacts);
                notifyChanges();
                updateTotalParticipants();
            }
        }
    }

    /**
     * Clears every contact list in place rather than replacing it, so the adapter's list reference
     * stays valid. Then it shows the progress view and reloads through getContacts. Any exception
     * is printed and the lists stay empty.
     */
    private void refreshList() {
        try {
            contactIdList.clear();
            listContacts.clear();
            list_searchedContacts.clear();
            contactNames.clear();
            nowConferContactNames.clear();
            progressLayout.setVisibility(View.VISIBLE);
            getContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}// class
