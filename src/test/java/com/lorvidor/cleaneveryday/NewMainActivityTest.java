/*
 * Checks that the home screen's tab bar and its ViewPager always point at the same page, whether
 * the user clicks a tab, the pager moves, or the activity is recreated. Both tests check state
 * through assertSelected. The back key is checked to end the process with status 0; exitStatus
 * stops the exit so the test JVM survives.
 */
package com.lorvidor.cleaneveryday;

import static com.lorvidor.cleaneveryday.HomeSupport.exitStatus;
import static com.lorvidor.cleaneveryday.HomeSupport.openMain;
import static com.lorvidor.cleaneveryday.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvidor.cleaneveryday.ui.TabLayoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /**
     * In each tab, child 0 is the icon and child 1 the title. Only the selected index should show
     * the _selected drawable and the text_aler colour, and the pager's current item must equal
     * that index.
     */
    private static void assertSelected(NewMainActivity main, int selected) {
        TabLayoutView tabs = main.findViewById(R.id.tab_layout);
        int[] icons = {R.drawable.home, R.drawable.tools, R.drawable.touns};
        int[] iconsSelected = {R.drawable.home_selected, R.drawable.tools_selected, R.drawable.touns_selected};
        for (int i = 0; i < 3; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            // getCreatedFromResId gives the resource the drawable was loaded from, so icons can be
            // compared by id.
            int icon = shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId();
            assertEquals(i == selected ? iconsSelected[i] : icons[i], icon);
            assertEquals(main.getResources().getColor(i == selected ? R.color.text_aler : R.color.text_gray),
                    ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        }
        assertEquals(selected, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void tabsAndPagesMoveTogetherAndBackLeavesTheApp() {
        // Runs AsyncTask work inline on the calling thread, so it has finished before any
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewMainActivity main = openMain();
        TabLayoutView tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        String[] titles = {"主页", "工具箱", "头条"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertSelected(main, 0);

        // A tab click must move the pager too, as assertSelected(main, 2) checks.
        tabs.getChildAt(2).performClick();
        idle();
        assertSelected(main, 2);

        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        idle();
        assertSelected(main, 1);

        // Run inside exitStatus so the System.exit(0) the back key triggers is recorded instead of
        // ending the test run.
        Integer status = exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Integer.valueOf(0), status);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedOnEachTabItKeepsRunningAndTheHeadlinesKeepTheirCategories() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built directly rather than through openMain, so no launcher step and no preference setup
        // take place.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            ((ViewPager) main.get().findViewById(R.id.main_view_pager)).setCurrentItem(i);
            idle();
            // recreate destroys and rebuilds the activity; the check that follows proves tab i and
            // page i are restored together.
            main.recreate();
            idle();
            assertSelected(main.get(), i);
        }
        ViewGroup categories = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.indicator)).getChildAt(0);
        // After the recreations, the first child of the indicator must still hold seven category
        // views.
        assertEquals(7, categories.getChildCount());
    }
}
