package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.solveza.GsmContrAll_Lib.R;

/** Job 1 and job 8: APP_Main starts with its toolbar, one tab per device and a grid of buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTitleTabsAndButtons() {
        APP_Main activity = Robolectric.setupActivity(APP_Main.class);

        Toolbar toolbar = activity.findViewById(R.id.AppMain_toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(R.string.uredjaj_default_naziv_str, i), tabs.getTabAt(i).getText().toString());
        }

        ListView grid = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(android.R.id.list);
        System.out.println("CHILDREN " + grid.getChildCount() + " h=" + grid.getHeight());
        int buttons = 0;
        for (int row = 0; row < grid.getChildCount(); row++) {
            buttons += ((ViewGroup) grid.getChildAt(row)).getChildCount();
        }
        assertEquals(3, buttons);
    }
}
