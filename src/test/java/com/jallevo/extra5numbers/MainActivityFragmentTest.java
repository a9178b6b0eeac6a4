package com.jallevo.extra5numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest extends AppTest {
    @Test
    public void startsOnDrawListAndOpensEachScreen() {
        MainActivityFragment activity = start();
        ListView navigation = activity.findViewById(R.id.navList);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof DrawListFragment);
        assertEquals(0, navigation.getCheckedItemPosition());
        Class<?>[] screens = {DrawListFragment.class, AllocationsFragment.class, CombinationsFragment.class, DataInfoFragment.class};
        for (int i = screens.length - 1; i >= 0; i--) {
            open(activity, i);
            Fragment screen = activity.getFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], screen.getClass());
            assertEquals(i, navigation.getCheckedItemPosition());
        }
    }
}
