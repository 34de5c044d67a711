/*
 * Opens the leaderboard and the friends list and checks their rows against the server's data. The
 * leaderboard test collects its three LeaderBoardFragment tabs, waits until each has hidden its
 * progress, and finds the current user in every ranking. The friends test opens two demo friends'
 * profiles, compares the end of the score area, and recreates the screen to check a row.
 * position() finds a row by user id or display name.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.activities.FriendsListActivity;
import com.bribelix.activities.LeaderBoardActivity;
import com.bribelix.activities.ProfileActivity;
import com.bribelix.fragments.LeaderBoardFragment;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The leaderboard's daily, weekly and overall tabs, each filled only by the reply
 * whose type RetroManagerImpl reads from the request URL; the friends list and a friend's profile.
 */
public class ListsTest extends ScreenBase {

    @Test
    public void leaderboardFillsEachTabWithItsRanking() throws Exception {
        UserResponse me = newAccount("Klassement", true);
        LeaderBoardActivity board = open(LeaderBoardActivity.class, new Intent().putExtra("extra_type", 0));
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment fragment : board.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LeaderBoardFragment) {
                tabs.add(fragment);
            }
        }
        // Exactly three leaderboard tabs, one each for today, this week and overall, in that order
        // as the describe check below expects.
        assertEquals(3, tabs.size());
        // All three tabs must have hidden their progress before any list is read, since each is
        // filled by its own reply.
        waitFor("three rankings", () -> {
            for (Fragment tab : tabs) {
                if (tab.getView().findViewById(android.R.id.progress).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(AppHost.describe(board).contains("Klassement\nVandaag\nDeze week\nAlgemeen"));
        for (Fragment tab : tabs) {
            ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
            int mine = position(list, me.id);
            assertTrue(mine >= 0);
            // Only the third tab (overall) gets the click, which opens ProfileActivity with the
            // same user passed in the "extra_user" extra.
            if (tab == tabs.get(2)) {
                list.performItemClick(null, mine, mine);
                Intent profile = started();
                assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
                assertEquals(me.id, ((UserResponse) profile.getSerializableExtra("extra_user")).id);
            }
        }
    }

    @Test
    public void friendsListOpensFriendsProfiles() throws Exception {
        newAccount("Vriend", true);
        FriendsListActivity friends = open(FriendsListActivity.class, new Intent().putExtra("extra_type", 1));
        ListView list = (ListView) friends.findViewById(android.R.id.list);
        waitFor("friends", () -> list.getAdapter().getCount() > 0);
        assertTrue(AppHost.describe(friends).contains("Vrienden"));

        // Each pair is a friend's name and the expected end of the score area's text; only Lotte's
        // ends with the "Daag uit" button.
        String[][] demo = {{"Lotte Peeters", "Stand Lotte tegen Vriend Test\n0-0\nDaag uit\n"}, {"Jonas Claes", "Stand Jonas tegen Vriend Test\n0-0\n"}};
        for (String[] friend : demo) {
            int position = position(list, friend[0]);
            list.performItemClick(null, position, position);
            ProfileActivity profile = waitForScreen(ProfileActivity.class);
            waitFor(friend[0], () -> friend[0].equals(((TextView) profile.findViewById(R.id.menu_title)).getText().toString()));
            // The parent of the score holder is read so that the text after the score, such as the
            // button, is included.
            assertTrue(texts((View) profile.findViewById(R.id.profile_duel_score_holder).getParent()).endsWith(friend[1]));
            profile.onBackPressed();
            waitForScreen(FriendsListActivity.class);
        }

        // Turned, the screen still lists friends, with no rank before the name.
        ListView turned = (ListView) AppHost.recreate().findViewById(android.R.id.list);
        // getView with a null convertView builds a fresh row, so the check does not depend on a
        // recycled view.
        View row = turned.getAdapter().getView(position(turned, "Lotte Peeters"), null, turned);
        assertEquals("Lotte Peeters", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    /** The row of the user with this id or name. */
    private static int position(ListView list, String user) {
        // The first row that matches wins, and -1 is returned when no row does; callers that click
        // must have found a match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UserResponse row = (UserResponse) list.getAdapter().getItem(i);
            if (user.equals(row.id) || user.equals(row.getName())) {
                return i;
            }
        }
        return -1;
    }
}
