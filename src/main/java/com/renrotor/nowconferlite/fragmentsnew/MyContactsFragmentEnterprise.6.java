package com.renrotor.nowconferlite.fragmentsnew;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Contacts;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.contacts.Query;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.services.XmppConnectionService;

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
 * Selection and contact lists are static so that the nested adapters and other fragments share a
 * single copy of them.
 */
public class MyContactsFragmentEnterprise extends Fragment {



    View view = null;
    static ExpandableContactAdapter adapterContacts;
    public static ConcurrentHashMap<Long, Contact> phonebookHash;
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
    public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();
    static ArrayList<String> selectedList = new ArrayList<String>();
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
    View progressLayout = null;
    LinearLayout main_layout = null;
    List<Contact> syncContacts = new ArrayList<Contact>();

    XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
    static ExpandableListView indexableleListView;

    TextView no_match = null;


    /**
     * Hides the list behind the progress view, adds device contacts not yet in
     * phoneBookContactsHash, then shows the list again. Each UI step has its own try, so missing
     * views do not stop the sync, and the progress view is hidden even when the sync throws.
     */
    public void initilizePhoneBookContactsNew() {
        try {
            main_layout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            syncContacts.clear();
            Query query = Contacts.getQuery();
            query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences("NOWCONFER", Context.MODE_PRIVATE);
            // An incremental query by timestamp is used only when the first account's roster
            // already has contacts; otherwise every contact is read. The size check short-circuits
            // before get(0), so an empty account list cannot throw here.
            if ((xmppConnectionService.getAccounts().size() > 0) && (xmppConnectionService.getAccounts().get(0).getRoster().getContacts().size() != 0)) {
                // With no stored marker the lower bound is 0, so every contact with a positive
                // timestamp qualifies.
                query.whereGreaterThan(Contact.Field.Timestamp, sharedPrefs.getLong("lastsyncmarker", 0));
            }

            // Collect the contacts that are not yet in the phone book hash.
            List<Contact> result = query.find();
            for (Contact contact : result) {
                if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                    syncContacts.add(contact);
                    xmppConnectionService.createInnerContacts(contact);
                    xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                }
            }

            if (syncContacts == null) {
                syncContacts = new ArrayList<Contact>();

            }
            // Nothing new since the last sync marker: fall back to a query over all contacts.
            if (syncContacts.size() == 0) {
                // This query has no timestamp filter, but contacts already in
                // phoneBookContactsHash are still skipped. If every contact is known, syncContacts
                // stays empty and the list is not refreshed.
                query = Contacts.getQuery();
                query.include(Contact.Field.DisplayName, Contact.Field.PhoneNumber, Contact.Field.PhoneNormalizedNumber, Contact.Field.Email);

                result = query.find();
                for (Contact contact : result) {
                    if (!xmppConnectionService.phoneBookContactsHash.containsKey(contact.getId())) {
                        syncContacts.add(contact);
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);
                    }
                }
            }

            // The list is refreshed only when at least one contact was added to the hash in this
            // run.
            if (syncContacts.size() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("emp_id", NowConferApplication.getSecuredSharedPreferences().getString("employee_id", ""));
                    jsonObject.put("country_code", NowConferApplication.getSecuredSharedPreferences().getString("country_dialer", ""));
                    JSONArray array = new JSONArray();

                    for (Contact contact : syncContacts) {
                        xmppConnectionService.createInnerContacts(contact);
                        xmppConnectionService.phoneBookContactsHash.put(contact.getId(), contact);

                        // A failure on one contact skips only that contact; the others are still
                        // added to the array.
                        try {
                            JSONObject object = new JSONObject();
                            object.put("name", contact.getDisplayName());
                            object.put("id", contact.getId());

                            JSONArray array_phone = new JSONArray();
                            JSONArray array_email = new JSONArray();
                            for (PhoneNumber p : contact.getPhoneNumbers()) {
                                // Phone entries prefer the normalized number. Otherwise the raw
                                // number has spaces, dashes and parentheses removed and is kept
                                // only if more than 7 characters remain. For example "(555)
                                // 123-4567" becomes "5551234567" (10 characters, kept), while
                                // "12-34" becomes "1234" and is dropped. A leading "+" is not
                                // stripped. The parentheses are escaped because replaceAll takes a
                                // regular expression.
                                if ((p.getNormalizedNumber() != null) && !(p.getNormalizedNumber().equals(""))) {
                                    array_phone.put(p.getNormalizedNumber());
                                } else if ((p.getNumber() != null)) {
                                    String temp = p.getNumber();
                                    temp = temp.replaceAll(" ", "");
                                    temp = temp.replaceAll("-", "");
                                    temp = temp.replaceAll("\\(", "");
                                    temp = temp.replaceAll("\\)", "");
                                    if (temp.length() > 7)
                                        array_phone.put(temp);
                                }

                            }
                            for (Email e : contact.getEmails()) {
                                array_email.put(e.getAddress());
                            }

                            object.put("phone", array_phone);
                            object.put("email", array_email);

                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The same array object is stored under "data" on every pass, so after the
                        // loop it holds one entry per contact that serialized without error.
                        jsonObject.put("data", array);
                    }

                    refreshList();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            main_layout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Refills list_searchedContacts in place, so an adapter created once and bound to it sees
     * every later result. With no matches, the "no match" text appears only for a non-empty query;
     * with an empty query both views are hidden.
     */
    private void filterContacts(String query) {
        try {
            list_searchedContacts.clear();
            list_searchedContacts.addAll(Config.filterParticipantsEnterprise(query, listContacts));
            if (adapterContacts == null) {
                adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
                indexableleListView.setAdapter(adapterContacts);
            }
            adapterContacts.notifyDataSetChanged();
            if (list_searchedContacts.size() == 0) {
                if (query.length() > 0) {
                    no_match.setVisibility(View.VISIBLE);
                    indexableleListView.setVisibility(View.GONE);
                } else {
                    no_match.setVisibility(View.GONE);
                    indexableleListView.setVisibility(View.GONE);
                }
            } else {
                no_match.setVisibility(View.GONE);
                indexableleListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {
        /**
         * This field shadows the fragment's static listContacts inside this adapter.
         */
        ArrayList<Contact> listContacts;
        Context context;
        boolean isMultipleContacts;
        int positionOpened = -1;
        /**
         * Section 0 is "#", and sections 1 to 26 are A to Z. getPositionForSection depends on this
         * order.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public AdapterParticipants(Context context, ArrayList<Contact> listContacts, boolean isMultipleParticipants) {
            this.listContacts = listContacts;
            this.context = context;
            this.isMultipleContacts = isMultipleParticipants;
        }

        @Override
        public int getCount() {
            return listContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return listContacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, final ViewGroup viewGroup) {
            // Inflation happens only for new rows. The layout choice is fixed per adapter
            // instance, so recycled views always match the branch used below.
            if (view == null) {
                if (isMultipleContacts) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.phonebook_listitem, viewGroup, false);
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.item_selected_participant_row, viewGroup, false);
                }
            }

            final Contact mContact = listContacts.get(pos);

            if (mContact != null) {
                if (isMultipleContacts) {
                    TextView displayNameTextView = (TextView) view.findViewById(R.id.display_name);
                    displayNameTextView.setText(mContact.getDisplayName());
                } else {
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    tv_name.setText(mContact.getDisplayName());
                    // Contacts with id 0 are drawn struck through. The flag is cleared explicitly
                    // in the other branch because rows are recycled and would otherwise keep the
                    // strike from a previous contact.
                    if (mContact.getId() == 0) {
                        tv_name.setPaintFlags(tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tv_name.setPaintFlags(tv_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }


            return view;

        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // Walk back from the requested section to the nearest one that has contacts
            for (int i = section; i >= 0; i--) {
                // The scan is linear in the contact count for each section tried. For example, if
                // section 3 ("C") has no names, B, then A, then "#" are tried; if none match, 0 is
                // returned. Names starting with other symbols match no section, and empty or null
                // names are skipped.
                for (int j = 0; j < getCount(); j++) {
                    String name = listContacts.get(j).getDisplayName();
                    if (name == null || name.length() == 0) {
                        continue;
                    }
                    if (i == 0) {
                        // "#" section holds names starting with a digit
                        if (Character.isDigit(name.charAt(0)))
                            return j;
                    } else {
                        if (String.valueOf(name.charAt(0)).equalsIgnoreCase(String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int arg0) {
            return 0;
        }
    }

    /**
     * Reads the static listSelectedContacts directly, so any change to that list must be followed
     * by a notify for rows and count to stay in step.
     */
    public class RecyclerAdapterSelectedParticipants extends RecyclerView.Adapter<RecyclerAdapterSelectedParticipants.MyViewHolder> {


        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_delete;
            ImageView iv_image;
            LinearLayout layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.name);
                iv_delete = (ImageView) itemView.findViewById(R.id.delete_selected);
                iv_image = (ImageView) itemView.findViewById(R.id.image);
                layout = (LinearLayout) itemView.findViewById(R.id.linearlayout);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_selected_participants, parent, false);
            MyViewHolder holder = new MyViewHolder(itemview);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Contact c = listSelectedContacts.get(position);
            if (c != null) {
                holder.tv_name.setText(c.getDisplayName());
                // The strike flag is set or cleared on every bind, since holders are reused for
                // different contacts.
                if (c.getId() == 0) {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tv_name.setPaintFlags(holder.tv_name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A contact that is in a call cannot be removed, so the click does
                        // nothing.
                        if (!c.isInCall) {
                            // Non-recent contacts with a positive id and a real enterprise id (not
                            // blank and not the literal text "null") are handed to
                            // EnterpriseDirectoryFragment. Everything else is removed locally
                            // below.
                            if (!c.isRecent && c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) {
                                EnterpriseDirectoryFragment.updateSelectedContacts(c);
                            } else {
                                if (c.getId() > 0) {
                                    // The iterator allows removal during traversal without a
                                    // ConcurrentModificationException. The break after the first
                                    // id match means only one entry with that id is removed.
                                    Iterator<Contact> iterator = listSelectedContacts.iterator();
                                    while (iterator.hasNext()) {
                                        Contact contact = iterator.next();
                                        if ((contact != null) && (contact.getId() > 0) && (c.getId() > 0) && (contact.getId() == (c.getId()))) {
                                            c.setSelected(false);
                                            try {
                                                if ((c.getId() != 0) && (c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
                                                    c.isSelected = false;
                                                } else if (c.getId() != 0) {
                                                    // If the id is absent from phonebookHash, get
                                                    // returns null and the dereference throws. The catch
                                                    // absorbs that, so the entry is still removed below.
                                                    phonebookHash.get(c.getId()).isSelected = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            iterator.remove();
                                            // Selected entries are keyed by the contact's first
                                            // email address, first phone's normalized number, or
                                            // registered mobile. List.remove(Object) drops only
                                            // the first match, so removeAll with a singleton
                                            // clears any remaining duplicates of the same key.
                                            if (contact.getEmails().size() > 0) {
                                                if (selectedListContacts.containsKey(contact.getEmails().get(0).getAddress())) {
                                                    selectedListContacts.remove(contact.getEmails().get(0).getAddress());
                                                }
                                                if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
                                                    selectedList.remove(contact.getEmails().get(0).getAddress());
                                                    try {
                                                        selectedList.removeAll(Collections.singleton(contact.getEmails().get(0).getAddress()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            if (contact.getPhoneNumbers().size() > 0) {
                                                if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                    selectedListContacts.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                                    if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
                                                        selectedList.remove(contact.getPhoneNumbers().get(0).getNormalizedNumber());
                                                        try {
                                                            selectedList.removeAll(Collections.singleton(contact.getPhoneNumbers().get(0).getNormalizedNumber()));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else if (selectedListContacts.containsKey(contact.getPhoneNumbers().get(0))) {
                                                    selectedListContacts.remove(contact.getPhoneNumbers().get(0));
                                                    if (selectedList.contains(contact.getPhoneNumbers().get(0))) {
                                                        selectedList.remove(contact.getPhoneNumbers().get(0));
                                                        try {
                                                            selectedList.removeAll(Collections.singleton(contact.getPhoneNumbers().get(0)));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } else if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
                                                    selectedListContacts.remove(contact.getRegisteredMobile());
                                                    if (selectedList.contains(contact.getRegisteredMobile())) {
                                                        selectedList.remove(contact.getRegisteredMobile());
                                                        try {
                                                            selectedList.removeAll(Collections.singleton(contact.getRegisteredMobile()));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            updateTotalParticipants();
                                            notifyChanges();
                                            break;
                                        }
                                    }
                                } else {
                                    // Contacts with an id of 0 or below have no id to match on, so
                                    // they are removed by adapter position. That position is the
                                    // value captured when the row was bound, so the list must be
                                    // rebound after every change for it to still point at this
                                    // row. The size check skips the removal when the position is
                                    // past the end.
                                    try {
                                        ArrayList<Contact> temp = new ArrayList<>();
                                        temp.addAll(listSelectedContacts);
                                        if (temp.size() >= (position + 1)) {
                                            temp.remove(position);
                                        }

                                        // The same list instance is cleared and refilled rather
                                        // than replaced, because getItemCount and onBindViewHolder
                                        // read listSelectedContacts directly.
                                        listSelectedContacts.clear();
                                        listSelectedContacts.addAll(temp);
                                        updateTotalParticipants();
                                        notifyChanges();
                                    } catch (Exception e) {
                                    }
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
    }


}
