package com.renrotor.nowconferlite.fragmentsnew;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Contacts;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.contacts.Query;
import com.renrotor.nowconferlite.entities.Account;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.utils.ApiResultCallback;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;
import com.renrotor.nowconferlite.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enterprise directory screen. It shows directory contacts with a search filter, a recent list
 * built from dialled history, and the rows of selected participants. It also syncs new phonebook
 * contacts into the connection service's hash.
 */
public class EnterpriseDirectoryFragment extends Fragment{

    View view=null;
    View progressLayout=null;
    LinearLayout main_layout=null;
    /**
     * These static lists and maps are shared by every instance of the fragment and keep their
     * contents when the fragment is recreated.
     */
    public static ArrayList<Contact> listSelectedContacts=new ArrayList<>();
    public static ArrayList<Contact> listContacts=new ArrayList<>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<>();
    private ArrayList<Contact> listRecentContacts=new ArrayList<>();
    private ArrayList<Contact> listRecentSearchedContacts=new ArrayList<>();
    static ArrayList<String> selectedList=new ArrayList<>();
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<>();
    static public ConcurrentHashMap<Long, Contact> phonebookHash;
    List<Contact> syncContacts=new ArrayList<>();
    static ExpandableContactAdapter adapterContacts;
    static ExpandableContactAdapter adapterRecent;
    static ExpandableListView indexableleListView;
    static ExpandableListView recentListView;
    XmppConnectionService xmppConnectionService=XmppConnectionService.getInstance();;
    TextView no_match=null;


    /**
     * Requests dialled history for the logged-in employee. The callback rebuilds the recent list
     * by matching each dialled key to a contact in the current search results, then sets a new
     * recent adapter.
     */
    public void fetchRecentContacts(  ) {

        listRecentContacts=new ArrayList<>();

        JSONObject obj = new JSONObject();
        try {
            SecuredSharedPreferences settings = NowConferApplication.getSecuredSharedPreferences();
            // Missing preferences are sent as empty strings rather than omitted. A failure while
            // building the body is ignored, and the request goes out with whatever was put.
            obj.put("session_id", settings.getString("session_id", ""));
            obj.put("login_employee_id", settings.getString("employee_id", ""));
        } catch (Exception e) {
        }

        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.makeJsonObjectRequestMandatoryCallback(getActivity(), obj, "dialledContacts", "ActivityContacts", new ApiResultCallback() {
            @Override
            public void getResult_Callback(String result, int status) {

                // Only HTTP 200 together with a "success" status (case-insensitive) updates the
                // recent list. Any other status string leaves the previous recent adapter in
                // place.
                if(status==200) {


                    try
                    {
                        JSONObject json_msg=new JSONObject(result);
                        String responseStatus=json_msg.getString("status");
                        if(responseStatus.equalsIgnoreCase("success")) {

                            try
                            {
                                // opt returns null for an absent key, so a response without this
                                // list is skipped rather than throwing.
                                if(json_msg.opt("recently_dialled_list")!=null && json_msg.getJSONObject("recently_dialled_list")!=null) {
                                    JSONObject recently_dialled = json_msg.getJSONObject("recently_dialled_list");
                                    Iterator iterator  = recently_dialled.keys();
                                    while(iterator.hasNext()) {
                                        String emailId  = (String)iterator.next();
                                        // The returned value is discarded. The call only requires
                                        // each value to be a JSON object; anything else throws
                                        // into the catch below, which drops the whole response
                                        // before the recent adapter is set.
                                        recently_dialled.getJSONObject(emailId);
                                        boolean isBreak = false;
                                        // Matching scans list_searchedContacts as the current
                                        // filter left it, so a dialled entry whose contact is
                                        // filtered out is not listed. isBreak stops at the first
                                        // match, so each key adds at most one contact.
                                        for (Contact contact2: list_searchedContacts ) {

                                            if (contact2.innerContacts.size() >=1) {
                                                for (Contact contact_inner: contact2.innerContacts ) {
                                                    if (emailId.contains("@")) {
                                                        if (contact_inner.getEmails().size() > 0 && emailId.equals(contact_inner.getEmails().get(0).getAddress())) {

                                                            // A parent holding exactly one inner entry is listed
                                                            // itself instead of that entry.
                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                listRecentContacts.add(contact_inner);
                                                                isBreak=true;
                                                                break;
                                                            }

                                                            listRecentContacts.add(contact_inner);
                                                            contact_inner.setRegisteredEmailId(emailId);
                                                            isBreak=true;
                                                            break;
                                                        }
                                                    } else {

                                                        // A key without "@" is treated as a number. It
                                                        // matches when its normalized form contains the
                                                        // normalized first number of the contact, so a key
                                                        // with an extra prefix still matches: 919876543210
                                                        // contains 9876543210. Only the first number and
                                                        // first email of each entry are ever compared.
                                                        if (contact_inner.getPhoneNumbers().size() > 0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact_inner.getPhoneNumbers().get(0).getNumber()))) {
                                                            contact_inner.setRegisteredMobile(emailId);

                                                            // The registered mobile set above stays on the inner
                                                            // entry even when the parent is what gets listed.
                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                listRecentContacts.add(contact_inner);
                                                                isBreak=true;
                                                                break;

                                                            }
                                                            listRecentContacts.add(contact_inner);

                                                            isBreak=true;
                                                            break;

                                                        }
                                                    }

                                                }
                                            }

                                            else {
                                                if (contact2.getEmails().size() > 0 && emailId.equals(contact2.getEmails().get(0).getAddress())) {
                                                    listRecentContacts.add(contact2);
                                                    contact2.setRegisteredEmailId(emailId);
                                                    isBreak=true;
                                                    break;
                                                }
                                                else if (contact2.getPhoneNumbers().size()>0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact2.getPhoneNumbers().get(0).getNumber()))) {

                                                    listRecentContacts.add(contact2);
                                                    contact2.setRegisteredMobile(emailId);

                                                    isBreak=true;
                                                    break;
                                                }
                                            }

                                            if (isBreak)
                                                break;

                                        }
                                    }
                                }
                                // Frequently dialled keys go through the same matching, but a
                                // match only records the registered email or mobile. Nothing is
                                // added to the recent list.
                                if(json_msg.opt("frequently_dialled_list")!=null && json_msg.getJSONObject("frequently_dialled_list")!=null) {
                                    JSONObject recently_dialled = json_msg.getJSONObject("frequently_dialled_list");
                                    Iterator iterator  = recently_dialled.keys();
                                    while(iterator.hasNext()) {
                                        String emailId  = (String)iterator.next();
                                        recently_dialled.getJSONObject(emailId);
                                        boolean isBreak = false;
                                        for (Contact contact2: list_searchedContacts ) {

                                            if (contact2.innerContacts.size() >= 1) {
                                                for (Contact contact_inner : contact2.innerContacts) {
                                                    if (emailId.contains("@")) {


                                                        if (contact_inner.getEmails().size() > 0 && emailId.equals(contact_inner.getEmails().get(0).getAddress())) {

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                isBreak = true;
                                                                break;
                                                            }

                                                            contact_inner.setRegisteredEmailId(emailId);
                                                            isBreak = true;
                                                            break;
                                                        }
                                                    }
                                                    else {

                                                        if (contact_inner.getPhoneNumbers().size() > 0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact_inner.getPhoneNumbers().get(0).getNumber()))) {
                                                            contact_inner.setRegisteredMobile(emailId);

                                                            if (contact2.innerContacts.size() == 1) {
                                                                contact_inner = contact2;
                                                                isBreak = true;

                                                                break;

                                                            }

                                                            isBreak = true;
                                                            break;

                                                        }


                                                    }

                                                }
                                            }
                                            else {

                                                if (contact2.getEmails().size() > 0 && emailId.equals(contact2.getEmails().get(0).getAddress())) {

                                                    contact2.setRegisteredEmailId(emailId);
                                                    isBreak=true;
                                                    break;
                                                }
                                                else if (contact2.getPhoneNumbers().size()>0 && Config.getNormNumber(emailId).contains(Config.getNormNumber(contact2.getPhoneNumbers().get(0).getNumber()))) {

                                                    contact2.setRegisteredMobile(emailId);
                                                    isBreak=true;
                                                    break;
                                                }

                                            }

                                            if (isBreak)
                                                break;

                                        }

                                    }
                                }


                                // listRecentSearchedContacts is not cleared here, so each
                                // successful call appends to what earlier calls left.
                                // listRecentContacts itself is reset at the top of every call.
                                listRecentSearchedContacts.addAll(listRecentContacts);
                                adapterRecent = new ExpandableContactAdapter(getActivity(),listRecentSearchedContacts);
                                recentListView.setAdapter(adapterRecent);

                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception ex2)
                    {
                        ex2.printStackTrace();
                    }


                }
                else {
                    // On any non-200 status the field stays null until the next call reassigns it
                    // at the top.
                    listRecentContacts.clear();
                    listRecentContacts=null;
                }
            }
        });
    }


    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        //Hide device keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();

        if (currentFocusedView != null)
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Adds phonebook contacts not yet in the service hash, building their inner contacts, and
     * refreshes the list when any are new. The progress view is shown for the duration.
     */
    public void initilizePhoneBookContactsNew()
    {
        // main_layout and progressLayout are null until the view is created. The catch lets the
        // sync run in that case.
        try {
            main_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try {

            syncContacts.clear();

            Query contactsQuery;
            contactsQuery = Contacts.getQuery();
            contactsQuery.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

            // Only contacts changed since the last sync marker, once the roster holds contacts
            SharedPreferences settings = getActivity().getSharedPreferences("NOWCONFER", 0);

            // The query is incremental only once the first account's roster holds contacts.
            // Otherwise, or with no stored marker (default 0), every phonebook contact is queried.
            if ((xmppConnectionService.getAccounts().size() > 0) && (((Account) xmppConnectionService.getAccounts().get(0)).getRoster().getContacts().size() != 0)) {
                contactsQuery.whereGreaterThan(Contact.Field.Timestamp, settings.getLong("lastsyncmarker", 0));
            }
            List<Contact> result = contactsQuery.find();
            for (Contact contact : result) {
                // Contacts already in phoneBookContactsHash are skipped, so syncContacts holds
                // only contacts the service has not seen.
                if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                    syncContacts.add(contact);

                    xmppConnectionService.createInnerContacts(contact);
                    xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);


                }
            }

            if (syncContacts == null)
                syncContacts = new ArrayList<>();

            // Fallback to all contacts if necessary
            if (syncContacts.size() == 0)
            {
                // The full query still skips ids already in the hash. When every contact is
                // already hashed, syncContacts stays empty and the list is not refreshed.
                Query contactsQuery2 = Contacts.getQuery();
                contactsQuery2.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
                List<Contact> result2 = contactsQuery2.find();
                for (Contact contact : result2) {
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                        syncContacts.add(contact);
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                    }
                }
            }

            if (syncContacts.size() > 0) {
                try {
                    JSONObject blank_json_object = new JSONObject();
                    blank_json_object.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
                    blank_json_object.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer", ""));
                    JSONArray array = new JSONArray();
                    JSONObject json_object = null;

                    for (Contact contact : syncContacts) {

                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);

                        // Per-contact failures are caught here, so one bad contact does not stop
                        // the loop.
                        try {


                            json_object = new JSONObject();

                            json_object.put("name", contact.getDisplayName());
                            json_object.put("id", contact.getId());


                            JSONArray arraySub = new JSONArray();
                            JSONArray arraySubEmails = new JSONArray();


                            for (PhoneNumber num : contact.getPhoneNumbers()) {

                                // A number without a normalized form is stripped of spaces,
                                // hyphens and parentheses and kept only if more than 7 characters
                                // remain. "(022) 555-1234" becomes "0225551234" (10, kept), while
                                // "555-123" becomes "555123" (6, dropped). A leading "+" is not
                                // stripped and counts toward the length.
                                if ((num.getNormalizedNumber() == null || num.getNormalizedNumber().equals(""))) {
                                    if (num.getNumber() != null) {
                                        String eachNumber = num.getNumber();

                                        eachNumber = eachNumber.replaceAll(" ", "");
                                        eachNumber = eachNumber.replaceAll("-", "");
                                        eachNumber = eachNumber.replaceAll("\\(", "");
                                        eachNumber = eachNumber.replaceAll("\\)", "");
                                        if (eachNumber.length() > 7) {//valid number
                                            arraySub.put(eachNumber);

                                        }

                                    }
                                } else {
                                    arraySub.put(num.getNormalizedNumber());
                                }

                            }

                            for (Email eachEmail : contact.getEmails()) {
                                arraySubEmails.put(eachEmail.getAddress());
                            }


                            json_object.put("phone", arraySub);
                            json_object.put("email", arraySubEmails);
                            array.put(json_object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        blank_json_object.put("data", array);

                    }
                    refreshList();
                    updateView();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Visibility is restored in its own try after the outer catch, so the progress view is
        // hidden even when the sync fails. The catch covers views not yet inflated.
        try {
            main_layout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }




    private void filterContacts(String filterKey)
    {
        try
        {
            // The list is refilled in place because the static adapter, created only once, keeps a
            // reference to this same list object.
            list_searchedContacts.clear();

            list_searchedContacts.addAll(Config.filterParticipantsEnterprise(filterKey, listContacts));

            if(adapterContacts==null){
                adapterContacts = new ExpandableContactAdapter(getActivity(),list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);
            }


            adapterContacts.notifyDataSetChanged();


            // The no-match text shows only for a non-empty filter. With an empty filter and no
            // contacts, both views are hidden.
            if(list_searchedContacts.size()==0)
            {
                if(filterKey.length()>0) {
                    no_match.setVisibility(View.VISIBLE);
                    indexableleListView.setVisibility(View.GONE);
                }
                else {
                    no_match.setVisibility(View.GONE);
                    indexableleListView.setVisibility(View.GONE);
                }
            }
            else {
                no_match.setVisibility(View.GONE);
                indexableleListView.setVisibility(View.VISIBLE);
            }


        }catch(Exception ex){ex.printStackTrace();}

    }




    /**
     * Binding and getItemCount read the static listSelectedContacts directly, so every removal
     * goes through that list.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {



        @Override
        public RecyclerAdapterSelectedParticipants.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recycler_selected_participants,parent,false);


            RecyclerAdapterSelectedParticipants.MyViewHolder vh = new RecyclerAdapterSelectedParticipants.MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapterSelectedParticipants.MyViewHolder holder, final int position) {
            final Contact c = listSelectedContacts.get(position);

            // Rows are filled only for contacts with a non-blank enterprise id other than the text
            // "null", or for contacts being edited.
            if ((c!=null && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || (c!=null && c.isEdit)) {

                holder.tv_name.setText(c.getDisplayName());


                // The flag is also cleared in the else branch, because holders are recycled and
                // could otherwise keep a strike-through from an earlier row.
                if(c.getId()==0)//Strike through contacts without an id
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                else
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is ignored while the contact is in a call.
                        if (!c.isInCall) {
                            // There are three removal paths. Enterprise contacts with a positive
                            // id are removed here by id. Other contacts with a positive id are
                            // handed to MyContactsFragmentEnterprise. The rest are removed by
                            // adapter position.
                            if (c.getId()>0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {

                                Iterator<Contact> iterator=listSelectedContacts.iterator();
                                Contact selectedcontact = null;
                                while(iterator.hasNext()) {
                                    Contact next = iterator.next();
                                    if (next!=null && next.getId()>0 && ( c.getId()>0 && next.getId() == c.getId())) {
                                        selectedcontact = next;
                                        break;
                                    }
                                }
                                // If no selected contact has the clicked id, nothing is changed.
                                if (selectedcontact == null)
                                    return;

                                c.setSelected(false);
                                try {
                                    if (c.getId()!=0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null"))
                                        c.isSelected = false;
                                    else
                                        phonebookHash.get(c.getId()).isSelected = false;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Iterator.remove removes the element last returned by next(). The
                                // loop broke right after that call, so this removes the matched
                                // entry.
                                iterator.remove();

                                // selectedListContacts and selectedList are keyed by the contact's
                                // first email address and first phone number. Both collections are
                                // cleared of each key.
                                if (selectedcontact.getEmails().size() > 0) {
                                    if (selectedListContacts.containsKey((selectedcontact.getEmails().get(0)).getAddress())) {
                                        selectedListContacts.remove((selectedcontact.getEmails().get(0)).getAddress());
                                    }
                                    // remove drops only the first occurrence and removeAll drops
                                    // the rest, so every duplicate of the key is gone. For
                                    // example, [a, b, a] ends as [b].
                                    if (selectedList.contains((selectedcontact.getEmails().get(0)).getAddress())) {
                                        selectedList.remove((selectedcontact.getEmails().get(0)).getAddress());
                                        try {
                                            selectedList.removeAll(Collections.singleton((selectedcontact.getEmails().get(0)).getAddress()));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                if (selectedcontact.getPhoneNumbers().size() > 0) {
                                    if (selectedListContacts.containsKey((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber())) {
                                        selectedListContacts.remove((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber());
                                        if (selectedList.contains((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber())) {
                                            selectedList.remove((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber());
                                            try {
                                                selectedList.removeAll(Collections.singleton((selectedcontact.getPhoneNumbers().get(0)).getNormalizedNumber()));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }


                                    } else if (selectedListContacts.containsKey(selectedcontact.getPhoneNumbers().get(0))) {
                                        selectedListContacts.remove(selectedcontact.getPhoneNumbers().get(0));
                                        if (selectedList.contains(selectedcontact.getPhoneNumbers().get(0))) {
                                            selectedList.remove(selectedcontact.getPhoneNumbers().get(0));
                                            try {
                                                selectedList.removeAll(Collections.singleton(selectedcontact.getPhoneNumbers().get(0)));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    } else if (selectedcontact.getRegisteredMobile() != null && !selectedcontact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(selectedcontact.getRegisteredMobile())) {
                                        selectedListContacts.remove(selectedcontact.getRegisteredMobile());
                                        if (selectedList.contains(selectedcontact.getRegisteredMobile())) {
                                            selectedList.remove(selectedcontact.getRegisteredMobile());
                                            try {
                                                selectedList.removeAll(Collections.singleton(selectedcontact.getRegisteredMobile()));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                updateTotalParticipants();

                                notifyChanges();
                                try {
                                    if (c.getId()!=0 && c.getEnterpriseId()!=null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {
                                        return;
                                    }
                                    Intent intent = new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.notifyChangesMy");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            }
                            if (c.getId() > 0) {
                                MyContactsFragmentEnterprise.updateSelectedContacts(c);
                            } else {
                                try {
                                    ArrayList<Contact> tempArr = new ArrayList<>();
                                    tempArr.addAll(listSelectedContacts);
                                    // The bounds check skips a position that no longer exists in
                                    // the list. The list is refilled through clear and addAll, so
                                    // it stays the same object that getItemCount reads.
                                    if (tempArr.size() >= position + 1)
                                        tempArr.remove(position);
                                    listSelectedContacts.clear();
                                    listSelectedContacts.addAll(tempArr);
                                    updateTotalParticipants();
                                    notifyChanges();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                });
            }
        }
        @Override
        public int getItemCount() {
            return listSelectedContacts.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_delete,iv_image;
            LinearLayout layout;

            public MyViewHolder(View v) {
                super(v);
                tv_name = (TextView)v.findViewById(R.id.name);
                iv_delete=(ImageView)v.findViewById(R.id.delete_selected);
                iv_image=(ImageView)v.findViewById(R.id.image);
                layout = (LinearLayout)v.findViewById(R.id.linearlayout);


            }
        }
    }

}
