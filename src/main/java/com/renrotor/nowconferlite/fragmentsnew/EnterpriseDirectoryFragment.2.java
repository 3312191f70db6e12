package com.renrotor.nowconferlite.fragmentsnew;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EnterpriseDirectoryFragment extends Fragment{

	View view = null;
	View progressLayout = null;

	View footer = null;
	LinearLayout main_layout = null;
	static ExpandableContactAdapter adapterContacts;
	static AdapterParticipants innerAdapter;
	public static ArrayList<Contact> listSelectedContacts = new ArrayList<Contact>();
	public static List<Long> contactIdList = new ArrayList<Long>();
	public static RecyclerView recyclerViewSelectedParticipants;
	public static TextView totalParticipants;
	public static  int maxParticipant=1000;
	public static ArrayList<Contact> listContacts = new ArrayList<Contact>();

	public static ArrayList<Contact> list_searchedContacts = new ArrayList<Contact>();


	public static ArrayList<ParticipantInfo> listPreviouslySelectedContacts = new ArrayList<ParticipantInfo>();
	static ArrayList<String> selectedList = new ArrayList<String>();
	static LinkedHashMap<String, Contact> selectedListContacts = new LinkedHashMap<String, Contact>();
	static ExpandableListView indexableleListView;
	public static ConcurrentHashMap<Long, Contact> phonebookHash;
	public static boolean isPSTNEnabled = false;
	int limit = 50;
	SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();
	private static Button add_participant_btn;
	private static LinearLayout buttons_ll;

	private static LinearLayoutManager mLayoutManager;
	TextView no_match = null;
	boolean disableRemoveParticipant = false;
	static RecyclerAdapterSelectedParticipants recyclerAdapter;
	private BroadcastReceiver mBroadcastReceiver, unselectAllContactsBR, searchAllContactsBR;
	boolean isNetworkCallRunning = false;
	String searchedText = "";
	static boolean addParticipants = false;

	static ExpandableListView recentListView;

	public static void setSelectedContactsRenew(ArrayList<Contact> contacts) {
		listSelectedContacts = contacts;
	}

	public static void setlist_searchedContacts(ArrayList<Contact> contacts) {
		list_searchedContacts = contacts;
	}

	
	/**
	 * This stores the views in static fields that notifyChanges and initializeView use, so it must
	 * run before either of them. The selected list becomes the caller's own list object, so both
	 * sides share it.
	 */
	public void setAddParticipantButton(Button btn, LinearLayout buttons_ll,  TextView totalParticipants, RecyclerView recyclerViewSelectedParticipants, ArrayList<Contact> listSelectedContacts){
		EnterpriseDirectoryFragment.add_participant_btn = btn;
		EnterpriseDirectoryFragment.buttons_ll = buttons_ll;
		this.recyclerViewSelectedParticipants = recyclerViewSelectedParticipants;
		this.totalParticipants = totalParticipants;
		this.listSelectedContacts = listSelectedContacts;
	}
	public static void updateSelectedContacts(Contact contact){
		try
		{
			if(contact!=null){

				// Only contacts with a positive id and an enterprise id that is neither blank nor
				// the text "null" are handled here. Any other contact passes through with no
				// change to the selection.
				if(contact.getId()>0 && contact.getEnterpriseId()!=null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")){
					for(Iterator<Contact> iterator = listSelectedContacts.iterator(); iterator.hasNext(); ) {
						Contact value = iterator.next();
						if(value!=null && value.getId()>0 && contact.getId()>0)
						{
							if(value.getId()==contact.getId()){
								contact.setSelected(false);
								try
								{
									if(contact.getId()!=0 && contact.getEnterpriseId()!=null && !contact.getEnterpriseId().trim().equalsIgnoreCase("") && !contact.getEnterpriseId().trim().equalsIgnoreCase("null")){
										contact.isSelected = false;
									}
									else{
										if(contact.getId()!=0)
										{
											Contact _c = phonebookHash.get(contact.getId());
											_c.isSelected = false;
										}
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								// Removal goes through the iterator so the for loop can keep
								// running without a ConcurrentModificationException. The break
								// below ends it after the first id match, so at most one entry is
								// dropped per call.
								iterator.remove();
								if(value.getEmails().size() > 0)
								{
									// The selection keys are tried in order: first email address,
									// then normalized first phone number, then the PhoneNumber
									// object itself, then the registered mobile. Only the first
									// phone key that is found is removed.
									if(selectedListContacts.containsKey(value.getEmails().get(0).getAddress()))
									{
										selectedListContacts.remove(value.getEmails().get(0).getAddress());
									}
									if(selectedList.contains(value.getEmails().get(0).getAddress()))
									{
										selectedList.remove(value.getEmails().get(0).getAddress());
										try
										{
											// remove(Object) drops a single occurrence. removeAll
											// with a singleton clears any duplicates of the same
											// key left in the list.
											selectedList.removeAll(Collections.singleton(value.getEmails().get(0).getAddress()));
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								if(value.getPhoneNumbers().size() > 0)
								{
									if(selectedListContacts.containsKey(value.getPhoneNumbers().get(0).getNormalizedNumber()))
									{
										selectedListContacts.remove(value.getPhoneNumbers().get(0).getNormalizedNumber());
										if(selectedList.contains(value.getPhoneNumbers().get(0).getNormalizedNumber()))
										{
											selectedList.remove(value.getPhoneNumbers().get(0).getNormalizedNumber());
											try
											{
												selectedList.removeAll(Collections.singleton(value.getPhoneNumbers().get(0).getNormalizedNumber()));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else if(selectedListContacts.containsKey(value.getPhoneNumbers().get(0))) {
										selectedListContacts.remove(value.getPhoneNumbers().get(0));
										if(selectedList.contains(value.getPhoneNumbers().get(0))) {
											selectedList.remove(value.getPhoneNumbers().get(0));
											try {
												selectedList.removeAll(Collections.singleton(value.getPhoneNumbers().get(0)));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									else if(value.getRegisteredMobile() != null && !value.getRegisteredMobile().trim().equals(""))
									{
										if(selectedListContacts.containsKey(value.getRegisteredMobile()))
										{
											selectedListContacts.remove(value.getRegisteredMobile());
											if(selectedList.contains(value.getRegisteredMobile()))
											{
												selectedList.remove(value.getRegisteredMobile());
												try
												{
													selectedList.removeAll(Collections.singleton(value.getRegisteredMobile()));
												}
												catch (Exception e)
												{
													e.printStackTrace();
												}
											}
										}
									}
								}

								// The counter and adapters are refreshed only when a matching
								// entry was actually removed.
								updateTotalParticipants();
								notifyChanges();
								break;
							}
						}

					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {			
			try
			{
				Thread.sleep(150);
				LinkedHashMap<String, Contact> _selectedListContacts = MyContactsFragmentEnterprise.getSelectedListContactsRenew();
				MyContactsFragmentEnterprise.getSelectedContactsRenew();
				LinkedHashMap<String, Contact> _selectedListContactsResult = new LinkedHashMap<String, Contact>();
				List<Contact> _listSelectedContactsResult = new ArrayList<Contact>();
				
				// This rebuilds the selection from MyContactsFragmentEnterprise's map.
				// Non-enterprise entries are always kept. An enterprise entry is kept only if this
				// fragment already had its key, or if it is marked recent.
				if(_selectedListContacts!=null && _selectedListContacts.size()>0)
				{
					for(String key: _selectedListContacts.keySet())
					{
						Contact _contact = _selectedListContacts.get(key);
						if(_contact!=null && _contact.getEnterpriseId()!=null && !_contact.getEnterpriseId().trim().equalsIgnoreCase("") && !_contact.getEnterpriseId().trim().equalsIgnoreCase("null") && _contact.getId()>0){
							if(selectedListContacts!=null && selectedListContacts.size()>0)
							{
								if(selectedListContacts.containsKey(key))
								{
									_listSelectedContactsResult.add(_contact);
									_selectedListContactsResult.put(key, _contact);
								}
								else
								{
									if(_contact.isRecent)
									{
										_listSelectedContactsResult.add(_contact);
										_selectedListContactsResult.put(key, _contact);
									}
								}
							}
							else
							{
								if(_contact.isRecent)
								{
									_listSelectedContactsResult.add(_contact);
									_selectedListContactsResult.put(key, _contact);
								}
							}
						}
						else
						{
							_listSelectedContactsResult.add(_contact);
							_selectedListContactsResult.put(key, _contact);
						}
					}
				}
				// Both collections are cleared and refilled from the same LinkedHashMap. The list
				// and the map then hold the same contacts in the source's insertion order.
				selectedListContacts.clear();
				listSelectedContacts.clear();
				if(_selectedListContactsResult.size()>0)
				{
					selectedListContacts.putAll(_selectedListContactsResult);
					listSelectedContacts.addAll(_selectedListContactsResult.values());
				}
				
				updateTotalParticipants();

				notifyChanges();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	}
	private void getSelectedContacts()
	{
		try {
			if (RecentContactsFragment.selectedListContacts != null
					&& RecentContactsFragment.selectedListContacts.size() > 0) {
				for (String key : RecentContactsFragment.selectedListContacts
						.keySet()) {
					if (key != null && !key.trim().equals("")) {

						if (selectedListContacts != null) {
							selectedListContacts.containsKey(key);
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void initializeView(){
		if(this.view != null){
			footer = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_progress_list, null, false);
			addParticipants = getActivity().getIntent().getBooleanExtra("addParticipants", false);
			// This is null when the launching intent has no such extra.
			listPreviouslySelectedContacts = getActivity().getIntent().getParcelableArrayListExtra("alreadyAddedParticipants");
			try
			{
				disableRemoveParticipant = getActivity().getIntent().getBooleanExtra("disableRemoval",false);
			}
			catch(Exception e)
			{
				disableRemoveParticipant = false;
			}
			
			// The static lists outlive this fragment. Selection flags on the old entries and their
			// inner contacts are reset before the list is cleared, so no stale ticks show up on
			// reuse.
			if(listSelectedContacts!=null && listSelectedContacts.size()>0){
				for(Contact c: listSelectedContacts){
					if(c.isSelected){
						c.isSelected=false;
						if(c.innerContacts.size()>0){
							for(Contact s:c.innerContacts){
								if(s.isSelected){
									s.isSelected=false;
								}
							}
						}
					}
				}
			}
			listSelectedContacts.clear();
			// PSTN counts as enabled unless the preference is stored as false.
			isPSTNEnabled = sp.getBoolean("pstnEnabled", true);
			no_match =  (TextView)this.view.findViewById(R.id.no_match);
			adapterContacts = new ExpandableContactAdapter(getActivity(), list_searchedContacts);
			indexableleListView = (ExpandableListView) view.findViewById(R.id.expand_lv); 
			recyclerAdapter = new RecyclerAdapterSelectedParticipants();
			mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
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
				public boolean onTouch(View view, MotionEvent motionEvent) {

					hideKeyboard();

					return false;

				}
			});

			indexableleListView.setAdapter(adapterContacts);
			indexableleListView.setFastScrollEnabled(true);
			indexableleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem, final int visibleItemCount,
						final int totalItemCount) {

					int lastInScreen = firstVisibleItem + visibleItemCount;
					try{

						// Load the next page once the last row of a full page becomes visible
						if ((lastInScreen == listContacts.size())
								&& (lastInScreen > 0)
								&& listContacts.size() % limit == 0) {

							if(isNetworkCallRunning == false){
								// The footer is added only once, even though onScroll fires many
								// times.
								if(indexableleListView.getFooterViewsCount() == 0)
									indexableleListView.addFooterView(footer);

								Handler handler = new Handler();

								handler.postDelayed(new Runnable() {

									@Override
									public void run() {


										// A non-blank search text pages through filtered results.
										// Otherwise the full directory is paged.
										if(searchedText != null && !searchedText.trim().equalsIgnoreCase(""))
											getContactsFilter(searchedText);
										else
											getContacts();

									}
								}, 500);
							} else {
								indexableleListView.removeFooterView(footer);
							}

						}

					}
					catch(Exception e){
						e.printStackTrace();
					}

				}  

			});
			callOnBackendConnected();
		}
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initializeView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view  = inflater.inflate(R.layout.fragment_all_contacts_enterprise, container, false);
		main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
		progressLayout = view.findViewById(R.id.progressLayout);
		SecuredSharedPreferences sp = NowConferApplication.getSecuredSharedPreferences();


		// The stored limit is reduced by one. For example, "10" gives maxParticipant 9. A
		// non-numeric or non-positive value leaves the current static value, 1000 by default, in
		// place.
		if(sp.containsKey("max_participants_per_conf")){
			int temp=0;
			String maxparticipants = "";
			try{
				maxparticipants = sp.getString("max_participants_per_conf","");
				temp = Integer.parseInt(maxparticipants.trim());
			}
			catch(Exception e){
			}

			if(temp > 0)
				EnterpriseDirectoryFragment.maxParticipant = temp-1;

		}
		return this.view;	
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
		// Receivers are unregistered only while an activity is attached. Each field is nulled so
		// that onStart registers a fresh receiver.
		if(getActivity() != null)
		{
			if(mBroadcastReceiver != null){
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if(searchAllContactsBR != null){
				getActivity().unregisterReceiver(searchAllContactsBR);
				searchAllContactsBR = null;
			}
			if(unselectAllContactsBR !=null)
			{
				getActivity().unregisterReceiver(unselectAllContactsBR);
				unselectAllContactsBR = null;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every receiver is registered only while its field is null, so repeated onStart calls do
		// not register it twice.
		if(mBroadcastReceiver == null){
			try {
				mBroadcastReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						initilizePhoneBookContactsNew();
					}
				};
				getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(searchAllContactsBR == null){
			try {
				searchAllContactsBR = new BroadcastReceiver() {

					public void onReceive(Context context, Intent intent) {
						// The loop spins until no network call is running, and only then clears
						// the lists and starts a new load.
						while(isNetworkCallRunning){}
						contactIdList.clear();
						list_searchedContacts.clear();
						listContacts.clear();
						String searchdText = intent.getExtras().getString("search_data");

						if(!searchdText.trim().equalsIgnoreCase("")){
							searchedText = searchdText;
							getContactsFilter(searchdText); 
						} else {
							searchedText = "";
							contactIdList.clear();
							list_searchedContacts.clear();
							listContacts.clear();

							getContacts();
						}

					}
				};
				getActivity().registerReceiver(searchAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.searchAllContacts"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(unselectAllContactsBR==null)
		{
			try
			{
				unselectAllContactsBR = new BroadcastReceiver() 
				{
					public void onReceive(Context context, Intent intent) 
					{
						unselectAll();
					}
				};
				getActivity().registerReceiver(unselectAllContactsBR, new IntentFilter("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.unselectAll"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Any view that has not been set yet makes this block throw; the exception is only printed.
	 * The refresh of MyContactsFragmentEnterprise has its own try, so it still runs after such a
	 * failure.
	 */
	public static void notifyChanges()
	{
		try{
			if (adapterContacts != null){
				adapterContacts.notifyDataSetChanged();
			}
			if(recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();
			}
			if (listSelectedContacts.size() > 0) {
				if(addParticipants){
					add_participant_btn.setVisibility(View.VISIBLE);
					buttons_ll.setVisibility(View.VISIBLE);
					// The bottom padding of 150 pixels applies only while the add buttons are
					// shown. Otherwise it drops to 2.
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 150);
				} else {
					add_participant_btn.setVisibility(View.GONE);
					buttons_ll.setVisibility(View.GONE);
					indexableleListView.setPadding(indexableleListView.getPaddingLeft(), indexableleListView.getPaddingTop(), indexableleListView.getPaddingRight(), 2);
				}
				if (recyclerViewSelectedParticipants.getVisibility() != View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.VISIBLE);
					totalParticipants.setVisibility(View.VISIBLE);
					// The adapter is attached again each time the strip goes from hidden to
					// visible.
					recyclerViewSelectedParticipants.setAdapter(recyclerAdapter);
				}
			} else {
				add_participant_btn.setVisibility(View.GONE);
				buttons_ll.setVisibility(View.GONE);
				if (recyclerViewSelectedParticipants.getVisibility() == View.VISIBLE) {
					recyclerViewSelectedParticipants.setVisibility(View.GONE);
					totalParticipants.setVisibility(View.GONE);
				}
			}
			// With an empty selection the position passed here is -1.
			mLayoutManager.scrollToPosition(listSelectedContacts.size() - 1);
			recyclerViewSelectedParticipants.scrollToPosition(listSelectedContacts.size() - 1);

			if(innerAdapter != null){
				innerAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try
		{
			MyContactsFragmentEnterprise.notifyChangesRenew();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateSummaryText(TextView summary, ArrayList<Contact> contactList) {
		StringBuilder summaryBuilder = new StringBuilder();
		String append_text = "";


		for (Contact entry : contactList) {	
			if (entry.getPhoneNumbers().size() > 0 && !entry
					.getPhoneNumbers()
					.get(0)
					.getNumber()
					.equals("")) {
				if(entry.isSelected){
					append_text = entry.getPhoneNumbers().get(0).getNumber();
				}

				if (summaryBuilder.length() > 0) {
					summaryBuilder
					.append(", "
							+ entry
							.getPhoneNumbers()
							.get(0).getNumber());
				} else {
					summaryBuilder.append(entry
							.getPhoneNumbers().get(0)
							.getNumber());
				}
			} else if (entry.getEmails().size() > 0 && !entry
					.getEmails().get(0).getAddress()
					.equals("")) {
				if(entry.isSelected){
					append_text = entry.getEmails().get(0).getAddress();
				}

				if (summaryBuilder.length() > 0) {
					summaryBuilder.append(", "
							+ entry.getEmails()
							.get(0).getAddress());
				} else {
					summaryBuilder.append(entry
							.getEmails().get(0)
							.getAddress());
				}

			}

		}
		if(append_text.length() > 0){
			String t = summaryBuilder.toString();
			SpannableString ss1=  new SpannableString(t);
			t.indexOf(",");

			summary.setText(ss1);
		}
		else 
			summary.setText(new SpannableString(summaryBuilder.toString()));
	}
	/**
	 * With no selection the text is not changed. notifyChanges hides the label in that case.
	 */
	public static void updateTotalParticipants()
	{
		if(listSelectedContacts.size()>1)
		{
			totalParticipants.setText(""+listSelectedContacts.size()+" Participants Selected");
		}
		else if(listSelectedContacts.size()==1)
		{
			totalParticipants.setText("1 Participant selected");
		}
	}
	

}
