package com.renrotor.nowconferlite.fragmentsnew;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact-picker screen for enterprise calls. Selection state lives in static fields, so every
 * instance of this fragment reads and changes the same lists and views.
 */
public class MyContactsFragmentEnterprise extends Fragment
{
	static ExpandableListView indexableleListView;
	private static Button add_participant_btn;
	private static LinearLayout buttons_ll;

	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
    public static TextView totalParticipants;
    static RecyclerAdapterSelectedParticipants recyclerAdapter;
    public static RecyclerView recyclerViewSelectedParticipants;
    private LinearLayoutManager mLayoutManager;
	public static ConcurrentHashMap<Long, Contact> phonebookHash;

	public static ArrayList<String> contactNames = new ArrayList<>();
	public static ArrayList<String> nowConferContactNames = new ArrayList<>();
	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();
	public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();
	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
    public static List<String> alreadyAddedContactIds = new ArrayList<>();
	
	static ExpandableContactAdapter adapterContacts;
	static AdapterParticipants innerAdapter;
	
	static ArrayList<String> selectedList = new ArrayList<>();
	static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
	View progressLayout = null;
	LinearLayout main_layout = null;
	static boolean addParticipants=false;
	static boolean disableRemoveParticipant=false;
	
	XmppConnectionService xmppConnectionService = XmppConnectionService.getInstance();
	
	/**
	 * Refreshes both adapters and shows or hides the selection strip and button bar to match
	 * listSelectedContacts. Must run on the UI thread; any exception is printed and swallowed.
	 */
	private void notifyChangesss() {
		try
		{
			if(adapterContacts!=null)
				adapterContacts.notifyDataSetChanged();
			if(recyclerAdapter!=null)
				recyclerAdapter.notifyDataSetChanged();
			if (listSelectedContacts.size() > 0) {
				if (addParticipants) {
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					// The list's bottom padding is 150 while the button bar is visible and 2 while
					// it is hidden.
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 150);
				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 2);
				}
				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					// The adapter is attached only when the strip changes from hidden to visible.
					recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
				}
			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 2);
				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);
				}
			}
			// Scrolls to the last selected entry, which is -1 when the list is empty. The same
			// scroll is repeated 200 ms later so it also applies after the refreshed strip has
			// been laid out.
			mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size()-1);
				}
			}, 200);

            if (innerAdapter != null)
            	innerAdapter.notifyDataSetChanged();
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	public void updateSummaryText(TextView textView, ArrayList<Contact> entries) {
		StringBuilder summary = new StringBuilder();

		String selectedNumber = "";
		for (Contact contact : entries) {
				if(contact.getPhoneNumbers().size() > 0 && !contact.getPhoneNumbers().get(0).getNumber().equals(""))
				{
					if(contact.isSelected)
						selectedNumber = contact.getPhoneNumbers().get(0).getNumber();
					if(summary.length()>0) {
						summary.append(", "+contact.getPhoneNumbers().get(0).getNumber());
					} else
						summary.append(contact.getPhoneNumbers().get(0).getNumber());
				} else if(contact.getEmails().size() > 0 && !contact.getEmails().get(0).getAddress().equals(""))
				{
					if(contact.isSelected)
						selectedNumber = contact.getEmails().get(0).getAddress();
					if(summary.length()>0) {
						summary.append(", "+contact.getEmails().get(0).getAddress());
					} else
						summary.append(contact.getEmails().get(0).getAddress());
				}
		}

		if (selectedNumber.length() > 0) {
			String list = summary.toString();
			SpannableString spannableString = new SpannableString(list);
			int endIndex = list.indexOf(",");
			textView.setText(spannableString);
		}else {
			textView.setText(new SpannableString(summary.toString()));
		}
	}

	/**
	 * Sets the label only for one or more selections. For 3 it shows "3 Participants Selected";
	 * for 0 it leaves the previous text in place.
	 */
	public static void updateTotalParticipants() {
		if(listSelectedContacts.size()> 1) {
			totalParticipants.setText(listSelectedContacts.size()+ " Participants Selected");
		} else if(listSelectedContacts.size() == 1)
			totalParticipants.setText("1 Participant selected");
	}

	/**
	 * Sorts the shared lists in place. The adapter is created only once, with
	 * list_searchedContacts, so later results have to go into that same list.
	 */
	private void updateView()
	{
		Collections.sort(listContacts);
		Collections.sort(list_searchedContacts);
		Collections.sort(contactNames);
		Collections.sort(nowConferContactNames);
		
		if (adapterContacts == null)
		{
			adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
			indexableleListView.setAdapter(adapterContacts);
		}
		
		indexableleListView.setFastScrollEnabled(true);
		adapterContacts.notifyDataSetChanged();
        indexableleListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the selection from listPreviouslySelectedContacts on a worker thread, then posts
	 * the UI refresh. Mapping happens only when the service has at least one account.
	 */
	public void callOnBackendConnected() {
		try {
			phonebookHash = xmppConnectionService.getPhoneBook();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						main_layout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Assigns a new list instead of clearing the old one, so code still holding
					// the old list does not see these entries.
					listSelectedContacts = new ArrayList<>();
					if(xmppConnectionService == null)
						xmppConnectionService = XmppConnectionService.getInstance();

					boolean isAccountSet = false;
					if (xmppConnectionService != null && xmppConnectionService.accounts != null && xmppConnectionService.accounts.size() > 0) {
						isAccountSet = true;
					}

					if (isAccountSet) {
						if (phonebookHash == null) {
							// Loads the phone book on this worker thread when the service has not
							// cached it yet.
							phonebookHash = xmppConnectionService.initilizePhoneBookContactsWithoutThread();
						}

						if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
							for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
								try {
									Contact contact = null;
									String selectedCont = "";
									boolean found = false;
									if (participantInfo != null) {
										// Blank values and the literal text "null" (any case)
										// count as no email.
										if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equals("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
											selectedList.add(participantInfo.getEmailId());
											selectedCont = participantInfo.getEmailId();
										}
										// When both are present, the mobile number replaces the
										// email as the key, with "+" added if missing. For
										// example, "12345" becomes "+12345". Both values still go
										// into selectedList.
										if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
											selectedCont = participantInfo.getMobileNumber();
											if (!selectedCont.startsWith("+")) {
												selectedCont = "+" + selectedCont;
											}
											selectedList.add(selectedCont);
										}
									}
									// An id of 0 means the participant has no phone book entry. A
									// non-zero id is recorded in alreadyAddedContactIds even when
									// the lookup finds nothing.
									if (participantInfo.getId() != 0) {
										contact = phonebookHash.get(participantInfo.getId());
										alreadyAddedContactIds.add(participantInfo.getId()+"");
										if (contact != null) {
											if (selectedCont != null && !selectedCont.trim().equals("")) {
												selectedListContacts.put(selectedCont, contact);
											}
										}
									}
									if (contact != null) {
										contact.isEdit = true;
										contact.isSelected = true;
										// isInCall follows disableRemoveParticipant for every
										// contact restored here.
										if(disableRemoveParticipant)
											contact.isInCall=true;
										else
											contact.isInCall=false;
										// Selects the first inner contact whose first email equals
										// the participant's email, or whose normalized first
										// number is contained in the participant's normalized
										// mobile. Because this is a substring test, a shorter
										// stored number can match a longer participant number.
										if (contact.innerContacts.size() > 0) {
											for (Contact innerContact : contact.innerContacts) {
												if (innerContact.getEmails().size() > 0 && participantInfo.getEmailId().length() > 0 && participantInfo.getEmailId().equals(innerContact.getEmails().get(0).getAddress())) {
													innerContact.isSelected = true;
													if(disableRemoveParticipant)
														innerContact.isInCall=true;
													else
														innerContact.isInCall=false;
													innerContact.setRegisteredEmailId(participantInfo.getEmailId());
													listSelectedContacts.add(innerContact);
													found=true;
													break;
												} else if (innerContact.getPhoneNumbers().size() > 0 && participantInfo.getMobileNumber().length() > 0 && Config.getNormNumberRenew(participantInfo.getMobileNumber()).contains(Config.getNormNumberRenew(innerContact.getPhoneNumbers().get(0).getNumber()))) {
													innerContact.isSelected = true;
													if(disableRemoveParticipant)
														innerContact.isInCall=true;
													else
														innerContact.isInCall=false;
													innerContact.setRegisteredMobile(participantInfo.getMobileNumber());
													listSelectedContacts.add(innerContact);
													found=true;
													break;
												}
											}
											// If no inner contact matches, the parent contact is
											// added with its id reset to 0.
											if (!found) {
												contact.setId(0);
												listSelectedContacts.add(contact);
											}
										} else {
											contact.setRegisteredEmailId(participantInfo.getEmailId());
											contact.setRegisteredMobile(participantInfo.getMobileNumber());
											listSelectedContacts.add(contact);
										}
									} else {
										// Participant not found in the phone book: build an external contact for it
										String numToCheck = "";
										contact = new Contact();
										contact.addDisplayName(participantInfo.getName());
										contact.setId(participantInfo.getId());
										contact.setEnterpriseId(participantInfo.getEnterpriseId());
										if (participantInfo.getEmailId().length() > 0) {
											contact.addEmailId(new Email(participantInfo.getEmailId(), Email.Type.HOME));
											contact.setRegisteredEmailId(participantInfo.getEmailId());
											numToCheck = participantInfo.getEmailId();
										}
										if (participantInfo.getMobileNumber().length() > 0) {
											String validNumber = participantInfo.getMobileNumber();
											if (!validNumber.startsWith("+")) {
												validNumber = "+" + validNumber;
											}
											numToCheck = validNumber;
											contact.addPhoneNumber(new PhoneNumber(validNumber, PhoneNumber.Type.HOME, participantInfo.getMobileNumber()));
											contact.setRegisteredMobile(validNumber);
										}
										contact.isEdit = true;
										contact.isSelected = true;
										if(disableRemoveParticipant)
											contact.isInCall=true;
										else
											contact.isInCall=false;
										selectedList.add(numToCheck);
										// put replaces any earlier contact with the same key and
										// keeps that key's original position.
										selectedListContacts.put(numToCheck, contact);
										listSelectedContacts.add(contact);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						try{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshList();
									if (listSelectedContacts.size() > 0) {
										recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
                                        totalParticipants.setVisibility(View.VISIBLE);
									} else {
										recyclerViewSelectedParticipants.setVisibility(View.GONE);
                                        totalParticipants.setVisibility(View.GONE);
									}
                                    updateTotalParticipants();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Posted even when no account is set, so the progress view is always hidden
					// again. It is queued after the refresh above, so notifyChanges runs after
					// refreshList.
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									notifyChanges();
									main_layout.setVisibility(View.VISIBLE);
									progressLayout.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same participant mapping as callOnBackendConnected, but run synchronously and without
	 * setting isInCall. It clears listSelectedContacts and selectedList first.
	 * selectedListContacts and alreadyAddedContactIds are not cleared, so they keep entries from
	 * earlier calls.
	 */
	private static void mapContacts() {
		try {
			listSelectedContacts.clear();
			selectedList.clear();
			if (listPreviouslySelectedContacts != null && listPreviouslySelectedContacts.size() > 0) {
				for (ParticipantInfo participantInfo : listPreviouslySelectedContacts) {
					try {
						Contact contact = null;
						String selectedCont = "";
						if (participantInfo != null) {
							if (participantInfo.getEmailId() != null && !participantInfo.getEmailId().trim().equals("") && !participantInfo.getEmailId().trim().equalsIgnoreCase("null")) {
								selectedList.add(participantInfo.getEmailId());
								selectedCont = participantInfo.getEmailId();
							}
							if (participantInfo.getMobileNumber() != null && !participantInfo.getMobileNumber().trim().equals("") && !participantInfo.getMobileNumber().trim().equalsIgnoreCase("null")) {
								selectedCont = participantInfo.getMobileNumber();
								if (!selectedCont.startsWith("+")) {
									selectedCont = "+" + selectedCont;
								}
								selectedList.add(selectedCont);
							}
						}
						if (participantInfo.getId() != 0) {
							contact = phonebookHash.get(participantInfo.getId());
							alreadyAddedContactIds.add(participantInfo.getId()+"");
							if (contact != null) {
								if (selectedCont != null && !selectedCont.trim().equals("")) {
									selectedListContacts.put(selectedCont, contact);
								}
							}
						}
						if (contact != null) {
							contact.isEdit = true;
							contact.isSelected = true;
                            // Tracks whether an inner contact matched. If none does, the parent is
                            // added with id 0.
                            boolean found = false;
							if (contact.innerContacts.size() > 0) {

								for (Contact innerContact : contact.innerContacts) {
									if (innerContact.getEmails().size() > 0 && participantInfo.getEmailId().length() > 0 && participantInfo.getEmailId().equals(innerContact.getEmails().get(0).getAddress())) {
										innerContact.isSelected = true;
										innerContact.setRegisteredEmailId(participantInfo.getEmailId());
										listSelectedContacts.add(innerContact);
                                        found = true;
                                        break;
									} else if (innerContact.getPhoneNumbers().size() > 0 && participantInfo.getMobileNumber().length() > 0 && Config.getNormNumberRenew(participantInfo.getMobileNumber()).contains(Config.getNormNumberRenew(innerContact.getPhoneNumbers().get(0).getNumber()))) {
										innerContact.isSelected = true;
										innerContact.setRegisteredMobile(participantInfo.getMobileNumber());
										listSelectedContacts.add(innerContact);
                                        found = true;
                                        break;
									}
								}
                                if(!found) {
                                    contact.setId(0);
                                    listSelectedContacts.add(contact);
                                }
							} else {
								contact.setRegisteredEmailId(participantInfo.getEmailId());
								contact.setRegisteredMobile(participantInfo.getMobileNumber());
								listSelectedContacts.add(contact);
							}
						} else {
							// Participant not found in the phone book: build an external contact for it
							String numToCheck = "";
							contact = new Contact();
							contact.addDisplayName(participantInfo.getName());
							contact.setId(participantInfo.getId());
							contact.setEnterpriseId(participantInfo.getEnterpriseId());
							if (participantInfo.getEmailId().length() > 0) {
								contact.addEmailId(new Email(participantInfo.getEmailId(), Email.Type.HOME));
								contact.setRegisteredEmailId(participantInfo.getEmailId());
								numToCheck = participantInfo.getEmailId();
							}
							if (participantInfo.getMobileNumber().length() > 0) {
								String validNumber = participantInfo.getMobileNumber();
								if (!validNumber.startsWith("+")) {
									validNumber = "+" + validNumber;
								}
								numToCheck = validNumber;
								contact.addPhoneNumber(new PhoneNumber(validNumber, PhoneNumber.Type.HOME, participantInfo.getMobileNumber()));
								contact.setRegisteredMobile(validNumber);
							}
							contact.isEdit = true;
							contact.isSelected = true;
							selectedList.add(numToCheck);
							selectedListContacts.put(numToCheck, contact);
							listSelectedContacts.add(contact);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears isSelected across the whole phone book, which must be non-null. Inner contacts are
	 * cleared only when their parent is selected.
	 */
	private void unselectAll() {
		for (Map.Entry<Long, Contact> mapEntry : phonebookHash.entrySet())
		{
			Contact con = mapEntry.getValue();
			if (con.isSelected)
			{
				con.isSelected = false;
				if (con.innerContacts.size() > 0)
				{
					for (Contact innerContact : con.innerContacts)
					{
						if (innerContact.isSelected)
						{
							innerContact.isSelected = false;
						}
					}
				}
			}
		}

		// Views are refreshed only after the selection list has been emptied.
		if (listSelectedContacts != null)
		{
			listSelectedContacts.clear();
			updateView();
			notifyChanges();
            updateTotalParticipants();
        }
	}
    /**
     * Rebuilds the selection from the phone book's isSelected flags, but only when the current
     * list is null or empty. A non-empty list is left untouched.
     */
    private void processAll() {
        if (listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts.size() == 0))
        {
            if (listSelectedContacts == null)
                listSelectedContacts = new ArrayList<>();
            if(phonebookHash!=null&&phonebookHash.size()>0) {
                for (Map.Entry<Long, Contact> mapEntry : phonebookHash.entrySet()) {
                    Contact con = mapEntry.getValue();
                    if (con.isSelected) {
                        if (con.innerContacts.size() > 0) {
                            for (Contact innerContact : con.innerContacts) {
                                if (innerContact.isSelected) {
                                    try {
                                        // contains() keeps a contact from being added twice.
                                        if (!listSelectedContacts.contains(innerContact))
                                            listSelectedContacts.add(innerContact);
                                    } catch (Exception e) {
                                    }
                                } else if (con.innerContacts.size() == 1) {
                                    try {
                                        if (!listSelectedContacts.contains(con))
                                            listSelectedContacts.add(con);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {
                            try {
                                if (!listSelectedContacts.contains(con))
                                    listSelectedContacts.add(con);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            if (listSelectedContacts.size() > 0) {
				// Sorted with the contacts' own ordering before the views are refreshed.
				Collections.sort(listSelectedContacts);
                notifyChanges();
                updateTotalParticipants();
            }
        }
    }
}
