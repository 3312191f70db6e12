/*
 * Lets the user pick conference participants from two tabs, personal contacts and the enterprise
 * directory, and returns the picks to the calling activity. Both tab fragments receive the same
 * add button, button bar, count text, recycler view and contact list, so either tab can update the
 * shared selection bar. Search text is debounced and sent as a broadcast to whichever tab is
 * showing. The add button reads each fragment's static selection, drops repeated ids, builds
 * ParticipantInfo records and finishes with result code 1. Pressing back clears selection flags in
 * the service phonebook, broadcasts unselectAll to both fragments and replaces their static
 * selection holders with empty collections.
 */
package com.renrotor.nowconferlite.uinew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.contacts.Contact;
import com.renrotor.nowconferlite.entities.Config;
import com.renrotor.nowconferlite.entities.SafeToast;
import com.renrotor.nowconferlite.fragmentsnew.AllContactFragment;
import com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment;
import com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise;
import com.renrotor.nowconferlite.objects.ParticipantInfo;
import com.renrotor.nowconferlite.services.XmppConnectionService;
import com.renrotor.nowconferlite.ui.XmppActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsActivityEnterprise extends XmppActivity {

	private EditText search_filter = null;
	private Button add_conferenceBtn = null;
	private TextView totalParticipants = null;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Static, so getrecyclerViewSelectedParticipants can reach it without an activity reference;
	 * onDestroy nulls it only while it still points at this instance's view.
	 */
	private static RecyclerView recyclerViewSelectedParticipants;
	private LinearLayout buttons = null;
	
	/**
	 * The same list object is handed to both fragments in setupViewPager; this class never reads
	 * it itself.
	 */
	private ArrayList<Contact> contactsList = new ArrayList<Contact>();

	/**
	 * Replaced on every keystroke, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private final long DELAY = 500; // in ms


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_enterprise);		
		setStatusBarGradiant(this);

		// Any exception here, such as a null action bar, is ignored so the screen still builds.
		try {
			getSupportActionBar().hide();
		} catch (Exception e){}
		
		search_filter = (EditText) findViewById(R.id.search_filter);
		add_conferenceBtn = (Button)findViewById(R.id.add_conferenceBtn);
		totalParticipants = (TextView) findViewById(R.id.total_participants);
		recyclerViewSelectedParticipants = (RecyclerView) findViewById(R.id.recycler_view);

		buttons = (LinearLayout) findViewById(R.id.buttons);

		ImageView backArrow = (ImageView) findViewById(R.id.backArrowImageView);
		ImageButton search_backButton = (ImageButton) findViewById(R.id.searchBackButton);
		final ImageButton groupImageButton = (ImageButton) findViewById(R.id.groupImageButton);

		final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
		final LinearLayout search_contact = (LinearLayout) findViewById(R.id.searchLayout);
		final ImageButton searchImageButton = (ImageButton) findViewById(
				R.id.searchImageButton);

		final Animation anim_slide_left_in = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_left_in);

		final Animation anim_slide_right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);

		final Animation anim_slideup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slideup);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// TabLayout follows the pager's adapter, so the tabs appear once setupViewPager attaches
		// it on the next line.
		tabLayout.setupWithViewPager(viewPager);
		// Must run after the views in the lines above are looked up, since they are passed to both
		// fragments here.
		setupViewPager(viewPager);

		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});



		groupImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system "new contact" screen with request code 1; onActivityResult
				// matches that code to ask the personal-contacts fragment to refresh.
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});

		searchImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles between the search bar and the header. Closing clears the text, which
				// fires the TextWatcher, so an empty search is broadcast after the delay.
				if (search_contact.getVisibility() == View.VISIBLE) {
					search_contact.startAnimation(anim_slide_right_out);
					search_contact.setVisibility(View.GONE);
					headerLayout.setVisibility(View.VISIBLE);
					search_filter.setText("");
				} else {
					search_contact.setVisibility(View.VISIBLE);
					tabLayout.startAnimation(anim_slideup);
					search_contact.startAnimation(anim_slide_left_in);
					headerLayout.setVisibility(View.GONE);
					try {
						// Blocks the UI thread for 100 ms, then focuses the search bar and forces
						// the soft keyboard open.
						Thread.sleep(100);
						search_contact.requestFocus();
						InputMethodManager imn = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imn.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		search_backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the toggle above, which hides the search bar when it is visible, then
				// closes the keyboard.
				searchImageButton.performClick();

				try {
					((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		});



		search_filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {
				// debounce: only the last change within DELAY triggers a search broadcast
				timer.cancel();
				// Example: typing "ab" quickly schedules a task for "a", cancels it on "b" and
				// schedules a new one, so only one broadcast fires, 500 ms after the last key.
				timer = new Timer();
				timer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								// Runs on the timer thread and reads the page at fire time, not at
								// typing time; page 0 goes to the personal fragment, page 1 to the
								// directory, and any other page sends nothing.
								if(viewPager.getCurrentItem() == 0){
									Intent name = new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.searchAllContacts");
									// The Editable is read when the task fires, so it carries the
									// latest text.
									name.putExtra("search_data", editable.toString());
									sendBroadcast(name);
								}else if(viewPager.getCurrentItem() == 1){
									Intent name = new Intent("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.searchAllContacts");
									name.putExtra("search_data", editable.toString());
									sendBroadcast(name);
								}
							}

						},
						DELAY
				);
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		// With addParticipants false, earlier selections in AllContactFragment's phonebook are
		// cleared below; with true they are kept so more people can join an ongoing conference.
		final boolean addParticipants = getIntent().getBooleanExtra("addParticipants", false);
		// Stored in the field at the bottom of the class; the add button uses it to count contacts
		// already in the call.
		disableRemoveParticipant = getIntent().getBooleanExtra("disableRemoval", false);

		//if it is not to add more participants to current conference then remove all selected contacts

		if (!addParticipants) {
			// remove all booleans for contacts selected
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Inner contacts are only checked when their parent is selected; any exception
					// silently ends the loop.
					try {
						for (Map.Entry<Long, Contact> m : AllContactFragment.phonebookHash
								.entrySet()) {
							Contact c = m.getValue();
							if (c.isSelected) {
								c.isSelected = false;
								if (c.innerContacts.size() > 0) {
									for (Contact cinner : c.innerContacts) {
										if (cinner.isSelected) {
											cinner.isSelected = false;
										}
									}
								}
							}
						}
					} catch (Exception e) {
					}

				}
			}).start();
		}


		// Wraps the add button in a ripple effect at 20% alpha drawn over its content.
		MaterialRippleLayout.on(add_conferenceBtn)
				.rippleColor(getResources().getColor(R.color.ripplecolor))
				.rippleAlpha(0.2f)
				.rippleOverlay(true)
				.rippleHover(false)
				.create();

		add_conferenceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					ArrayList<Contact> personalContacts = MyContactsFragmentEnterprise.getSelectedContactsRenew();
					ArrayList<Contact> enterpriseContacts = EnterpriseDirectoryFragment.getSelectedContactsRenew();

					// Personal picks come first, so within each kind the first entry for an id
					// wins.
					ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
					if(personalContacts != null && personalContacts.size() > 0){
						selectedContacts.addAll(personalContacts);
					}
					if(enterpriseContacts != null && enterpriseContacts.size() > 0){
						selectedContacts.addAll(enterpriseContacts);
					}


					ArrayList<ParticipantInfo> list = new ArrayList<ParticipantInfo>();
					List<Long> personalContactIds = new ArrayList<Long>();
					List<Long> enterpriseContactIds = new ArrayList<Long>();
					int count = 0;
					if(selectedContacts.size() > 0){
						for (Contact c : selectedContacts){
							// Entries that are null, have an id of zero or below, or are no longer
							// selected are skipped.
							if(c != null && c.getId() > 0 && c.isSelected){
								boolean contains = false;
								boolean isEnterprise = false;
								// A contact counts as enterprise when its enterprise id is
								// non-blank and not the text "null". Ids are tracked per kind, so
								// personal id 7 listed twice is added once, but id 7 as enterprise
								// and id 7 as personal are both added.
								if(c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")){
									contains = (!enterpriseContactIds.contains(c.getId()));
									isEnterprise = true;
								}else{
									contains = (!personalContactIds.contains(c.getId()));
								}

								if(contains){
									// Counts added contacts already in the call, used below to
									// tell whether anyone new was picked.
									if(disableRemoveParticipant && c.isInCall){
										count++;
									}
									ParticipantInfo ParticipantInfo = new ParticipantInfo();
									ParticipantInfo.setEmailId(c.getRegisteredEmailId());
									ParticipantInfo.setMobileNumber(c.getRegisteredMobile());
									ParticipantInfo.setName(c.getDisplayName());
									ParticipantInfo.setParticipantId(c.getEmpId());
									ParticipantInfo.setId(c.getId());
									// When the contact has neither a mobile number nor an email,
									// both are taken from its inner contacts; later inner contacts
									// overwrite earlier ones, so the last non-blank value wins.
									boolean exitLoop = false;
									if(c.getRegisteredMobile() != null && !c.getRegisteredMobile().trim().equalsIgnoreCase("")){
										exitLoop = true;
									}
									if(c.getRegisteredEmailId() != null && !c.getRegisteredEmailId().trim().equalsIgnoreCase("")){
										exitLoop = true;
									}
									if(!exitLoop){
										if(c.innerContacts != null && c.innerContacts.size() > 0){
											for (Contact c1 : c.innerContacts){
												if(c1.getRegisteredMobile() != null && !c1.getRegisteredMobile().trim().equalsIgnoreCase("")){
													ParticipantInfo.setMobileNumber(c1.getRegisteredMobile());
												}
												if(c1.getRegisteredEmailId() != null && !c1.getRegisteredEmailId().trim().equalsIgnoreCase("")){
													ParticipantInfo.setEmailId(c1.getRegisteredEmailId());
												}
											}
										}
									}
									// Only enterprise participants carry an enterprise id in the
									// result.
									if(isEnterprise){
										enterpriseContactIds.add(c.getId());
										ParticipantInfo.setEnterpriseId(c.getEnterpriseId());
									}else{
										personalContactIds.add(c.getId());
									}

									list.add(ParticipantInfo);
								}
							}
						}
					}
					// The toast shows only when every added participant is already in the call.
					// Example: 3 added and 3 in call gives the toast; 3 added and 2 in call
					// returns the list. An empty list is returned as a result.
					if(disableRemoveParticipant && list.size() > 0 && count > 0 && list.size() == count){
						SafeToast.makeText(ContactsActivityEnterprise.this, "No new participants have been added!", SafeToast.LENGTH_LONG).show();
					}else{
						// Reuses the launching intent as the result, so its original extras travel
						// back along with the participant list.
						Intent n = getIntent();
						n.putExtra(Config.Participants, list);
						setResult(1, n);
						hideKeyboard();
						finish();
					}

				}catch (Exception e){e.printStackTrace();}

			}
		});


		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The button that opens the new-contact screen is shown only on the
				// personal-contacts tab.
				if (tab.getPosition() == 0){
					groupImageButton.setVisibility(View.VISIBLE);
				}else {
					groupImageButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}


	@Override
	public void onBackPressed() {
		// The default back handling runs first; the cleanup below still runs on this activity
		// afterwards.
		super.onBackPressed();
		try{
			ConcurrentHashMap<Long, Contact> phoneBook = null;
			XmppConnectionService xmppService = XmppConnectionService.getInstance();
			// Selection flags are reset only when the service phonebook has entries; when it is
			// empty, the broadcasts and static resets below still run.
			if(xmppService.getPhoneBook() != null && xmppService.getPhoneBook().size() > 0){
				phoneBook = xmppService.getPhoneBook();
				//selected in personal contacts
				ArrayList<Contact> selectedContacts = MyContactsFragmentEnterprise.getSelectedContactsRenew();
				HashMap<String, Contact> selectedListContacts = MyContactsFragmentEnterprise.getSelectedListContactsRenew();
				//selected in enterprise contacts
				ArrayList<Contact> selectedContactsEnterprise = EnterpriseDirectoryFragment.getSelectedContactsRenew();
				HashMap<String, Contact> selectedListContactsEnterprise = EnterpriseDirectoryFragment.getSelectedListContactsRenew();

				//reset everything back to default
				if(selectedContacts != null && selectedContacts.size() > 0){
					for (Contact c : selectedContacts){
						c.setSelected(false);
						c.isSelected = false;
						// Enterprise contacts and ids of zero or below are skipped; only personal
						// contacts with positive ids have their phonebook entry unflagged as well.
						if((c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || c.getId() <= 0){

						}else{
							phoneBook.get(c.getId()).isSelected = false;
						}
					}
				}
				// Same reset for the personal fragment's keyed selection map.
				if(selectedListContacts != null && selectedListContacts.size() > 0){
					for (String s : selectedListContacts.keySet()){
						Contact c = selectedListContacts.get(s);
						c.setSelected(false);
						c.isSelected = false;
						if((c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || c.getId() <= 0){

						}else{
							phoneBook.get(c.getId()).isSelected = false;
						}
					}
				}

				// Same reset for the enterprise fragment's selected list, with the same phonebook
				// rule.
				if(selectedContactsEnterprise != null && selectedContactsEnterprise.size() > 0){
					for (Contact c : selectedContactsEnterprise){
						c.setSelected(false);
						c.isSelected = false;
						if((c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || c.getId() <= 0){

						}else{
							phoneBook.get(c.getId()).isSelected = false;
						}
					}
				}
				// Same reset for the enterprise fragment's keyed selection map.
				if(selectedListContactsEnterprise != null && selectedListContactsEnterprise.size() > 0){
					for (String s : selectedListContactsEnterprise.keySet()){
						Contact c = selectedListContactsEnterprise.get(s);
						c.setSelected(false);
						c.isSelected = false;
						if((c.getId() > 0 && c.getEnterpriseId() != null && !c.getEnterpriseId().trim().equalsIgnoreCase("") && !c.getEnterpriseId().trim().equalsIgnoreCase("null")) || c.getId() <= 0){

						}else{
							phoneBook.get(c.getId()).isSelected = false;
						}
					}
				}
			}
			try {
				// Lets each fragment clear its own selection state when it receives the broadcast.
				Intent unselect = new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise.unselectAll");
				sendBroadcast(unselect);
				Intent unselect1 = new Intent("com.renrotor.nowconferlite.fragmentsnew.EnterpriseDirectoryFragment.unselectAll");
				sendBroadcast(unselect1);
			}catch (Exception e){
				e.printStackTrace();
			}
			// Waits 150 ms on the calling thread after the broadcasts before the static holders
			// are replaced.
			Thread.sleep(150);
			// Fresh empty collections mean the next time this screen opens, neither tab starts
			// with anything selected.
			MyContactsFragmentEnterprise.setSelectedContactsRenew(new ArrayList<Contact>());
			MyContactsFragmentEnterprise.setSelectedListContactsRenew(new LinkedHashMap<String, Contact>());
			MyContactsFragmentEnterprise.setlist_searchedContacts(new ArrayList<>());
			MyContactsFragmentEnterprise.setSelectedListRenew(new ArrayList<>());
			EnterpriseDirectoryFragment.setSelectedContactsRenew(new ArrayList<Contact>());
			EnterpriseDirectoryFragment.setSelectedListContactsRenew(new LinkedHashMap<String, Contact>());
			EnterpriseDirectoryFragment.setlist_searchedContacts(new ArrayList<>());
			EnterpriseDirectoryFragment.setSelectedListRenew(new ArrayList<>());
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the keyboard whenever the screen leaves the foreground; failures are ignored.
		try {
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending debounced search so it does not broadcast after the screen is gone.
		timer.cancel();
		// Clears the static reference only if it still holds this instance's view, leaving a newer
		// instance's view in place.
		if (recyclerViewSelectedParticipants == findViewById(R.id.recycler_view)) {
			recyclerViewSelectedParticipants = null;
		}

		try {
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the new-contact button; the broadcast asks the
		// personal-contacts fragment to reload.
		if (requestCode == 1) {
			sendBroadcast(new Intent("com.renrotor.nowconferlite.fragmentsnew.MyContactsFragmentEnterprise"));
		}
	}

	/**
	 * The four XmppActivity callbacks below have empty bodies in this screen.
	 */
	@Override
	public void onBackendConnected() {
	}

	@Override
	public void showContacts() {
	}

	@Override
	public void showMULTI() {
	}

	@Override
	public void onMULTIDenied() {
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarGradiant(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			new ColorDrawable(activity.getResources().getColor(R.color.colorPrimary));
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.black));

		}
	}

	/**
	 * The order the fragments are added fixes pages 0 and 1, which the search broadcast and the
	 * tab listener rely on.
	 */
	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		MyContactsFragmentEnterprise myContactsFragment = new MyContactsFragmentEnterprise();
		EnterpriseDirectoryFragment enterpriseDirectoryFragment = new EnterpriseDirectoryFragment();
		myContactsFragment.setAddParticipantButton(add_conferenceBtn, buttons, totalParticipants, recyclerViewSelectedParticipants,
				contactsList);
		enterpriseDirectoryFragment.setAddParticipantButton(add_conferenceBtn, buttons, totalParticipants, recyclerViewSelectedParticipants,
				contactsList);
		adapter.addFragment(myContactsFragment, "My Contacts");
		adapter.addFragment(enterpriseDirectoryFragment, "Enterprise Directory");
		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps fragments and titles in two parallel lists indexed by page position.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		/**
		 * Appends to both lists together so a position returns the matching fragment and title.
		 */
		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Returns null before any instance has run onCreate and after the owning instance is
	 * destroyed.
	 */
	public static RecyclerView getrecyclerViewSelectedParticipants(){
		return recyclerViewSelectedParticipants;
	}

	/**
	 * Set from the "disableRemoval" intent extra in onCreate.
	 */
	boolean disableRemoveParticipant = false;


}
