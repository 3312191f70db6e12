package com.renrotor.nowconferlite.uinew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrotor.nowconferlite.R;
import com.renrotor.nowconferlite.fragmentsnew.AllContactFragment;
import com.renrotor.nowconferlite.fragmentsnew.RecentContactsFragment;
import com.renrotor.nowconferlite.ui.XmppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Contact picker for users without an enterprise, with two tabs, All Contacts and Recent. Each tab
 * has its own selection, chip strip and add button, and returns its picks itself through
 * setResult(1, ...) under the Config.Participants extra of this activity's intent. The extras the
 * tabs read (addParticipants, alreadyAddedParticipants, disableRemoval, recentContacts) come with
 * the launching intent. This activity only hosts the tabs and sends them the search text and the
 * phone book reload after a contact was added.
 */
public class ContactsActivity extends XmppActivity {

    private EditText search_filter = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Timer timer = new Timer();
    private final long DELAY = 500; // in ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ContactsActivityEnterprise.setStatusBarGradiant(this);

        // Any exception from hiding the action bar is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception e){}

        search_filter = (EditText) findViewById(R.id.search_filter);

        ImageView backArrow = (ImageView) findViewById(R.id.backArrowImageView);
        ImageButton search_backButton = (ImageButton) findViewById(R.id.searchBackButton);
        final ImageButton groupImageButton = (ImageButton) findViewById(R.id.groupImageButton);

        final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        final LinearLayout search_contact = (LinearLayout) findViewById(R.id.searchLayout);
        final ImageButton searchImageButton = (ImageButton) findViewById(R.id.searchImageButton);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        backArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        groupImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        searchImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (search_contact.getVisibility() == View.VISIBLE) {
                    search_contact.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.VISIBLE);
                    // Clearing the text fires afterTextChanged, which schedules a search with an
                    // empty string, so the current tab shows its whole list again.
                    search_filter.setText("");
                } else {
                    search_contact.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.GONE);
                    try {
                        search_filter.requestFocus();
                        InputMethodManager imn = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imn.showSoftInput(search_filter, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        search_backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search layout is visible here, so this click closes it and clears the filter.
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
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Index 0 is All Contacts and 1 is Recent, following the order in
                                // setupViewPager. Each tab listens to its own search action.
                                if (viewPager.getCurrentItem() == 0) {
                                    Intent name = new Intent("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment.searchAllContacts");
                                    name.putExtra("search_data", editable.toString());
                                    sendBroadcast(name);
                                } else if (viewPager.getCurrentItem() == 1) {
                                    Intent name = new Intent("com.renrotor.nowconferlite.fragmentsnew.RecentContactsFragment.searchAllContacts");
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
    }

    @Override
    public void onBackPressed() {
        // Nothing is returned: the caller gets no result. Both tabs clear the ticks left from
        // this visit when they are next created.
        try {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(search_filter.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the ACTION_INSERT launch from groupImageButton. Both tabs reload the
        // phone book on this action, whatever the resultCode.
        if (requestCode == 1) {
            sendBroadcast(new Intent("com.renrotor.nowconferlite.fragmentsnew.AllContactFragment"));
        }
    }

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

    /**
     * The order of addFragment calls fixes the tab indices used by the search broadcasts.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllContactFragment(), getString(R.string.lay5_tab_all_contacts));
        adapter.addFragment(new RecentContactsFragment(), getString(R.string.lay5_tab_recent));
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles are kept in parallel lists, so addFragment must always append to both.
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
