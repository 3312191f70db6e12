package com.renrotor.nowconferlite.fragmentsnew;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The selection state is held in static fields, so it is shared by every instance of this fragment
 * and survives recreating it.
 */
public class MyContactsFragmentEnterprise extends Fragment {
	public static boolean isPSTNEnabled;
	/**
	 * This caps the count checked before any contact is added.
	 */
	public static int maxParticipant = 1000;
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	/**
	 * When true, a new pick is refused if its email, number or empId is already taken.
	 */
	public static boolean typeInCall = true;
	static ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * This maps each selection key (an email, a normalized number or a registered mobile) to its
	 * contact, in insertion order. The recent-row binding looks up entries here by registered
	 * mobile or email.
	 */
	static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
	/**
	 * When true, participants present in listPreviouslySelectedContacts cannot be deselected, and
	 * they count toward maxParticipant.
	 */
	static boolean disableRemoveParticipant = false;
	private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
	/**
	 * This is compared with "audio" and "video" to pick the add rules.
	 */
	String conf_type = "audio";
	ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
	SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();

	/**
	 * Groups are laid out with the recent entries first, at positions 0 to recentCount-1, followed
	 * by the contact list. A recentCount of -1 or 0 means there is no recent section.
	 */
	public class ExpandableContactAdapter extends BaseExpandableListAdapter implements SectionIndexer {
		Context context;
		ArrayList<Contact> listContacts;
		/**
		 * Index 0, "#", stands for names starting with a digit. Indexes 1 to 26 are the letters.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int recentCount = -1;

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			ViewHolder holder;
			String contactName;
			String email;
			// Rows are recycled. The holder travels with the view as its tag, and its fields are
			// looked up again on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_multiple_contacts_new, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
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
			// A recycled row may carry state from another contact, so visibility is reset here.
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.innerListView.setVisibility(View.GONE);
			Contact contactObj = getChild(groupPosition, childPosition);
			if (contactObj != null) {
				// Recent entries take their selection state from the shared selection map
				if (recentCount > 0 && groupPosition < recentCount) {
					contactObj.isSelected = false;
					try {
						if (contactObj.getRegisteredMobile() != null && !contactObj.getRegisteredMobile().trim().equalsIgnoreCase("") && selectedListContacts != null && selectedListContacts.size() > 0) {
							if (selectedListContacts.containsKey(contactObj.getRegisteredMobile())) {
								Contact contactTemp = selectedListContacts.get(contactObj.getRegisteredMobile());
								if (contactTemp != null && contactObj.getId() == contactTemp.getId()) {
									contactObj.isSelected = true;
								}
							}
						}
						if (contactObj.getRegisteredEmailId() != null && !contactObj.getRegisteredEmailId().trim().equalsIgnoreCase("") && selectedListContacts != null && selectedListContacts.size() > 0) {
							if (selectedListContacts.containsKey(contactObj.getRegisteredEmailId())) {
								Contact contactTemp = selectedListContacts.get(contactObj.getRegisteredEmailId());
								if (contactTemp != null && contactObj.getId() == contactTemp.getId()) {
									contactObj.isSelected = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			holder.innerListView.setVisibility(View.GONE);
			holder.txtSummary.setVisibility(View.GONE);

			holder.checkbox.setChecked(contactObj.isSelected);
			// The checkbox only mirrors state. Clicks are handled by clickableLayout below.
			holder.checkbox.setClickable(false);
			holder.txtHeader.setVisibility(View.GONE);
			if (contactObj != null) {
				// The first phone number is preferred as the title, then the first email.
				if (contactObj.getPhoneNumbers().size() > 0 && !contactObj.getPhoneNumbers().get(0).getNumber().equals("")) {
					contactName = contactObj.getPhoneNumbers().get(0).getNumber();
					holder.txtTitle.setText(contactName);

				} else if (contactObj.getEmails().size() > 0 && !contactObj.getEmails().get(0).getAddress().equals("")) {
					email = contactObj.getEmails().get(0).getAddress();
					holder.txtTitle.setText(email);

				}
			}
			final ViewHolder holder2 = holder;
			final Contact contact = contactObj;
			// Adding runs its checks in order: audio permission and credit, capacity, video
			// eligibility, self, duplicates. Only then does it clear older selections for the
			// group and validate. Any failed check returns before the selection state changes.
			holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (conf_type.equals("audio")) {
						// In an audio call, a contact with no email needs a verified own number
						// and PSTN enabled. Contacts with at least one email skip both checks.
						if (!sp.getBoolean("num_verified", false) && contact.getEmails().size() <= 0) {
							SafeToast.makeText(getActivity(), getString(R.string.error_premissions_add_number_to_conference), Toast.LENGTH_SHORT).show();
							return;
						} else if (!isPSTNEnabled && contact.getEmails().size() <= 0) {
							SafeToast.makeText(getActivity(), getString(R.string.error_low_balance_credits), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Capacity is checked only when adding. With maxParticipant 1000, a 1001st
					// pick is refused. When removal is disabled, 400 previous plus 600 selected
					// also reaches the limit.
					if (!holder2.checkbox.isChecked()) {
						if (listSelectedContacts.size() >= maxParticipant) {
							SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a audio call", Toast.LENGTH_SHORT).show();
							return;
						} else if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
							if ((listPreviouslySelectedContacts.size() + listSelectedContacts.size()) >= maxParticipant) {
								SafeToast.makeText(getActivity(), "You cannot add more than " + maxParticipant + " participants in a " + conf_type + " call", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// Video calls accept only contacts flagged isNowConferContact. This applies
					// only when adding.
					if (conf_type.equals("video") && !holder2.checkbox.isChecked() && !contact.isNowConferContact) {
						SafeToast.makeText(getActivity(), getString(R.string.error_user_not_in_nowconfer), Toast.LENGTH_SHORT).show();
						return;
					}
					if (!holder2.checkbox.isChecked()) {
						if (contact.getPhoneNumbers().size() > 0) {
							if (contact.getPhoneNumbers().get(0).getNumber() != null) {
								if (Config.checkSelfUser(contact.getPhoneNumbers().get(0).getNumber())) {
									SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						if (contact.getEmails().size() > 0) {
							if (contact.getEmails().get(0).getAddress() != null) {
								if (Config.checkSelfUser(contact.getEmails().get(0).getAddress())) {
									SafeToast.makeText(getActivity(), getString(R.string.cannot_add_self), Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						// The duplicate checks run only while typeInCall is set. The email key is
						// recorded here, before the phone number is checked.
						if (typeInCall) {
							if (contact.getEmails().size() > 0) {
								if (selectedList.contains(contact.getEmails().get(0).getAddress())) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								selectedList.add(contact.getEmails().get(0).getAddress());
								selectedListContacts.put(contact.getEmails().get(0).getAddress(), contact);
							}
							if (contact.getPhoneNumbers().size() > 0) {
								if (selectedList.contains(contact.getPhoneNumbers().get(0).getNormalizedNumber())) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}
								if (Config.checkIfAlreadyAdded(selectedList, contact.getPhoneNumbers().get(0))) {
									SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
									return;
								}

							}
							// Contacts whose empId is already in the call are refused.
							if (listAlreadyAddedInCall.contains(contact.getEmpId())) {
								SafeToast.makeText(getActivity(), getString(R.string.user_already_added), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Before the new selection is validated, any already selected contact
						// whose id matches one of this group's inner contacts is deselected. Its
						// keys are dropped from selectedList and selectedListContacts.
						if (recentCount > 0 && groupPosition < recentCount) {
							for (Contact contact123 : listRecentContacts.get(groupPosition).innerContacts) {
								for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {
									Contact listContact = it.next();
									if (listContact.getId() == contact123.getId()) {
										if (listContact.isSelected) {
											listContact.isSelected = false;
											it.remove();
											if (listContact.getEmails().size() > 0) {
												// selectedList can hold the same key more than once.
												// remove() drops only the first copy, and removeAll
												// with a singleton drops the rest. For example,
												// ["a@x", "a@x"] ends up empty.
												if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
													selectedList.remove(listContact.getEmails().get(0).getAddress());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
													selectedListContacts.remove(listContact.getEmails().get(0).getAddress());


											}
											if (listContact.getPhoneNumbers().size() > 0 ) {
												if(selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												{
													selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
												}
												else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
													selectedList.remove(listContact.getPhoneNumbers().get(0));
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0)));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0)))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0));
												} else if ((listContact.getRegisteredMobile() != null && !listContact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile())) {
														selectedListContacts.remove(listContact.getRegisteredMobile());
														if (selectedList.contains(listContact.getRegisteredMobile())) {
															selectedList.remove(listContact.getRegisteredMobile());
															try {
																selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}

													}
												} else if ((contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(contact.getRegisteredMobile())) {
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
											}
										}
									}
								}
							}
						} else {
							// Rows after the recent section index the contact list shifted by
							// recentCount. For example, groupPosition 5 with recentCount 3 reads
							// listContacts index 2. When recentCount is 0 or -1, groupPosition is
							// used as is.
							int recentCount_temp = groupPosition;
							if (recentCount > 0) {
								recentCount_temp = groupPosition - recentCount;
							}
							// This listContacts is the adapter's own field, which hides the
							// fragment's static list of the same name.
							for (Contact contact123 : listContacts.get(recentCount_temp).innerContacts) {
								for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {
									Contact listContact = it.next();
									if (listContact.getId() == contact123.getId()) {
										if (listContact.isSelected) {
											listContact.isSelected = false;
											it.remove();
											if (listContact.getEmails().size() > 0) {
												if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
													selectedList.remove(listContact.getEmails().get(0).getAddress());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
													selectedListContacts.remove(listContact.getEmails().get(0).getAddress());

											}
											if (listContact.getPhoneNumbers().size() > 0) {
												if(selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												{
													selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
												}
												else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
													selectedList.remove(listContact.getPhoneNumbers().get(0));
													try {
														selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0)));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0)))
														selectedListContacts.remove(listContact.getPhoneNumbers().get(0));
												} else if ((listContact.getRegisteredMobile() != null && !listContact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(listContact.getRegisteredMobile())) {
														selectedListContacts.remove(listContact.getRegisteredMobile());
														if (selectedList.contains(listContact.getRegisteredMobile())) {
															selectedList.remove(listContact.getRegisteredMobile());
															try {
																selectedList.removeAll(Collections.singleton(listContact.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}

													}
												} else if ((contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals(""))) {
													if (selectedListContacts.containsKey(contact.getRegisteredMobile())) {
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
											}
										}
									}
								}
							}
						}
						updateTotalParticipants();
						updateSummaryText(holder2.txtSummary, contact.innerContacts);

						// The registered mobile and email are taken from the first phone number
						// and first email before validation. They fall back to "" when absent. The
						// recent-row binding and the removal guard read these values later.
						if (contact != null) {
							if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 0 && contact.getPhoneNumbers().get(0).getNumber() != null) {
								contact.setRegisteredMobile(contact.getPhoneNumbers().get(0).getNumber());
							} else {
								contact.setRegisteredMobile("");
							}
							if (contact.getEmails() != null && contact.getEmails().size() > 0 && contact.getEmails().get(0).getAddress() != null) {
								contact.setRegisteredEmailId(contact.getEmails().get(0).getAddress());
							} else {
								contact.setRegisteredEmailId("");
							}
						}

						// Validation runs only for a contact with at least one phone number or
						// email. A contact with neither is never selected here.
						if (contact.getPhoneNumbers().size() > 0) {
							validateNumber_Contacts1(getActivity(), listSelectedContacts, contact,holder2.checkbox);
						} else if (contact.getEmails().size() > 0) {
							validateNumber_Contacts1(getActivity(), listSelectedContacts, contact,holder2.checkbox);
						}
						// The total is refreshed again because validation may have changed
						// listSelectedContacts.
						updateTotalParticipants();
					} else {
						// Participants already in the call cannot be removed when removal is disabled
						boolean isAvailable = false;
						if (contact != null) {
							if (disableRemoveParticipant && listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
								for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
									if (contact.getRegisteredEmailId() != null && !contact.getRegisteredEmailId().trim().equals("") && !contact.getRegisteredEmailId().trim().equalsIgnoreCase("null")) {
										if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equalsIgnoreCase("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
											if (contact.getRegisteredEmailId().equals(participantInfo.getEmailId())) {
												isAvailable = true;
												break;
											}
										}
									}
									if (contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals("") && !contact.getRegisteredMobile().trim().equalsIgnoreCase("null")) {
										if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
											String mobileNumber = participantInfo.getMobileNumber();

											if (contact.getRegisteredMobile().equals(participantInfo.getMobileNumber())) {
												isAvailable = true;
												break;
											} else if (!mobileNumber.startsWith("+")) {
												mobileNumber = "+" + mobileNumber;
											}

											if (mobileNumber.equals(contact.getRegisteredMobile())) {
												isAvailable = true;
												break;
											}
										}
									}
								}
							}
						}


						// A protected participant returns here, so the checkbox stays checked and
						// notifyChanges is not called.
						if (isAvailable) {
							return;
						}
						if (!isAvailable) {
							// The loop breaks right after removing from the list directly rather
							// than through the iterator, so the iterator is never advanced after
							// the list changes. Keep the break, or switch to it.remove(), to avoid
							// a ConcurrentModificationException.
							for (Iterator<Contact> it = listSelectedContacts.iterator(); it.hasNext(); ) {

								Contact listContact = it.next();
								// Entries are removed only while contact.isSelected is true.
								// Otherwise no keys are cleared, and only the checkbox below is
								// reset.
								if (listContact.getId() == contact.getId() &&
										contact.isSelected) {
									listSelectedContacts.remove(listContact);
									contact.setSelected(false);
									contact.isSelected = false;
									if (listContact.getEmails().size() > 0) {
										if (selectedList.contains(listContact.getEmails().get(0).getAddress())) {
											selectedList.remove(listContact.getEmails().get(0).getAddress());
											try {
												selectedList.removeAll(Collections.singleton(listContact.getEmails().get(0).getAddress()));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (selectedListContacts.containsKey(listContact.getEmails().get(0).getAddress()))
											selectedListContacts.remove(listContact.getEmails().get(0).getAddress());

									}
									if (listContact.getPhoneNumbers().size() > 0) {
										if (selectedList.contains(listContact.getPhoneNumbers().get(0).getNormalizedNumber())) {
											selectedList.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());
											try {
												selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0).getNormalizedNumber()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0).getNormalizedNumber()))
												selectedListContacts.remove(listContact.getPhoneNumbers().get(0).getNormalizedNumber());

										} else if (Config.checkIfAlreadyAdded(selectedList, listContact.getPhoneNumbers().get(0))) {
											selectedList.remove(listContact.getPhoneNumbers().get(0));
											try {
												selectedList.removeAll(Collections.singleton(listContact.getPhoneNumbers().get(0)));
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (selectedListContacts.containsKey(listContact.getPhoneNumbers().get(0)))
												selectedListContacts.remove(listContact.getPhoneNumbers().get(0));
										} else if ((contact.getRegisteredMobile() != null && !contact.getRegisteredMobile().trim().equals(""))) {
											if (selectedListContacts.containsKey(contact.getRegisteredMobile())) {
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
									}
									break;
								}
							}
							// The checkbox is cleared whether or not a matching selected entry was
							// found.
							holder2.checkbox.setChecked(false);
							updateTotalParticipants();
							updateSummaryText(holder2.txtSummary, contact.innerContacts);
						}
					}
					// Every click that gets this far refreshes the list, whether it added or
					// removed a contact.
					notifyChanges();
				}

			});
			try {
				if (contactObj != null && (contactObj.isNowConferContact || (contactObj.getEmpId() != null && !contactObj.getEmpId().trim().equals("")))) {
					holder.imgPlus.setVisibility(View.GONE);
				} else {
					holder.imgPlus.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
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
			// Children are not selectable. Selection changes go only through the clickableLayout
			// listener.
			return false;
		}

		/**
		 * Section 0 matches the first group whose name starts with a digit 0 to 9. Other sections
		 * match the first letter case-insensitively, so section 2 finds the first name starting
		 * with "b" or "B". A null name, including an index past listContacts, yields 0, as does no
		 * match.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getGroupCount(); i++) {
				String item;
				if (section == 0) {
					for (int k = 0; k <= 9; k++) {
						String item12 = null;
						try {
							item12 = listContacts.get(i).getDisplayName();
						} catch (Exception e) {
						}
						if (item12 == null) {
							return 0;
						}
						if (String.valueOf(item12.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(k).toString().toLowerCase())) {
							return i;

						}
					}
				} else {
					item = null;
					try {
						item = listContacts.get(i).getDisplayName();
					} catch (Exception e) {
					}
					if (item == null) {
						return 0;
					}
					if (String.valueOf(item.charAt(0)).toLowerCase().equalsIgnoreCase(String.valueOf(mSections.charAt(section)).toString().toLowerCase())) {
						return i;
					}
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			// This gives 27 one-character entries whose indexes line up with
			// getPositionForSection.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		class ViewHolder {
			public CheckBox checkbox;
			public TextView txtTitle, txtHeader, txtSummary;
			public ImageView down_arrow, up_arrow;
			public ListView innerListView;
			public LinearLayout all_layout, recent_layout;
			View presenceLayout;
			public LinearLayout layout_presence, linear_layout;
			public TextView txtMobileResource;
			public TextView txtWebResource;
			public ImageView imgWebResource;
			public ImageView imgMobileResource;
			public ImageView imgPlus;
			public View clickableLayout;
		}
	}

}
