package com.renrotor.nowconferlite.fragmentsnew;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import com.renrotor.nowconferlite.contacts.Contact;

import java.util.ArrayList;

public class EnterpriseDirectoryFragment extends Fragment {

	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();

	public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {
		/**
		 * Shadows the static outer listContacts; section lookups read this field by group
		 * position.
		 */
		ArrayList<Contact> listContacts;

		/**
		 * Section index maps to a character here: 0 is "#", 1 is "A", 26 is "Z".
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		class ViewHolder {
			public LinearLayout all_layout;
			public ImageView imgPlus;
			public LinearLayout recent_layout;
			public LinearLayout linear_layout;

			public TextView txtHeader;
			public LinearLayout layout_presence;
			View presenceLayout;

			public ImageView imgWebResource;
			public ImageView imgMobileResource;
			public TextView txtWebResource;
			public TextView txtMobileResource;
			public CheckBox checkbox;
			public View clickableLayout;
			public TextView txtTitle;
			public TextView txtSummary;
			public ListView innerListView;

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Returns the first group whose name starts with the section's character, ignoring case;
		 * section 0 matches any leading digit. A missing contact or null name ends the scan with
		 * 0, as does no match.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getGroupCount(); i++) {
				if (section == 0) {
					// # sign: names starting with a digit
					for (int j = 0; j <= 9; j++) {
						String displayName = null;
						try {
							displayName = listContacts.get(i).getDisplayName();
						}
						catch (Exception e) {
						}
						// A failed lookup leaves displayName null, so positions past the list's
						// end also return 0.
						if (displayName == null) {
							return 0;
						}
						if (String.valueOf(displayName.charAt(0)).toLowerCase()
								.equalsIgnoreCase(String.valueOf(String.valueOf(j)).toString().toLowerCase()))
							return i;
					}
				}
				else {

					String displayName = null;
					try {
						displayName = listContacts.get(i).getDisplayName();
					}
					catch (Exception e) {

					}

					if (displayName == null) {
						return 0;
					}

					if (String.valueOf(displayName.charAt(0)).toLowerCase()
							.equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
						return i;
				}
			}
			return 0;
		}

		/**
		 * Always 0, whatever the position.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Index i holds mSections.charAt(i), matching the indexes getPositionForSection
			// receives.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

	}
}
