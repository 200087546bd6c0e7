/*
 * Hosts the messages screen as three swipeable tabs (recent, friends, following) and can also be
 * opened as a target for plain-text shares. When shared text arrives without a login token, a
 * login dialog is shown. The chosen login type starts LoginActivity with request code 4688, and
 * its result either refreshes all three tabs or closes the screen. The activity holds the same
 * fragment list that the pager adapter updates, so calls such as refresh reach the fragments the
 * pager actually shows.
 */
package com.dalsato.allevents.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dalsato.allevents.LoginTasks.LoginActivity;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.LoginDialog;
import com.dalsato.allevents.helper.LoginDialogListener;
import com.dalsato.allevents.preferences.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class MessagePagerActivity extends android.support.v7.app.AppCompatActivity {

  /**
   * Text from a share intent; it stays null otherwise. When it is set, the friends tab is the
   * first one shown.
   */
  public String sharedText;
  /**
   * Index 0 holds the recent fragment, 1 the friends fragment and 2 the following fragment. The
   * pager adapter overwrites each entry with the instance it attaches.
   */
  private List<Fragment> fragments;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
    case android.R.id.home:
      onBackPressed();
      return true;
    // The app's own home id is handled the same way as the platform's Up button.
    case R.id.home:
      onBackPressed();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  @Override
  protected void onActivityResult(int reqCode, int resCode, Intent intent) {
    super.onActivityResult(reqCode, resCode, intent);
    // Every result is passed to the login session first, whatever its request code.
    LoginSession.getInstance(this).onActivityResult(reqCode, resCode, intent);
    // 4688 is the request code used by startLogin. RESULT_OK refreshes the tabs, RESULT_CANCELED
    // closes the screen, and any other result code, or any other request, changes nothing here.
    if (reqCode == 4688) {
      if (resCode == Activity.RESULT_OK) {
        refreshTabs();
      } else if (resCode == Activity.RESULT_CANCELED) {
        finish();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_pager);
    setupToolbar();
    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();
    // Only ACTION_SEND with type text/plain counts as a share. Any other launch skips reading text
    // and the login prompt.
    if (Intent.ACTION_SEND.equals(action) && type != null) {
      if ("text/plain".equals(type)) {
        readSharedText(intent);
        if (getLoginToken() == null) {
          showLoginDialog();
        }
      }
    }
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    ViewPager viewPager = (ViewPager) findViewById(R.id.message_viewpager);
    // A limit of 2 keeps all three pages alive whichever one is current, so switching tabs does
    // not recreate them.
    viewPager.setOffscreenPageLimit(2);
    fragments = new ArrayList<>();
    fragments.add(Fragment.instantiate(MessagePagerActivity.this, RecentFragment.class.getName()));
    fragments.add(Fragment.instantiate(MessagePagerActivity.this, FriendsFragment.class.getName()));
    fragments.add(Fragment.instantiate(MessagePagerActivity.this, FollowingFragment.class.getName()));
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    // Must come after readSharedText, whose result picks the starting tab.
    if (sharedText == null) {
      viewPager.setCurrentItem(0);
    } else {
      viewPager.setCurrentItem(1);
    }
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        try {
          // Runs for every selection of tab 0 or 2, including a move between those two. So
          // onTabLeft can be called even when the friends tab was not the one left.
          if (tab.getPosition() != 1) {
            Fragment frag = fragments.get(1);
            if (frag instanceof FriendsFragment) {
              ((FriendsFragment) frag).onTabLeft();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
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

  public void showLoginDialog() {
    // Only choosing an option leads anywhere. Dismissing the dialog does nothing, and the screen
    // stays open without a login.
    new LoginDialog(this, new LoginDialogListener() {
      @Override
      public void onOptionSelected(String loginType) {
        System.out.println("AELOGIN login dialog option selected "+loginType);
        startLogin(loginType);
      }

      @Override
      public void onDismissed() {

      }
    });
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle("Messages");
      toolbar.setNavigationIcon(R.drawable.logo_back);
      setSupportActionBar(toolbar);
      // getSupportActionBar is not null here because the toolbar was just installed as the action
      // bar.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0.0f);
    }
  }

  private void readSharedText(Intent intent) {
    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
    // A share without EXTRA_TEXT leaves sharedText null, so the tab choice is the same as for a
    // normal launch.
    if (sharedText != null) {
      this.sharedText = sharedText;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  private void refreshTabs() {
    try {
      // Does nothing unless a token is now present. Any exception from the fragments is printed
      // and ignored.
      if (getLoginToken() != null) {
        Fragment fragment = fragments.get(0);
        // The instanceof checks skip an entry that does not hold the expected fragment type.
        if (fragment instanceof RecentFragment) {
          ((RecentFragment) fragment).refresh();
        }
        // The find_friends flag is stored as true and then read back to choose between loading
        // friends and showing the find-friends view.
        PrefsHelper.putBoolean(this.getApplicationContext(), "find_friends", true);
        boolean isSynced = PrefsHelper.getBoolean(this.getApplicationContext(), "find_friends", false);
        if (isSynced) {
          fragment = fragments.get(1);
          if (fragment instanceof FriendsFragment) {
            ((FriendsFragment) fragment).loadFriends();
          }
        } else {
          fragment = fragments.get(1);
          if (fragment instanceof FriendsFragment) {
            ((FriendsFragment) fragment).showFindFriends();
          }
        }
        fragment = fragments.get(2);
        if (fragment instanceof FollowingFragment) {
          ((FollowingFragment) fragment).refresh();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * This is the same list object as the activity's fragments field, so the set calls below are
     * seen by the activity too.
     */
    private final List<Fragment> fragments;
    /**
     * The titles follow the fragment order. getCount returns the list size, three, which matches
     * this array.
     */
    private       CharSequence[] titles = new CharSequence[]{"RECENT", "FRIENDS", "FOLLOWING"};

    public TabPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments) {
      super(supportFragmentManager);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int pos) {
      return fragments.get(pos);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public long getItemId(int position) {
      return super.getItemId(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass may return a fragment the FragmentManager already holds, such as one
      // restored after recreation, instead of calling getItem. Storing that instance keeps the
      // list pointing at the live fragment.
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      fragments.set(position, fragment);
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }

  public void startLogin(String loginType) {
    Intent intent = new Intent(MessagePagerActivity.this, LoginActivity.class);
    // The request code 4688 is the same one checked in onActivityResult.
    intent.putExtra("screen", "organizer");
    intent.putExtra("login_type", loginType);
    startActivityForResult(intent, 4688);
  }

  private String getLoginToken() {
    return LoginSession.getInstance(this).getToken();
  }
}
