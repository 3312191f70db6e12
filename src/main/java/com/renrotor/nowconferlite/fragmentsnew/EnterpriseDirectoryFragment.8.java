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
import java.util.LinkedHashMap;

public class EnterpriseDirectoryFragment extends Fragment{

	static ExpandableListView indexableleListView;
	static AdapterParticipants innerAdapter;

	public static ArrayList<Contact> listSelectedContacts=new ArrayList<Contact>();
	public static ArrayList<Contact> listContacts=new ArrayList<Contact>();

    /**
     * Selected contacts keyed by email address, registered email, normalized number or registered
     * mobile. getGroupView looks up these keys. The map is static, so all fragment instances share
     * it.
     */
    static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();

    public class AdapterParticipants extends BaseAdapter implements SectionIndexer{
		Context context;
        int positionOpened=-1;
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		ArrayList<Contact> listContacts;

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

        /**
         * Toggles the inner list. Closing resets positionOpened to -1. Opening records the
         * position and builds a fresh adapter over the contact's inner contacts. Both paths
         * refresh the outer list held in the static indexableleListView.
         */
        private void showInnerListView(final Contact contact,final CheckBox checkbox,final ListView innerListView,int position){
            if (innerListView.getVisibility()==View.VISIBLE) {
                // item is already opened, close it
				positionOpened=-1;
                innerListView.setVisibility(View.GONE);
                indexableleListView.invalidateViews();
                indexableleListView.refreshDrawableState();
                notifyDataSetChanged();
                notifyChanges();
            }
            else {
				positionOpened=position;
				innerListView.setVisibility(View.VISIBLE);
                innerAdapter = new EnterpriseDirectoryFragment.AdapterParticipants(context, contact.innerContacts, true);
                innerListView.setAdapter(innerAdapter);
                notifyDataSetChanged();
            }
        }

		@Override
		public Object[] getSections() {
			// Each character of mSections becomes a one-letter section, so index 0 is "#" and
			// indexes 1 to 26 are A to Z.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {

			// Scans rows in list order and returns the first row whose name starts with the
			// section's character, compared without case. A null name, or a row that cannot be
			// read, ends the search with 0 rather than skipping that row.
			for (int i = 0; i < getCount(); i++) {

				String item;
				// Section 0 is "#", so this looks for a name whose first character is a digit 0 to
				// 9.
				if (sectionIndex == 0) {
					for (int j = 0; j <= 9; j++) {
						try{
							item = listContacts.get(i).getDisplayName();
						}catch(Exception e){
							item = null;
						}

						if(item == null) return 0;
						if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase())) {
							return i;
						}
					}
				} else {
					try{
						item = listContacts.get(i).getDisplayName();
					}catch (Exception e){
						item = null;
					}
					if(item == null){
						return 0;
					}
					if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(sectionIndex)).toString().toLowerCase())) {
						return i;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position maps to section 0.
			return 0;
		}

		class ViewHolder{
			View presenceLayout;
			public CheckBox checkbox;
			public TextView txtHeader;
			public  TextView txtTitle;
			public  TextView txtSummary;
			public ListView innerListView;
			public LinearLayout linear_layout;
			public LinearLayout layout_presence;
			public View clickableLayout;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public ImageView imgPlus;
			public TextView txtMobileResource;
			public TextView txtWebResource;
		}

	}

	public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {
		Context context;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		ArrayList<Contact> listContacts;

		public ExpandableContactAdapter(Context context, ArrayList<Contact> listContacts) {
			this.listContacts = listContacts;
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return listContacts.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with one or no inner contacts reports zero children, so only merged groups
			// can expand.
			return listContacts.get(groupPosition).innerContacts.size()>1?listContacts.get(groupPosition).innerContacts.size():0;
		}

		@Override
		public Contact getGroup(int groupPosition) {
			return listContacts.get(groupPosition);
		}

		@Override
		public Contact getChild(int groupPosition, int childPosition) {
			return listContacts.get(groupPosition).innerContacts.get(childPosition);
		}

		@Override
		public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
			final Contact contact = listContacts.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_directory_revisited, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// assign views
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
				holder.all_layout = (LinearLayout) convertView.findViewById(R.id.all_layout);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.innerListView.setVisibility(View.GONE);
				// A merged group counts as checked when any inner contact is selected, and that
				// result is written back to contact.isSelected.
				if(contact.innerContacts.size()>1){
					boolean isChecked=false;
					for(Contact innerContact:contact.innerContacts) {
						isChecked=innerContact.isSelected;
						if(isChecked){
							break;
						}
					}
					contact.isSelected=isChecked;
					holder.checkbox.setChecked(isChecked);
				}
				else{
					holder.checkbox.setChecked(contact.isSelected);
				}
				if(contact.innerContacts.size()>1){
					updateSummaryText(holder.txtSummary, contact.innerContacts);
				}
				else{
					String text_phone = "";
					// Only the first phone number and first email are considered. The phone wins,
					// the email is the fallback, and the text is empty when neither is set.
					if (contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals("")) {
						text_phone = contact.getPhoneNumbers().get(0).getNumber();
					} else if (contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals("")) {
						text_phone = contact.getEmails().get(0).getAddress();
					}

					// A single contact that is still marked selected is cleared once nothing
					// remains in listSelectedContacts.
					if (contact.isSelected && (listSelectedContacts == null || listSelectedContacts.size() == 0)) {
						holder.checkbox.setChecked(false);
						contact.isSelected = false;
					}
					if (contact.isSelected) {
						SpannableString content = new SpannableString(text_phone);
						holder.txtSummary.setText(content);
					}else{
						holder.txtSummary.setText(text_phone);
					}
				}

				// The checkbox only reflects state. Taps are handled elsewhere, and an unchecked
				// box is hidden rather than shown empty.
				holder.checkbox.setClickable(false);
				if(holder.checkbox.isChecked()) {
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
				}
				else{
					holder.checkbox.setVisibility(View.GONE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color_white));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color_white));
				}

				String tempTitle = contact.getDisplayName();
				// The first word is bolded only when the space comes after at least two
				// characters. For "Ann Lee" the index is 3, giving "<b>Ann</b>" followed by "
				// Lee". A space at index 0 or 1 bolds the whole name.
				int index = tempTitle.indexOf(" ");
				if (index > 1) {
					holder.txtTitle.setText(Html.fromHtml("<b>" + tempTitle.substring(0, index) + "</b> " + tempTitle.substring(index, tempTitle.length())));
				} else {
					holder.txtTitle.setText(Html.fromHtml("<b>" + tempTitle + "</b>"));
				}
				holder.txtHeader.setVisibility(View.VISIBLE);
				// The letter header appears only on the first row of each initial, compared in
				// upper case. Other rows keep the header visible but empty, so all rows have the
				// same height. An empty display name throws at charAt, and the outer catch then
				// leaves the rest of the row unset.
				if(position > 0) {
					if (("" + listContacts.get(position - 1).getDisplayName().toUpperCase().charAt(0))
							.equalsIgnoreCase("" + contact.getDisplayName().toUpperCase().charAt(0))) {
						holder.txtHeader.setText("");
						holder.txtHeader.setVisibility(View.VISIBLE);
					} else {
						holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
						holder.txtHeader.setVisibility(View.VISIBLE);
					}
				}else{
					holder.txtHeader.setText(("" + contact.getDisplayName().charAt(0)).toUpperCase());
					holder.txtHeader.setVisibility(View.VISIBLE);
				}
				// plus button is hidden in either case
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

			try {
				// Check if selected already
				boolean bFlagCheck = false;
				// This lookup overrides the checkbox state set above: when selectedListContacts is
				// null or empty, every row ends up unchecked, hidden and white, and
				// contact.isSelected is cleared. Keys are tried in order: each email address, the
				// registered email, each normalized phone number, then the registered mobile. The
				// first match stops the search.
				if (contact != null && selectedListContacts != null && selectedListContacts.size() > 0) {
					if(contact.getEmails()!=null && contact.getEmails().size() > 0){
						for(Email email : contact.getEmails()){
							if(email != null && email.getAddress() != null && !email.getAddress().trim().equalsIgnoreCase("") && selectedListContacts.containsKey(email.getAddress())){
								Contact contact1 = selectedListContacts.get(email.getAddress());
								// A stored entry matches if it has the same positive id as this
								// row, or if it is marked isEdit and has an enterprise id that is
								// neither blank nor the text "null". The same test is used for all
								// four keys.
								if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
									bFlagCheck = true;
									break;
								}
							}
						}
					}
					if (!bFlagCheck && contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredEmailId())) {
						Contact contact1 = selectedListContacts.get(contact.getRegisteredEmailId());
						if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
							bFlagCheck = true;
						}
					}
					if(!bFlagCheck && contact.getPhoneNumbers()!=null && contact.getPhoneNumbers().size() > 0){
						for(PhoneNumber phoneNumber : contact.getPhoneNumbers()){
							if(phoneNumber != null && phoneNumber.getNormalizedNumber() != null && !phoneNumber.getNormalizedNumber().trim().equalsIgnoreCase("") && !phoneNumber.getNormalizedNumber().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(phoneNumber.getNormalizedNumber())){
								Contact contact1 = selectedListContacts.get(phoneNumber.getNormalizedNumber());
								if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
									bFlagCheck = true;
									break;
								}
							}
						}
					}

					if (!bFlagCheck && contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equalsIgnoreCase("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null") && selectedListContacts.containsKey(contact.getRegisteredMobile())) {
						Contact contact1 = selectedListContacts.get(contact.getRegisteredMobile());
						if((contact1 != null && contact1.getId() > 0 && contact1.getId() == contact.getId()) || (contact1.isEdit && contact1.getEnterpriseId() != null && !contact1.getEnterpriseId().trim().equalsIgnoreCase("") && !contact1.getEnterpriseId().trim().equalsIgnoreCase("null"))) {
							bFlagCheck = true;
						}
					}
				}
				if (bFlagCheck) {
					holder.checkbox.setChecked(true);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.linear_layout.setBackgroundColor(getResources().getColor(R.color.color8));
					holder.txtHeader.setBackgroundColor(getResources().getColor(R.color.color8));
					contact.isSelected = true;
				} else {
					holder.checkbox.setChecked(false);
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

		class ViewHolder{
			View presenceLayout;
			public CheckBox checkbox;
			public TextView txtHeader;
			public  TextView txtTitle;
			public  TextView txtSummary;
			public ListView innerListView;
			public LinearLayout linear_layout;
			public LinearLayout layout_presence;
			public View clickableLayout;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public ImageView imgPlus;
			public TextView txtMobileResource;
			public TextView txtWebResource;
			public LinearLayout recent_layout;
			public LinearLayout all_layout;
		}

	}


}
