/*
 * Shows three leaderboards (daily, weekly and overall) as ViewPager pages with a sliding tab
 * strip, under a toolbar titled from leaderboard_title. The adapter builds all three fragments
 * once in its constructor and returns them by position. Tab titles come from a parallel list kept
 * in the same order. Notification events from the bus are shown as dialogs.
 */
package com.bribelix.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.bribelix.R;
import com.bribelix.fragments.LeaderBoardFragment;
import com.bribelix.models.otto.NotificationEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class LeaderBoardActivity extends ToolBarActivity {

    @InjectView(R.id.viewpager)
    private ViewPager viewPager;

    @InjectView(R.id.tabs)
    private PagerSlidingTabStrip tabs;
    /**
     * Assigned in onCreate after super.onCreate and returned by getToolbarTitle.
     */
    private String title;

    @Override
    protected boolean isToolBarEnabled()
    {
        return true;
    }

    @Override
    protected String getToolbarTitle()
    {
        return title;
    }

    @Override
    protected boolean getHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        trackerManager.trackView("leaderboard");

        title = getString(R.string.leaderboard_title);

        viewPager.setAdapter(new ViewPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(3); // Keep all pages alive when offscreen
        // The tab strip reads its titles from the adapter's getPageTitle, so the adapter has to be
        // set on the pager first.
        tabs.setViewPager(viewPager);
        // White tab text is applied after the strip is bound to the pager.
        tabs.setTextColor(Color.WHITE);
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent notificationEvent) {
        dialogManager.showNotification(this, notificationEvent.extra);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Index i of this list pairs with index i of titles; both hold three entries in the order
         * daily, weekly, overall.
         */
        private ArrayList<LeaderBoardFragment> leaderBoardFragments;
        private ArrayList<String> titles;

        public ViewPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            leaderBoardFragments = new ArrayList<>();
            leaderBoardFragments.add(LeaderBoardFragment.newInstance("daily", context.getString(R.string.leaderboard_daily)));
            leaderBoardFragments.add(LeaderBoardFragment.newInstance("weekly", context.getString(R.string.leaderboard_weekly)));
            leaderBoardFragments.add(LeaderBoardFragment.newInstance("overall", context.getString(R.string.leaderboard_overall)));

            titles = new ArrayList<>();
            titles.add(context.getString(R.string.leaderboard_daily));
            titles.add(context.getString(R.string.leaderboard_weekly));
            titles.add(context.getString(R.string.leaderboard_overall));
        }

        @Override
        public LeaderBoardFragment getItem(int position) {
            // Returns the instance built in the constructor, not a new fragment on each call.
            return leaderBoardFragments.get(position);
        }

        @Override
        public int getCount() {
            // Always 3, because the constructor adds exactly three fragments.
            return leaderBoardFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
