/*
 * Opens the rank and rule pages from Home through HomeScreen and checks their contents and the way
 * back. The rank test first reports one endless round through RTVHelper so the list has a row. It
 * reads that row only after forcing a layout.
 */
package com.seltatro.snake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.rtv.RTVHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** The rank and rule pages of Home's container. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private static String row(ListView list, int id) {
        // ListView creates row views only during layout, so without measure and a 1000×1000 layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void rankListsTheServerScoresAndBackFocusesHome() {
        HomeScreen s = HomeScreen.open();
        // A finished endless round, reported as the game reports it.
        AtomicBoolean reported = new AtomicBoolean();
        // The same kill column shows 321 in the default order and 7 after switching to the kill
        // order.
        RTVHelper.getInstance().report("unlimited", 321, 7, new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                reported.set(true);
            }
        });
        HomeScreen.waitFor(reported::get);

        s.click(R.id.home_rank_bt);
        assertTrue(s.page() instanceof RankView);
        ListView list = s.view(R.id.rank_view_listview);
        s.click(R.id.rank_type_endless_lay);
        HomeScreen.waitFor(() -> list.getAdapter().getCount() == 1);
        // The row's name must match the nickname Home shows for this user.
        String name = s.home.homeView.nicknameText.getText().toString();
        assertEquals(name, row(list, R.id.rank_list_item_name));
        assertEquals("321", row(list, R.id.rank_list_item_kill));
        s.click(R.id.rank_view_kill_rank);
        assertEquals("7", row(list, R.id.rank_list_item_kill));
        s.click(R.id.rank_type_limit_lay);
        // Only an endless round was reported, so the limited tab has no rows.
        assertEquals(0, list.getAdapter().getCount());

        s.press(KeyEvent.KEYCODE_BACK);
        assertNull(s.page());
        // BACK closes the page, and focus returns to changeButton on Home.
        assertTrue(s.home.homeView.changeButton.isFocused());
    }

    @Test
    public void ruleShowsItsPagesAndItsBackButtonReturnsHome() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_rule_bt);
        assertTrue(s.page() instanceof RuleView);
        // The rule page holds exactly two pages, and its back button shows Home again.
        assertEquals(2, ((ViewPager) s.view(R.id.rule_view_viewpager)).getAdapter().getCount());
        s.click(R.id.rule_view_back);
        assertNull(s.page());
        assertEquals(View.VISIBLE, s.home.homeView.getVisibility());
    }
}
