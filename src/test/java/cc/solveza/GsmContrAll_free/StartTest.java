package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.solveza.GsmContrAll_Lib.R;

/** Job 1 and job 8: APP_Main starts with its toolbar, one tab per device and a grid of buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTitleTabsAndButtons() {
        APP_Main activity = Ui.start();

        Toolbar toolbar = activity.findViewById(R.id.AppMain_toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(R.string.uredjaj_default_naziv_str, i), tabs.getTabAt(i).getText().toString());
        }

        assertEquals(3, Ui.buttons(activity, 0).size());
    }
}
