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
 * Selection state lives in static fields, so it is shared by every instance of this fragment and
 * survives the fragment being recreated. Clear it explicitly when a new selection should start.
 */
public class EnterpriseDirectoryFragment extends Fragment {
	public static int maxParticipant = 1000;
	String conf_type = "audio";
	/**
	 * Contacts currently picked in this screen. Its size is what the participant cap is checked
	 * against.
	 */
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	/**
	 * Matched against a contact's employee id during the in-call duplicate check.
	 */
	ArrayList<String> listAlreadyAddedInCall = new ArrayList<String>();
	public static boolean typeInCall = true;
	public static boolean isPSTNEnabled = false;
	/**
	 * Holds the selection keys: first email address, first normalized phone number or registered
	 * mobile. Each key is removed with remove() and then removeAll(), so any duplicate copies go
	 * too.
	 */
	static ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Maps the same keys as selectedList to their contact. getChildView reads only this map to
	 * decide a row's checked state, so add and remove keys in both collections together.
	 */
	static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();

	SecuredSharedPreferences sp = NowConferApplication
			.getSecuredSharedPreferences();
	/**
	 * When true, participants in listPreviouslySelectedContacts cannot be unchecked, and their
	 * count is added to the current selection when checking the cap.
	 */
	boolean disableRemoveParticipant = false;

	@SuppressWarnings("deprecation")
	public class ExpandableContactAdapter extends BaseExpandableListAdapter
			implements SectionIndexer {

		/**
		 * This field shadows the fragment's static listContacts. Inside the adapter,
		 * listContacts.get(groupPosition) reads this one.
		 */
		ArrayList<Contact> listContacts;
		Context context;

		class ViewHolder {
			public TextView txtHeader;
			public ListView innerListView;
			public ImageView imgMobileResource;
			public ImageView imgWebResource;
			public TextView txtTitle;
			public TextView txtWebResource;
			public CheckBox checkbox;
			public LinearLayout layout_presence;

			public TextView txtMobileResource;
			public TextView txtSummary;
			public LinearLayout linear_layout;
			public LinearLayout recent_layout;
			public ImageView imgPlus;

			public View clickableLayout;
			View presenceLayout;
			public LinearLayout all_layout;
		}

		/**
		 * Binds one contact row. The checkbox is display only; all toggling goes through the
		 * clickableLayout listener and its checks.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.layout_multiple_contacts_new, null);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// Views are looked up on every call, even for recycled rows, so the holder is always
			// refreshed from the view it is attached to.
			viewHolder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			viewHolder.presenceLayout = (View) v
					.findViewById(R.id.presenceLayout);
			viewHolder.txtTitle = (TextView) v.findViewById(R.id.name);
			viewHolder.txtHeader = (TextView) v.findViewById(R.id.header);
			viewHolder.txtSummary = (TextView) v
					.findViewById(R.id.summary_text);
			viewHolder.innerListView = (ListView) v
					.findViewById(R.id.innerListView);
			viewHolder.layout_presence = (LinearLayout) v
					.findViewById(R.id.presenceLayout);
			viewHolder.txtMobileResource = (TextView) v
					.findViewById(R.id.resource_text_mobile);
			viewHolder.txtWebResource = (TextView) v
					.findViewById(R.id.resource_text_web);
			viewHolder.imgMobileResource = (ImageView) v
					.findViewById(R.id.resourceMobile);
			viewHolder.imgWebResource = (ImageView) v
					.findViewById(R.id.resourceWeb);
			viewHolder.imgPlus = (ImageView) v.findViewById(R.id.imgPlus);
			viewHolder.linear_layout = (LinearLayout) v
					.findViewById(R.id.linear_layout);
			viewHolder.clickableLayout = v
					.findViewById(R.id.clickableLayout);

			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.innerListView.setVisibility(View.GONE);
			final Contact contact = getChild(groupPosition, childPosition);
			if (contact != null) {

				// The checked state is rebuilt from selectedListContacts on every bind. The mobile
				// check runs after the email check, so when both registered values are set, the
				// mobile result decides. For example, an email key that is present with a mobile
				// key that is absent gives false.
				if (contact.getRegisteredEmailId() != null
						&& !contact.getRegisteredEmailId().trim()
								.equalsIgnoreCase("")) {
					if (selectedListContacts != null
							&& selectedListContacts.containsKey(contact
									.getRegisteredEmailId())) {
						contact.isSelected = true;
					} else {
						contact.isSelected = false;
					}
				}
				if (contact.getRegisteredMobile() != null
						&& !contact.getRegisteredMobile().trim()
								.equalsIgnoreCase("")) {
					if (selectedListContacts != null
							&& selectedListContacts.containsKey(contact
									.getRegisteredMobile())) {
						contact.isSelected = true;
					} else {
						contact.isSelected = false;
					}
				}
			}

			viewHolder.innerListView.setVisibility(View.GONE);
			viewHolder.txtSummary.setVisibility(View.GONE);
			viewHolder.checkbox.setChecked(contact.isSelected);
			// Taps on the checkbox itself are ignored so they cannot bypass the limits in the
			// click listener.
			viewHolder.checkbox.setClickable(false);

			viewHolder.txtHeader.setVisibility(View.GONE);

			// The title shows the first phone number if it is non-empty, otherwise the first email
			// address.
			if (contact.getPhoneNumbers().size() > 0
					&& !contact.getPhoneNumbers().get(0).getNumber()
							.equals("")) {

				viewHolder.txtTitle.setText(contact.getPhoneNumbers().get(0)
						.getNumber());
			} else if (contact.getEmails().size() > 0
					&& !contact.getEmails().get(0).getAddress().equals("")) {

				viewHolder.txtTitle.setText(contact.getEmails().get(0)
						.getAddress());
			}

			// Final copy so the click listener can reach this row's views.
			final ViewHolder holder = viewHolder;

			viewHolder.clickableLayout
					.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							// These audio checks run before the checked state is looked at, so
							// they block unchecking as well as checking. A contact with at least
							// one email skips both checks.
							if (conf_type.equals("audio")) {
								if (!sp.getBoolean("num_verified", false)
										&& contact.getEmails().size() <= 0) {
									SafeToast
											.makeText(
													getActivity(),
													getString(R.string.error_premissions_add_number_to_conference),
													Toast.LENGTH_SHORT).show();
									return;
								}

								if (!isPSTNEnabled
										&& contact.getEmails().size() <= 0) {
									SafeToast
											.makeText(
													getActivity(),
													getString(R.string.error_low_balance_credits),
													Toast.LENGTH_SHORT).show();
									return;
								}
							}
							
							// Cap checks apply only when adding, never when removing.
							if (!holder.checkbox.isChecked()) {
								if (listSelectedContacts.size() >= maxParticipant) {
									SafeToast.makeText(
											getActivity(),
											"You cannot add more than "
													+ maxParticipant
													+ " participants in a audio call",
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (disableRemoveParticipant
										&& listPreviouslySelectedContacts != null
										&& listPreviouslySelectedContacts.size() > 0) {
									// With removal disabled, existing participants count toward
									// the cap. For example, 400 previous plus 600 selected gives
									// 1000, which is at the cap of 1000, so the add is refused.
									if ((listPreviouslySelectedContacts.size() + listSelectedContacts
											.size()) >= maxParticipant) {
										SafeToast.makeText(
												getActivity(),
												"You cannot add more than "
														+ maxParticipant
														+ " participants in a "
														+ conf_type + " call",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
							// Video calls accept only NowConfer contacts when adding. Removing is
							// not affected.
							if (conf_type.equals("video")
									&& !holder.checkbox.isChecked() && !contact.isNowConferContact) {
								SafeToast
										.makeText(
												getActivity(),
												getString(R.string.error_user_not_in_nowconfer),
												Toast.LENGTH_SHORT).show();
								return;
							}

							if (holder.checkbox.isChecked()) {
								// Participants already in the call cannot be deselected when removal is disabled
								boolean flag_break = true;
								// A previous participant matches on an identical registered email.
								// It also matches on a registered mobile that is equal, or equal
								// once a "+" is prefixed to the participant's number. For example,
								// participant "15551234567" matches contact "+15551234567". Blank
								// values and the literal text "null" never match.
								if (contact != null && disableRemoveParticipant
										&& listPreviouslySelectedContacts != null
										&& listPreviouslySelectedContacts
												.size() > 0) {
									for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
										if (contact.getRegisteredEmailId() != null
												&& !contact
														.getRegisteredEmailId()
														.trim().equals("")
												&& !contact
														.getRegisteredEmailId()
														.trim()
														.equalsIgnoreCase("null")
												&& (participantInfo
														.getEmailId() != null && !participantInfo
														.getEmailId()
														.trim()
														.equalsIgnoreCase(""))
												&& (!participantInfo
														.getEmailId().trim()
														.equalsIgnoreCase("null"))
												&& contact
														.getRegisteredEmailId().equals(
														participantInfo
																.getEmailId())) {
											flag_break = false;
											break;
										} else if (contact
												.getRegisteredMobile() != null
												&& !contact
														.getRegisteredMobile()
														.trim().equals("")
												&& !contact
														.getRegisteredMobile()
														.trim()
														.equalsIgnoreCase("null")
												&& (participantInfo
														.getMobileNumber() != null && !participantInfo
														.getMobileNumber()
														.trim()
														.equalsIgnoreCase(""))
												&& (!participantInfo
														.getMobileNumber()
														.trim()
														.equalsIgnoreCase("null"))
												&& ((contact
														.getRegisteredMobile()
														.equals(participantInfo
																.getMobileNumber()) || (participantInfo
														.getMobileNumber()
														.startsWith("+") ? participantInfo
														.getMobileNumber() : "+"
														+ participantInfo
																.getMobileNumber())
														.equals(contact
																.getRegisteredMobile())))) {
											flag_break = false;
											break;
										}
									}
								}
								if (!flag_break) {

									return;
								}
								// Only the first matching entry is removed. The break after it is
								// required, because removing from a list inside a for-each loop
								// and then continuing would throw ConcurrentModificationException.
								for (Contact selectedContact : listSelectedContacts) {
									boolean removeMe = false;
									// Matching by id also requires the tapped contact to be
									// flagged selected. Matching by mobile or by email does not.
									if (selectedContact.getId() == contact
											.getId() && contact.isSelected) {
										removeMe = true;
									} else if ((selectedContact
											.getRegisteredMobile() != null && !selectedContact
											.getRegisteredMobile().trim()
											.equalsIgnoreCase(""))
											&& (contact.getRegisteredMobile() != null && !contact
													.getRegisteredMobile()
													.trim().equalsIgnoreCase(
															""))
											&& selectedContact
													.getRegisteredMobile()
													.equals(contact
															.getRegisteredMobile())) {
										removeMe = true;
									} else if (selectedContact
											.getRegisteredEmailId() != null
											&& !selectedContact
													.getRegisteredEmailId()
													.trim()
													.equalsIgnoreCase("")
											&& contact.getRegisteredEmailId() != null
											&& !contact.getRegisteredEmailId()
													.trim()
													.equalsIgnoreCase("")
											&& selectedContact
													.getRegisteredEmailId()
													.equals(contact
															.getRegisteredEmailId())
									) {
										removeMe = true;
									}

									if (removeMe) {
										listSelectedContacts
												.remove(selectedContact);
										contact.setSelected(false);
										contact.isSelected = false;

										if (selectedContact.getEmails().size() > 0) {
											if (selectedList
													.contains(selectedContact
															.getEmails().get(0)
															.getAddress())) {
												// remove() drops the first occurrence and
												// removeAll() drops any copies that are left.
												selectedList
														.remove(selectedContact
																.getEmails()
																.get(0)
																.getAddress());

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getEmails()
																			.get(0)
																			.getAddress()));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											if (selectedListContacts
													.containsKey(selectedContact
															.getEmails().get(0)
															.getAddress())) {
												selectedListContacts
														.remove(selectedContact
																.getEmails()
																.get(0)
																.getAddress());
											}

										}
										if (selectedContact.getPhoneNumbers()
												.size() > 0) {

											if (selectedList
													.contains(selectedContact
															.getPhoneNumbers()
															.get(0)
															.getNormalizedNumber())) {

												selectedList
														.remove(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber());

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getPhoneNumbers()
																			.get(0)
																			.getNormalizedNumber()));
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber())) {
													selectedListContacts
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber());
												}

											} else if (Config
													.checkIfAlreadyAdded(
															selectedList,
															selectedContact
																	.getPhoneNumbers()
																	.get(0))) {
												selectedList
														.remove(selectedContact
																.getPhoneNumbers()
																.get(0));

												try {
													selectedList
															.removeAll(Collections
																	.singleton(selectedContact
																			.getPhoneNumbers()
																			.get(0)));
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getPhoneNumbers()
																.get(0))) {
													selectedListContacts
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0));
												}
											} else if (contact
													.getRegisteredMobile() != null
													&& !contact
															.getRegisteredMobile()
															.trim().equals("")) {
												if (selectedListContacts
														.containsKey(contact
																.getRegisteredMobile())) {
													selectedListContacts
															.remove(contact
																	.getRegisteredMobile());
													if (selectedList
															.contains(contact
																	.getRegisteredMobile())) {
														selectedList
																.remove(contact
																		.getRegisteredMobile());

														try {
															selectedList
																	.removeAll(Collections
																			.singleton(contact
																					.getRegisteredMobile()));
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

								// Unchecked here so the row shows the change before notifyChanges
								// rebuilds the list.
								holder.checkbox.setChecked(false);

								updateTotalParticipants();
								updateSummaryText(holder.txtSummary,
										contact.innerContacts);

							} else {
								// The self check uses the first phone number if there is one, and
								// only otherwise the first email.
								if (contact.getPhoneNumbers().size() > 0
										&& contact.getPhoneNumbers().get(0)
												.getNumber() != null
										&& Config.checkSelfUser(contact
												.getPhoneNumbers().get(0)
												.getNumber())) {
									SafeToast.makeText(getActivity(),
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT).show();
									return;
								} else if (contact.getEmails().size() > 0
										&& contact.getEmails().get(0)
												.getAddress() != null
										&& Config.checkSelfUser(contact
												.getEmails().get(0)
												.getAddress())) {
									SafeToast.makeText(getActivity(),
											getString(R.string.cannot_add_self),
											Toast.LENGTH_SHORT).show();
									return;
								}

								// Duplicate checks run only when typeInCall is set. The email key
								// is stored in both collections before the phone checks run.
								if (typeInCall) {

									if (contact.getEmails().size() > 0) {
										if (selectedList.contains(contact
												.getEmails().get(0)
												.getAddress())) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										} else {
											selectedList.add(contact
													.getEmails().get(0)
													.getAddress());
											selectedListContacts.put(contact
													.getEmails().get(0)
													.getAddress(), contact);
										}
									}

									if (contact.getPhoneNumbers().size() > 0) {

										if (selectedList
												.contains(contact
														.getPhoneNumbers()
														.get(0)
														.getNormalizedNumber())) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										} else if (Config.checkIfAlreadyAdded(
												selectedList,
												contact.getPhoneNumbers()
														.get(0))) {
											SafeToast
													.makeText(
															getActivity(),
															getString(R.string.user_already_added),
															Toast.LENGTH_SHORT)
													.show();
											return;
										}
									}
									// Refuses contacts whose employee id is already in the call.
									if (listAlreadyAddedInCall.contains(contact
											.getEmpId())) {
										SafeToast.makeText(getActivity(),
												getString(R.string.user_already_added),
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

								// Before adding, any selected entry whose id matches one of this
								// group's inner contacts is removed. The explicit iterator is what
								// allows removing while looping.
								for (Contact contactInner : listContacts.get(
										groupPosition).innerContacts) {
									Iterator<Contact> iterator = listSelectedContacts
											.iterator();
									while (iterator.hasNext()) {
										Contact selectedContact = iterator
												.next();
										boolean removeMe = false;
										// Only entries still flagged selected are removed. The
										// flag is cleared before the keys are dropped.
										if (selectedContact.getId() == contactInner
												.getId()
												&& selectedContact.isSelected) {
											removeMe = true;
										}

										if (removeMe) {

											selectedContact.isSelected = false;

											iterator.remove();
											if (selectedContact.getEmails()
													.size() > 0) {
												if (selectedList
														.contains(selectedContact
																.getEmails()
																.get(0)
																.getAddress())) {
													selectedList
															.remove(selectedContact
																	.getEmails()
																	.get(0)
																	.getAddress());

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getEmails()
																				.get(0)
																				.getAddress()));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												if (selectedListContacts
														.containsKey(selectedContact
																.getEmails()
																.get(0)
																.getAddress())) {
													selectedListContacts
															.remove(selectedContact
																	.getEmails()
																	.get(0)
																	.getAddress());
												}

											}
											if (selectedContact
													.getPhoneNumbers().size() > 0) {

												if (selectedList
														.contains(selectedContact
																.getPhoneNumbers()
																.get(0)
																.getNormalizedNumber())) {
													selectedList
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber());

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getPhoneNumbers()
																				.get(0)
																				.getNormalizedNumber()));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts
															.containsKey(selectedContact
																	.getPhoneNumbers()
																	.get(0)
																	.getNormalizedNumber())) {
														selectedListContacts
																.remove(selectedContact
																		.getPhoneNumbers()
																		.get(0)
																		.getNormalizedNumber());
													}

												} else if (Config
														.checkIfAlreadyAdded(
																selectedList,
																selectedContact
																		.getPhoneNumbers()
																		.get(0))) {
													selectedList
															.remove(selectedContact
																	.getPhoneNumbers()
																	.get(0));

													try {
														selectedList
																.removeAll(Collections
																		.singleton(selectedContact
																				.getPhoneNumbers()
																				.get(0)));
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (selectedListContacts
															.containsKey(selectedContact
																	.getPhoneNumbers()
																	.get(0))) {
														selectedListContacts
																.remove(selectedContact
																		.getPhoneNumbers()
																		.get(0));
													}
												} else if (selectedContact
														.getRegisteredMobile() != null
														&& !selectedContact
																.getRegisteredMobile()
																.trim()
																.equals("")) {
													if (selectedListContacts
															.containsKey(selectedContact
																	.getRegisteredMobile())) {
														selectedListContacts
																.remove(selectedContact
																		.getRegisteredMobile());
														if (selectedList
																.contains(selectedContact
																		.getRegisteredMobile())) {
															selectedList
																	.remove(selectedContact
																			.getRegisteredMobile());

															try {
																selectedList
																		.removeAll(Collections
																				.singleton(selectedContact
																						.getRegisteredMobile()));
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												} else if (contact
														.getRegisteredMobile() != null
														&& !contact
																.getRegisteredMobile()
																.trim()
																.equals("")
														&& selectedListContacts
																.containsKey(contact
																		.getRegisteredMobile())) {
													selectedListContacts
															.remove(contact
																	.getRegisteredMobile());
													if (selectedList
															.contains(contact
																	.getRegisteredMobile())) {
														selectedList
																.remove(contact
																		.getRegisteredMobile());

														try {
															selectedList
																	.removeAll(Collections
																			.singleton(contact
																					.getRegisteredMobile()));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}

											}

										}
									}
								}
								updateTotalParticipants();
								updateSummaryText(holder.txtSummary,
										contact.innerContacts);
								// The registered values are reset from the first phone number and
								// first email, with an empty string when one is missing. This
								// happens before validation, which receives this contact.
								if (contact.getPhoneNumbers() != null
										&& contact.getPhoneNumbers().size() > 0
										&& contact.getPhoneNumbers().get(0)
												.getNumber() != null) {
									contact.setRegisteredMobile(contact
											.getPhoneNumbers().get(0)
											.getNumber());
								} else {
									contact.setRegisteredMobile("");
								}
								if (contact.getEmails() != null
										&& contact.getEmails().size() > 0
										&& contact.getEmails().get(0)
												.getAddress() != null) {
									contact.setRegisteredEmailId(contact
											.getEmails().get(0).getAddress());
								} else {
									contact.setRegisteredEmailId("");
								}

								// Both branches make the same call. A contact with neither a phone
								// number nor an email is never passed to validation.
								if (contact.getPhoneNumbers().size() > 0) {
									validateNumber_Contacts1(getActivity(),
											listSelectedContacts, contact,
											holder.checkbox);
								} else if (contact.getEmails().size() > 0) {
									validateNumber_Contacts1(getActivity(),
											listSelectedContacts, contact,
											holder.checkbox);
								}

								// Counted again because validation may have changed
								// listSelectedContacts.
								updateTotalParticipants();

							}
							// Reached only when no earlier check returned, so refused taps leave
							// the list as it was.
							notifyChanges();

						}

					});

			// Both branches hide the plus icon. Any exception here is printed so the row is still
			// returned.
			try {
				if (contact != null
						&& (contact.isNowConferContact || (contact.getEmpId() != null && !contact
								.getEmpId().trim().equals("")))) {
					viewHolder.imgPlus.setVisibility(View.GONE);
				} else {
					viewHolder.imgPlus.setVisibility(View.GONE);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return v;
		}

	}

}
