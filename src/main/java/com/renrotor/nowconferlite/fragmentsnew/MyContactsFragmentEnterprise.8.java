package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fragment listing recent contacts followed by all contacts. The contact lists, selection map and
 * adapter references are static, so every instance of this fragment shares them.
 */
public class MyContactsFragmentEnterprise extends Fragment {

    public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
    public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    static ExpandableContactAdapter adapterContacts;
    static ExpandableListView indexableleListView;
    static AdapterParticipants innerAdapter;
    View recentLayout = null;
    /**
     * Selected contacts keyed by email address, registered email, normalized phone number or
     * registered mobile, as looked up at the end of getGroupView. One contact can appear under
     * several keys.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
    private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
    private ArrayList<Contact> listRecentContactsRenew = new ArrayList<Contact>();
    // Group row views of the recent contacts, keyed by contact id
    private HashMap<Long, View> recentViews = new HashMap<Long, View>();


    /**
     * Flat adapter for a contact's inner contacts, with a letter index over its own listContacts.
     */
    public class AdapterParticipants extends BaseAdapter implements SectionIndexer {
        /**
         * Position of the row whose inner list is open; -1 when none is open.
         */
        int positionOpened = -1;
        ArrayList<Contact> listContacts;
        Context context;
        class ViewHolder {
            public TextView txtHeader, txtTitle, txtSummary, txtWebResource;
            public TextView txtMobileResource;
            public CheckBox checkbox;
            public ImageView imgPlus, imgMobileResource, imgWebResource;
            public android.widget.ListView innerListView;
            public LinearLayout layout_presence, linear_layout;
            View presenceLayout;
            public View clickableLayout;
        }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Toggles the inner list of a contact group, attaching a fresh inner adapter when it opens
    private void showInnerListView(final Contact contact, final CheckBox checkbox, android.widget.ListView innerListView, int position) {
        if (innerListView.getVisibility() == View.VISIBLE) {
            positionOpened = -1;
            innerListView.setVisibility(View.GONE);
            indexableleListView.invalidateViews();
            indexableleListView.refreshDrawableState();
            notifyDataSetChanged();
            notifyChanges();
        } else {
            positionOpened = position;
            innerListView.setVisibility(View.VISIBLE);
            innerAdapter = new AdapterParticipants(context, contact.innerContacts, true);
            innerListView.setAdapter(innerAdapter);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String item = null;
                if(sectionIndex == 0){
                    // "#" section: first contact whose name starts with a digit
                    for (int j=0; j<=9; j++){
                        try {
                            item = listContacts.get(i).getDisplayName();
                        }catch (Exception e) {
                            item = null;
                        }
                        if (item == null) {
                            return 0;
                        }
                        if (("" + item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf("" + j).toString().toLowerCase())) {
                            return i;
                        }
                    }
                }else {
                    try {
                        item = listContacts.get(i).getDisplayName();
                    }catch (Exception e){
                        item = null;
                    }
                    if(item == null){
                        return 0;
                    }
                    if (("" + item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(sectionIndex)).toString().toLowerCase())) {
                        return i;
                    }
                }
            }
            return 0;
    }

    /**
     * Index 0 is "#" and 1-26 are A-Z. getSections and getPositionForSection both index into this
     * string, so they must stay in step.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per entry of mSections: 27 sections, "#" first.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
    }

    /**
     * Groups are the recent contacts first, then all contacts. A group whose contact has more than
     * one inner contact expands into those inner contacts.
     */
    public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Context context;
        ArrayList<Contact> listContacts;
        /**
         * Stays -1 until getGroupCount runs. getGroupCount refreshes it on every call, and the row
         * methods below use it to shift group positions into listContacts.
         */
        int recentCount = -1;


        public ExpandableContactAdapter(Context context, ArrayList<Contact> listContacts) {
            this.context = context;
            this.listContacts = listContacts;

        }

        // Recent contacts come first, followed by all contacts
        @Override
        public int getGroupCount() {
            recentCount = listRecentContacts.size();
            int groupCount = 0;
            groupCount += (listRecentContacts.size());
            groupCount += listContacts.size();
            return groupCount;
        }

        @Override
        public int getChildrenCount(int i) {
            int childrenCount;
            // A contact with zero or one inner contact has no children; with three it has three.
            if (recentCount > 0 && listRecentContacts.size() - 1 >= i) {
                childrenCount = (listRecentContacts.get(i).innerContacts.size() > 1) ? listRecentContacts.get(i).innerContacts.size() : 0;
            } else {
                if (recentCount > 0) {
                    // Shifts past the recent groups. With 2 recent contacts, group 5 maps to
                    // listContacts index 3.
                    i = i - recentCount;
                }
                childrenCount = (listContacts.get(i).innerContacts.size() > 1) ? listContacts.get(i).innerContacts.size() : 0;
            }
            return childrenCount;
        }

        @Override
        public Contact getGroup(int i) {
            if (recentCount > 0 && listRecentContacts.size() - 1 >= i) {
                return listRecentContacts.get(i);
            } else {
                if (recentCount > 0) {
                    i = i - recentCount;
                }
                return listContacts.get(i);
            }
        }

        @Override
        public Contact getChild(int i, int j) {
            // Uses recentCount where getGroup uses the live list size. These only agree while
            // recentCount is current, that is, after getGroupCount.
            if (recentCount > 0 && i < recentCount) {
                return listRecentContacts.get(i).innerContacts.get(j);
            } else {
                if (recentCount > 0) {
                    i = i - recentCount;
                }
                return listContacts.get(i).innerContacts.get(j);
            }
        }

        class ViewHolder {
            public TextView txtHeader, txtTitle, txtSummary, txtWebResource;
            public TextView txtMobileResource;
            public CheckBox checkbox;
            public ImageView imgPlus, imgMobileResource, imgWebResource;
            public ImageView up_arrow,down_arrow;
            public ListView innerListView;
            public LinearLayout layout_presence, linear_layout,recent_layout,all_layout;
            View presenceLayout;
            public View clickableLayout;
        }

        /**
         * Returns the on-screen row for a group, or null when it is scrolled out of view. For
         * example, a group at flat position 9 with first visible position 4 is child 5.
         */
        public View getGroupView(ExpandableListView expandableListView, int i) {
            long packedPos = ExpandableListView.getPackedPositionForGroup(i);
            int flatPos = expandableListView.getFlatListPosition(packedPos);
            int first = expandableListView.getFirstVisiblePosition();
            return expandableListView.getChildAt(flatPos - first);
        }

        @Override
        public View getGroupView(int position, boolean b, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflate = LayoutInflater.from(context);
                convertView = inflate.inflate(R.layout.layout_directory_revisited, null);
                // The holder is reused, but its fields are looked up again with findViewById on
                // every bind below.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Contact contact;

            // When recentCount is 0 or -1, every position falls through to listContacts unshifted.
            if (position < recentCount) {
                contact = listRecentContacts.get(position);
                recentViews.put(contact.getId(),convertView);
            } else {
                int newPos = position;
                if (recentCount > 0) {
                    newPos = newPos - recentCount;
                }
                contact = listContacts.get(newPos);
            }

            if(contact != null){
            try {
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.presenceLayout = convertView.findViewById(R.id.presenceLayout);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.name);
                holder.txtHeader = (TextView) convertView.findViewById(R.id.header);
                holder.txtSummary = (TextView) convertView.findViewById(R.id.summary_text);
                holder.innerListView = (ListView) convertView.findViewById(R.id.innerListView);
                holder.layout_presence = (LinearLayout) convertView.findViewById(R.id.presenceLayout);
                holder.txtMobileResource = (TextView) convertView.findViewById(R.id.resource_text_mobile);
                holder.txtWebResource = (TextView) convertView.findViewById(R.id.resource_text_web);
                holder.imgMobileResource = (ImageView) convertView.findViewById(R.id.resourceMobile);
                holder.imgWebResource = (ImageView) convertView.findViewById(R.id.resourceWeb);
                holder.imgPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
                holder.linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
                holder.clickableLayout = convertView.findViewById(R.id.clickableLayout);
                holder.recent_layout = (LinearLayout) convertView.findViewById(R.id.recent_layout);
                holder.down_arrow = (ImageView)convertView.findViewById(R.id.down_arrow);
                holder.up_arrow = (ImageView)convertView.findViewById(R.id.up_arrow);
                holder.all_layout =  (LinearLayout)convertView.findViewById(R.id.all_layout);


                    // Recycled rows may come from a selected or expanded contact, so the checkbox
                    // and inner list are reset on every bind.
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.innerListView.setVisibility(View.GONE);

                // The recent header with its arrows is added to the list once, the first time a
                // recent row 0 is bound. The header-count check keeps it from being added twice,
                // and the header stays after the recents are collapsed.
                if (recentCount > 0 && position == 0) {
                    holder.recent_layout.setVisibility(View.GONE);
                    holder.all_layout.setVisibility(View.GONE);
                    holder.up_arrow.setVisibility(View.GONE);
                    holder.down_arrow.setVisibility(View.GONE);
                    if(indexableleListView.getHeaderViewsCount()== 0) {
                         recentLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_layout, null, false);
                        if(recentLayout != null){
                            indexableleListView.addHeaderView(recentLayout);
                            final ImageView up_arrow = (ImageView)recentLayout.findViewById(R.id.up_arrow);
                            final ImageView down_arrow = (ImageView)recentLayout.findViewById(R.id.down_arrow);
                            up_arrow.setVisibility(View.VISIBLE);
                            up_arrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    down_arrow.setVisibility(View.VISIBLE);
                                    up_arrow.setVisibility(View.GONE);
                                    //after clicking up arrow remove list from list view
                                    listRecentContactsRenew.clear();
                                    listRecentContactsRenew.addAll(listRecentContacts);
                                    listRecentContacts.clear();
                                    adapterContacts.notifyDataSetChanged();
                                }
                            });
                            down_arrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    up_arrow.setVisibility(View.VISIBLE);
                                    down_arrow.setVisibility(View.GONE);
                                    //after clicking down arrow put the hidden recent contacts back into the list
                                    listRecentContacts.addAll(listRecentContactsRenew);
                                    adapterContacts.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else if (position < recentCount) {
                    holder.recent_layout.setVisibility(View.GONE);
                    holder.all_layout.setVisibility(View.GONE);
                } else {
                    // The "all contacts" label goes on the first row of listContacts. That row is
                    // position 0 when there are no recents, or position recentCount otherwise.
                    if (recentCount == 0 && position == 0){
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.VISIBLE);
                    }else if(recentCount == position){
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.recent_layout.setVisibility(View.GONE);
                        holder.all_layout.setVisibility(View.GONE);
                    }
                }



                // A contact with several inner contacts counts as selected when any inner contact
                // is selected, and that result is written back to the contact.
                if (contact.innerContacts.size() > 1) {
                    boolean isSelected = false;
                    for (Contact contactInner : contact.innerContacts) {
                        isSelected = contactInner.isSelected;
                        if (isSelected) {
                            break;
                        }
                    }
                    contact.isSelected = isSelected;
                    holder.checkbox.setChecked(isSelected);
                } else {
                    holder.checkbox.setChecked(contact.isSelected);
                }

                if (contact.innerContacts.size() > 1) {
                    updateSummaryText(holder.txtSummary, contact.innerContacts);
                } else {
                    String summary = "";
                    // Summary text is the first phone number if it is non-empty, else the first
                    // email if it is non-empty, else an empty string.
                    if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
                        summary = contact.getPhoneNumbers().get(0).getNumber();
                    } else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
                        summary = contact.getEmails().get(0).getAddress();
                    }

                    // A selected flag is dropped when listSelectedContacts is null or empty.
                    if (contact.isSelected && (listSelectedContacts == null || listSelectedContacts.size() == 0)) {
                        (holder.checkbox).setChecked(false);
                        contact.isSelected = false;
                    }
                    if (contact.isSelected) {
                        SpannableString str = new SpannableString(summary);
                        holder.txtSummary.setText(str);
                    } else {
                        holder.txtSummary.setText(summary);
                    }
                }

                // The checkbox only displays state; taps go to the row.
                holder.checkbox.setClickable(false);

                // This selection styling is provisional: the match block after this try always
                // runs and sets the checkbox, backgrounds and isSelected again.
                if (!holder.checkbox.isChecked() && !contact.isSelected) {
                    holder.checkbox.setVisibility(View.GONE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
                } else {
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.checkbox.setChecked(true);
                    contact.isSelected = true;
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
                }

                String title = contact.getDisplayName();
                // The first word is bolded only when the space is at index 2 or later. "Ann Lee"
                // shows Ann in bold. "A Lee" has its space at index 1, so the whole name is bold.
                int indexOf = title.indexOf(" ");

                if (indexOf > 1) {
                    String substring1 = title.substring(0, indexOf);
                    String substring2 = title.substring(indexOf, title.length());

                    holder.txtTitle.setText(Html.fromHtml("<b>" + substring1 + "</b> " + substring2));
                } else {
                    holder.txtTitle.setText(Html.fromHtml("<b>" + title + "</b>"));
                }

                holder.txtHeader.setVisibility(View.VISIBLE);
                // Recent rows get an empty header. A contact in the all-contacts part shows its
                // capital initial only when the previous contact in listContacts starts with a
                // different letter. "Adam", "Alan", "Ben" give "A", "", "B".
                if (recentCount > 0 && position < recentCount) {
                    holder.txtHeader.setVisibility(View.VISIBLE);
                    holder.txtHeader.setText("");
                } else if (position > 0) {
                    if (recentCount > 0) {
                        // position is rebased into listContacts here, so code below must not treat
                        // it as the group position.
                        position = position - recentCount;
                    }
                    if (position > 0) {
                        String pre = "" + (listContacts.get(position - 1).getDisplayName().toUpperCase()).charAt(0);
                        String next = "" + (contact.getDisplayName().toUpperCase()).charAt(0);
                        if (!pre.equalsIgnoreCase(next)) {
                            holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtHeader.setText("");
                            holder.txtHeader.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                        holder.txtHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
                    holder.txtHeader.setVisibility(View.VISIBLE);
                }

                try {
                    if (contact != null && (contact.isNowConferContact || (contact.getEmpId() != null && !contact.getEmpId().trim().equals("")))) {
                        holder.imgPlus.setVisibility(View.GONE);
                    } else {
                        holder.imgPlus.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            // A contact counts as selected when one of its addresses or numbers maps to the same contact id
            try {
                boolean isMatch = false;
                if(contact != null && (selectedListContacts != null && selectedListContacts.size() > 0)){

                    if(contact.getEmails() != null && contact.getEmails().size() > 0){
                        for(Email email : contact.getEmails()){
                            if(email != null && email.getAddress() != null && !email.getAddress().trim().equalsIgnoreCase("") && selectedListContacts.containsKey(email.getAddress())){
                                Contact contactSelected = selectedListContacts.get(email.getAddress());
                                if(contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()){
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(!isMatch) {
                        // Blank values and the literal string "null" are never looked up.
                        if (contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredEmailId())) {
                            Contact contactSelected = selectedListContacts.get(contact.getRegisteredEmailId());
                            if (contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()) {
                                isMatch = true;
                            }
                        }
                    }

                    if(!isMatch){
                        if(contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0){
                            for(PhoneNumber phone : contact.getPhoneNumbers()){
                                if(phone != null && phone.getNormalizedNumber() != null && !phone.getNormalizedNumber().trim().equalsIgnoreCase("") && !phone.getNormalizedNumber().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(phone.getNormalizedNumber())){
                                    Contact contactSelected = selectedListContacts.get(phone.getNormalizedNumber());
                                    if(contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()){
                                        isMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(!isMatch) {
                        if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
                            Contact contactSelected = selectedListContacts.get(contact.getRegisteredMobile());
                            if (contactSelected != null && contactSelected.getId() > 0 && contactSelected.getId() == contact.getId()) {
                                isMatch = true;
                            }
                        }
                    }
                }

                // This outcome is final for the row and overrides the selection set inside the
                // earlier try.
                if(isMatch){
                    (holder.checkbox).setChecked(true);
                    holder.checkbox.setVisibility(View.VISIBLE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
                    contact.isSelected = true;
                }else {
                    (holder.checkbox).setChecked(false);
                    holder.checkbox.setVisibility(View.GONE);
                    holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
                    contact.isSelected = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

                return convertView;

        }
    }

}
