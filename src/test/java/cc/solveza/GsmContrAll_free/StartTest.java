package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cc.solveza.GsmContrAll_Lib.R;

/** APP_Main starts with its toolbar, one tab per device and a grid of buttons. */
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

        // Each label is laid out with its whole name, not cut to the width of its first title.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            TextView label = label((ViewGroup) strip.getChildAt(i));
            Layout layout = label.getLayout();
            assertNotNull(layout);
            // The tabs' style writes the label in capitals.
            assertEquals(label.getText().toString().toUpperCase(), layout.getText().toString().toUpperCase());
            assertEquals(0, layout.getEllipsisCount(0));
        }
    }

    private static TextView label(ViewGroup tabView) {
        for (int i = 0; i < tabView.getChildCount(); i++) {
            if (tabView.getChildAt(i) instanceof TextView) {
                return (TextView) tabView.getChildAt(i);
            }
        }
        throw new AssertionError("no label in the tab");
    }
}
