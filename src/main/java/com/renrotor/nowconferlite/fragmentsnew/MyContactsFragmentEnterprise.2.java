package com.renrotor.nowconferlite.fragmentsnew;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.contacts.Email;
import com.renrotor.nowconferlite.contacts.PhoneNumber;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.utils.ExpandableListView_Indexable;
import com.renrotor.nowconferlite.utils.SecuredSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class MyContactsFragmentEnterprise extends Fragment {
	View view = null;
	View progressLayout = null;
	View recentLayout = null;

	private LinearLayoutManager mLayoutManager;

	private BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver searchAllContactsBR;
	private BroadcastReceiver unselectAllContactsBR;

	LinearLayout main_layout = null;
	public static ConcurrentHashMap<Long, Contact> phonebookHash;
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
	public static ArrayList<String> contactNamesRecent = new ArrayList<String>();
	public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();
	private ArrayList<Contact> listRecentContacts = new ArrayList<Contact>();
	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	static ExpandableContactAdapter adapterContacts = null;
	static ExpandableListView indexableleListView = null;
	static ExpandableListView recentListView = null;
	SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
	TextView no_match = null;
	private static Button add_participant_btn;
	List<Long> recentcontactIdList = new ArrayList<Long>();
	/**
	 * Static and overwritten in onCreateView from "max_participants_per_conf", so all instances
	 * share one limit.
	 */
	public static int maxParticipant = 1000;


	public static TextView totalParticipants;
	public static RecyclerView recyclerViewSelectedParticipants;
	static RecyclerAdapterSelectedParticipants recyclerAdapter;
	static AdapterParticipants innerAdapter;
	static ArrayList<String> selectedList = new ArrayList<String>();

	/**
	 * Insertion-ordered, so rebuilding listSelectedContacts from it keeps the order in which
	 * contacts were selected.
	 */
	static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();

	private static LinearLayout buttons_ll;
	public static boolean isPSTNEnabled = false;

	static boolean addParticipants = false;
	static boolean disableRemoveParticipant = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Refresh your fragment here
			try {
				Thread.sleep(150);

				getSelectedContacts();
				LinkedHashMap<String,Contact> renewList=	EnterpriseDirectoryFragment.getSelectedListContactsRenew();
				EnterpriseDirectoryFragment.getSelectedContactsRenew();
				 
				
				LinkedHashMap<String, Contact> items=new LinkedHashMap<String, Contact>();
				List<Contact> listItems=new ArrayList<Contact>();
				if(renewList!=null&&renewList.size()>0){
					for(String key:renewList.keySet()){
						Contact contactInfo= renewList.get(key);
						
						// A renewed entry is kept outright when it has a positive id and an
						// enterprise id that is neither blank nor the text "null"; any other entry
						// survives only if its key was already in this fragment's selection.
						if(contactInfo!=null&&contactInfo.getEnterpriseId()!=null&&!contactInfo.getEnterpriseId().trim().equalsIgnoreCase("")&&!contactInfo.getEnterpriseId().trim().equalsIgnoreCase("null")&&contactInfo.getId()>0)
						{
							listItems.add(contactInfo);
							items.put(key, contactInfo);
							continue;
						}
						else if(selectedListContacts != null && selectedListContacts.size() > 0&&selectedListContacts.containsKey(key)){
							listItems.add(contactInfo);
							items.put(key, contactInfo);
						}
					}
				}
				// Clear only after the loop, because the else-branch above reads the old contents
				// of selectedListContacts; both collections are then refilled from the same items
				// so the map and list hold the same contacts.
				selectedListContacts.clear();
				listSelectedContacts.clear();
				if(items.size()>0){
					selectedListContacts.putAll(items);
					listSelectedContacts.addAll(items.values());
				}
				
				try {
					Intent intentActivity = getActivity().getIntent();

					// Falls back to allowing removal if the activity or its intent cannot be read.
					disableRemoveParticipant = intentActivity
							.getBooleanExtra("disableRemoval", false);

				} catch (Exception ex) {
					disableRemoveParticipant = false;
				}

				try {
					// for disabling participant removing ...
					if (disableRemoveParticipant
							&& (listSelectedContacts == null || (listSelectedContacts != null && listSelectedContacts
									.size() == 0))) {
						mapContacts();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateTotalParticipants();
				notifyChanges();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void getSelectedContacts() {
		try {
			if(RecentContactsFragment.selectedListContacts!=null&&RecentContactsFragment.selectedListContacts.size()>0){
				for(String key:RecentContactsFragment.selectedListContacts.keySet()){
					if(key!=null&&!key.trim().equals("")){
						if(selectedListContacts!=null){
							if(selectedListContacts.containsKey(key)){
								
								
							}
						}
					}
				}
				
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private static void updateList() {
		
		try {
		// Both static collections are replaced by the enterprise directory's renewed selection. If
		// either getter fails after the clears, the exception is only printed and both collections
		// stay empty.
		LinkedHashMap<String, Contact> updatesSelectedListContacts= EnterpriseDirectoryFragment.getSelectedListContactsRenew();
		ArrayList<Contact> updatesListSelectedContacts= EnterpriseDirectoryFragment.getSelectedContactsRenew();
		
		HashMap<Long, Contact> contactList=new HashMap<Long, Contact>();
		List<Long> listcontactIdList=new ArrayList<Long>();
				
		// remove existing items...
		
		selectedListContacts.clear();
		listSelectedContacts.clear();
		
		listSelectedContacts.addAll(updatesListSelectedContacts);
		selectedListContacts.putAll(updatesSelectedListContacts);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}

	private void initializeView() {
		if (view != null) {
			addParticipants = getActivity().getIntent().getBooleanExtra(
					"addParticipants", false);

			// Holds whatever the launching intent carries under "alreadyAddedParticipants",
			// including null when the extra is absent.
			listPreviouslySelectedContacts = getActivity().getIntent()
					.getParcelableArrayListExtra("alreadyAddedParticipants");
			try {
				disableRemoveParticipant = getActivity().getIntent()
						.getBooleanExtra("disableRemoval", false);

			} catch (Exception ex) {
				disableRemoveParticipant = false;
			}

			// Selection flags are reset on each contact and its inner contacts before the list is
			// cleared, so a newly built view starts with nothing marked selected.
			if (listSelectedContacts != null && listSelectedContacts.size() > 0) {
				for (Contact contact : listSelectedContacts) {
					if (contact.isSelected) {
						contact.isSelected = false;
						if (contact.innerContacts.size() > 0) {
							for (Contact contactInner : contact.innerContacts) {
								if (contactInner.isSelected) {
									contactInner.isSelected = false;

								}

							}

						}

					}

				}
			}
			listSelectedContacts.clear();

			// PSTN is treated as enabled when the preference has never been stored.
			isPSTNEnabled = sp.getBoolean("pstnEnabled", true);

			no_match = (TextView) view.findViewById(R.id.no_match);

			adapterContacts = new ExpandableContactAdapter(getActivity(),
					list_searchedContacts);

			indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv);
			
			recyclerAdapter = new RecyclerAdapterSelectedParticipants();
			mLayoutManager = new LinearLayoutManager(
            getActivity(), LinearLayoutManager.HORIZONTAL, false);
			recyclerViewSelectedParticipants.setLayoutManager(mLayoutManager);

			recyclerViewSelectedParticipants.setItemAnimator(new DefaultItemAnimator());
			recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);

			recentListView = new ExpandableListView_Indexable(getActivity());

			indexableleListView.setGroupIndicator(null);
			indexableleListView.setFastScrollEnabled(true);

			recentListView.setGroupIndicator(null);
			recentListView.setFastScrollEnabled(true);
			indexableleListView.setOnGroupClickListener(groupClickListener);
			recentListView.setOnGroupClickListener(groupClickListener);

			indexableleListView.setVerticalScrollBarEnabled(false);
			indexableleListView.setHorizontalFadingEdgeEnabled(false);
			indexableleListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					hideKeyboard();
					return false;
				}

			});

			indexableleListView.setAdapter(adapterContacts);

			indexableleListView
					.setFastScrollEnabled(true);

			callOnBackendConnected();

		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initializeView();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_all_contacts_enterprise, container,
				false);
		main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
		progressLayout = (View) view.findViewById(R.id.progressLayout);

		SecuredSharedPreferences securedSharedPreferences = NowConferApplication.getSecuredSharedPreferences();

		if (securedSharedPreferences.containsKey("max_participants_per_conf")) {
			int maxPartic = 0;
			try {
				maxPartic = Integer.parseInt(securedSharedPreferences.getString(
						"max_participants_per_conf", "").trim());
			} catch (Exception ex) {
				maxPartic = 0;
			}

			if (maxPartic > 0) {
				// A configured limit of N is stored as N - 1. For example, "50" gives 49. A
				// missing, non-numeric or non-positive value leaves maxParticipant unchanged: the
				// default of 1000, or whatever an earlier instance set, since the field is static.
				maxParticipant = maxPartic - 1;
			}

		}

		return view;

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Receivers are unregistered only while the fragment is still attached to an activity.
		if (getActivity() != null) {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if (searchAllContactsBR != null) {
				getActivity().unregisterReceiver(searchAllContactsBR);
				searchAllContactsBR = null;
			}
			if (unselectAllContactsBR != null) {
				getActivity().unregisterReceiver(unselectAllContactsBR);
				unselectAllContactsBR = null;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each receiver is registered at most once; onDestroy unregisters it and sets the field
		// back to null so a later onStart registers it again.
		if (mBroadcastReceiver == null) {
			try {
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						initilizePhoneBookContactsNew();

					}
				};

				getActivity().registerReceiver(
						mBroadcastReceiver,
						new IntentFilter(
								"com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		if (searchAllContactsBR == null) {
			try {
				searchAllContactsBR = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						Bundle bndl = intent.getExtras();
						String data = bndl.getString("search_data");
						if (data != null && !data.trim().equalsIgnoreCase("")) {

							// A non-blank search removes the recent-contacts header and clears the
							// recent lists before filtering, so recent entries are not mixed into
							// the results. A blank search restores the full list instead.
							if (recentLayout != null
									&& indexableleListView.getHeaderViewsCount() > 0) {
								indexableleListView.removeHeaderView(recentLayout);
							}
							listRecentContacts.clear();
							contactNamesRecent.clear();
							recentcontactIdList.clear();

							filterContacts(data);
						} else {
							refreshList();

						}

					}
				};

				getActivity()
						.registerReceiver(
								searchAllContactsBR,
								new IntentFilter(
										"com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.searchAllContacts"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		if (unselectAllContactsBR == null) {
			try {
				unselectAllContactsBR = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						unselectAll();

					}
				};

				getActivity()
						.registerReceiver(
								unselectAllContactsBR,
								new IntentFilter(
										"com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.unselectAll"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	public static void notifyChanges() {

		try {

			try {
			// With removal disabled, an empty list is refilled from the map so the participants
			// already chosen stay shown.
			if(disableRemoveParticipant && listSelectedContacts.size()==0 ){
				if(selectedListContacts!=null &&selectedListContacts.size()>0 ){
				for(String key :selectedListContacts.keySet())
				{
					Contact contact =selectedListContacts.get(key);

				listSelectedContacts.add(contact);
				}
				
				}
			}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			if (adapterContacts != null) {
				adapterContacts.notifyDataSetChanged();

			}

			
			
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();

			}

			if (listSelectedContacts.size() > 0) {

				if (addParticipants) {
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					// Bottom padding of 150 px is used while the add-participant button row is
					// visible, and 2 px when it is hidden.
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 150);

				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 2);

				}
				

				// Showing the strip again also re-attaches the adapter, so it binds to the current
				// selection.
				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants
							.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants
							.setAdapter(recyclerAdapter);

				}
				else if(listSelectedContacts!=null &&listSelectedContacts.size()>0 ){
					
					
					
					
					recyclerViewSelectedParticipants
					.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
					recyclerAdapter.notifyDataSetChanged();
				}
				

			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				indexableleListView
						.setPadding(
								indexableleListView.getPaddingLeft(),
								indexableleListView.getPaddingTop(),
								indexableleListView.getPaddingRight(), 2);

				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);

				}

			}

			// Keeps the newest selection in view. For example, with 3 selected contacts it scrolls
			// to position 2.
			if (listSelectedContacts.size() > 0) {
				recyclerViewSelectedParticipants
						.scrollToPosition(listSelectedContacts.size() - 1);
			}

			if (innerAdapter != null) {
				innerAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Does the same as notifyChanges, but first replaces the selection from the enterprise
	 * directory and does not refill the list when removal is disabled.
	 */
	public static void notifyChangesRenew() {

		try {

			updateList();
			
			if (adapterContacts != null) {
				adapterContacts.notifyDataSetChanged();

			}

			
			
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();

			}

			if (listSelectedContacts.size() > 0) {

				if (addParticipants) {
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 150);

				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView
							.setPadding(
									indexableleListView.getPaddingLeft(),
									indexableleListView.getPaddingTop(),
									indexableleListView.getPaddingRight(), 2);

				}
				

				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants
							.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					recyclerViewSelectedParticipants
							.setAdapter(recyclerAdapter);

				}
			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				indexableleListView
						.setPadding(
								indexableleListView.getPaddingLeft(),
								indexableleListView.getPaddingTop(),
								indexableleListView.getPaddingRight(), 2);

				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);

				}

			}

			if (listSelectedContacts.size() > 0) {
				recyclerViewSelectedParticipants
						.scrollToPosition(listSelectedContacts.size() - 1);
			}

			if (innerAdapter != null) {
				innerAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deselects one contact and drops every key under which it was recorded. It then refreshes the
	 * count and the views.
	 */
	public static void updateSelectedContacts(Contact contactItem) {
		try {
			// Contacts with an id of zero or less are ignored entirely, so nothing is removed and
			// no refresh is triggered.
			if (contactItem.getId() > 0) {
				Contact selectedContact = null;

				// Only the first selected contact with the same id is removed, because of the
				// break below.
				for (Iterator<Contact> iterator = listSelectedContacts
						.iterator(); iterator.hasNext();) {
					Contact contact = iterator.next();
					if (contact != null
							&& ((contact.getId() > 0 && contactItem.getId() > 0 && contact
									.getId() == contactItem.getId()))) {
						selectedContact = contact;
						contactItem.setSelected(false);
						try {
							if (contactItem.getId() != 0
									&& contactItem.getEnterpriseId() != null
									&& !contactItem.getEnterpriseId().trim()
											.equalsIgnoreCase("")
									&& !contactItem.getEnterpriseId().trim()
											.equalsIgnoreCase("null")) {
								contactItem.isSelected = false;
							} else if (contactItem.getId() != 0) {
								// Phonebook contacts are unflagged through the shared
								// phonebookHash entry; if that id is missing the lookup gives
								// null, the exception is caught here and the removal below still
								// goes ahead.
								phonebookHash.get(contactItem.getId()).isSelected = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						iterator.remove();
						break;
					}

				}

				// nothing changes when the contact is not among the selected ones
				if (selectedContact == null) {
					return;
				}

				// The map and selectedList are keyed by the contact's first email address; remove
				// drops one occurrence and removeAll then drops any duplicates of the same key.
				if (selectedContact.getEmails().size() > 0) {

					if (selectedListContacts
							.containsKey(((Email) selectedContact.getEmails().get(0))
									.getAddress())) {
						selectedListContacts.remove(((Email) selectedContact.getEmails()
								.get(0)).getAddress());
					}

					if (selectedList.contains(((Email) selectedContact.getEmails()
							.get(0)).getAddress())) {
						selectedList.remove(((Email) selectedContact.getEmails().get(0))
								.getAddress());
						try {
							selectedList.removeAll(Collections
									.singleton(((Email) selectedContact.getEmails()
											.get(0)).getAddress()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				if (selectedContact.getPhoneNumbers().size() > 0) {

					// Phone keys are tried in order (normalized number, then the PhoneNumber
					// object itself, then the registered mobile) and only the first match is
					// removed. The registered mobile is checked only when the contact has at least
					// one phone number.
					if (selectedListContacts.containsKey(((PhoneNumber) selectedContact
							.getPhoneNumbers().get(0)).getNormalizedNumber())) {
						selectedListContacts.remove(((PhoneNumber) selectedContact
								.getPhoneNumbers().get(0))
								.getNormalizedNumber());

						if (selectedList
								.contains(((PhoneNumber) selectedContact.getPhoneNumbers()
										.get(0)).getNormalizedNumber())) {
							selectedList
									.remove(((PhoneNumber) selectedContact.getPhoneNumbers()
											.get(0)).getNormalizedNumber());
							try {
								selectedList
										.removeAll(Collections
												.singleton(((PhoneNumber) selectedContact
														.getPhoneNumbers()
														.get(0)).getNormalizedNumber()));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					} else if (selectedListContacts.containsKey(selectedContact
							.getPhoneNumbers().get(0))) {
						selectedListContacts.remove(selectedContact
								.getPhoneNumbers().get(0));

						if (selectedList.contains(selectedContact
								.getPhoneNumbers().get(0))) {
							selectedList.remove(selectedContact
									.getPhoneNumbers().get(0));
							try {
								selectedList.removeAll(Collections
										.singleton(selectedContact
												.getPhoneNumbers().get(0)));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					} else if (selectedContact.getRegisteredMobile() != null
							&& !selectedContact.getRegisteredMobile().trim()
									.equals("")
							&& selectedListContacts
									.containsKey(selectedContact
											.getRegisteredMobile())) {

						selectedListContacts.remove(selectedContact
								.getRegisteredMobile());

						if (selectedList.contains(selectedContact
								.getRegisteredMobile())) {
							selectedList.remove(selectedContact
									.getRegisteredMobile());
							try {
								selectedList.removeAll(Collections
										.singleton(selectedContact
												.getRegisteredMobile()));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}
				}

				updateTotalParticipants();
				notifyChanges();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
