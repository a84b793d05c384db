/*
 * Runs APP_Main's navigation drawer items and checks what each one leaves behind in the global
 * prefs, the views, toasts, files and started intents. At start, the device count and the most
 * recently used tab are read from the global prefs, clamped into range and written back, and the
 * current tab is stored again on pause. The logo change goes from a picked image through a crop
 * step, and the permission-denied and cancelled-crop paths each end in a toast. The title dialog,
 * the website item, help and the back key are covered as well.
 */
package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import cc.solveza.GsmContrAll_Lib.R;

/** The main screen's drawer items, the title dialog and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void numberOfDevicesIsStoredAndShownOnTheNextStart() {
        APP_Main activity = Ui.start();
        Ui.drawerItem(activity, R.id.menu_app_main__koliko_uredjaja);
        // This dialog is taken as the latest AlertDialog rather than found by tag.
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCount());
        // There are three options, and position 2 is checked for the current 3 devices.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());

        // Position 1 stores 2 devices. The tab count changes only on the next start, as the toast
        // says.
        Ui.choose(dialog, 1);
        Ui.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, Ui.globalPrefs().getInt("key_UREDJAJA_IMA", 0));
        assertEquals(activity.getString(R.string.toast_app_main_restart_to_apply_changes), Ui.toast());

        TabLayout tabs = Ui.start().findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void storedCountAndTabOutOfRangeAreClampedAtStart() {
        // 9 and 5 are out of range, so the count is clamped to the maximum 3 and the tab to the
        // last index 2. Both clamped values are written back.
        Ui.globalPrefs().edit().putInt("key_UREDJAJA_IMA", 9).putInt("key_UREDJAJ_MOST_RECENTLY_USED", 5).commit();
        APP_Main activity = Ui.start();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(3, Ui.globalPrefs().getInt("key_UREDJAJA_IMA", 0));
        assertEquals(2, Ui.globalPrefs().getInt("key_UREDJAJ_MOST_RECENTLY_USED", 0));

        // A stored count of 0 is raised to the maximum; a tab below 0 goes to the last tab.
        Ui.globalPrefs().edit().putInt("key_UREDJAJA_IMA", 0).putInt("key_UREDJAJ_MOST_RECENTLY_USED", -1).commit();
        activity = Ui.start();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void currentTabIsSavedOnPauseAndReopened() {
        // The controller gives lifecycle control, so pause can be triggered explicitly.
        org.robolectric.android.controller.ActivityController<APP_Main> controller = Ui.controller();
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Pausing stores the current tab index, 1, which the next start reopens.
        controller.pause();
        assertEquals(1, Ui.globalPrefs().getInt("key_UREDJAJ_MOST_RECENTLY_USED", 0));
        assertEquals(1, ((ViewPager) Ui.start().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void appTitleIsSetAndABlankOneRestoresAppName() {
        APP_Main activity = Ui.start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The title item is hidden in the drawer, so the dialog is opened through
        // showAppTitleDialog.
        assertFalse(nav.getMenu().findItem(R.id.menu_app_main__app_title).isVisible());
        Toolbar toolbar = activity.findViewById(R.id.AppMain_toolbar);

        activity.showAppTitleDialog();
        AlertDialog dialog = Ui.dialog(activity, "TAG_Dialog_AppTitle");
        EditText title = dialog.findViewById(R.id.et_naziv);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        // The field starts out holding the app name and disabled.
        assertFalse(title.isEnabled());
        title.setText("  Garage  ");
        Ui.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Surrounding spaces are trimmed before the title is shown and stored.
        assertEquals("Garage", toolbar.getTitle().toString());
        assertEquals("Garage", Ui.globalPrefs().getString("key_AppTitle", null));

        activity.showAppTitleDialog();
        dialog = Ui.dialog(activity, "TAG_Dialog_AppTitle");
        ((EditText) dialog.findViewById(R.id.et_naziv)).setText(" ");
        // A blank title removes the key and puts the app name back in the toolbar.
        Ui.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertFalse(Ui.globalPrefs().contains("key_AppTitle"));
    }

    @Test
    public void changeLogoCropsThePickedImageAndTheHeaderShowsIt() {
        Ui.installGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Ui.STORAGE);
        APP_Main activity = Ui.start();
        Ui.drawerItem(activity, R.id.menu_app_main__change_logo);
        Ui.answer(activity, Activity.RESULT_OK, new Intent().setData(Ui.PICKED_IMAGE));
        Ui.runCrop(activity);

        // The cropped logo is written to this file in the app's files directory.
        File logo = new File(activity.getFilesDir(), "app_logo_custom_runtime.png");
        assertTrue(logo.exists());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The header image is read only after the drawer opens and the main looper idles.
        drawer.openDrawer(Gravity.START, false);
        Ui.idle();
        ImageView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_logo);
        // The 400 x 200 image is cropped to the first ratio, 1:1.
        assertEquals(200, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        assertEquals(200, ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());

        Ui.drawerItem(activity, R.id.menu_app_main__restore_default_logo);
        // Restoring the default deletes the custom file.
        assertFalse(logo.exists());
        Ui.settle(drawer);
        drawer.openDrawer(Gravity.START, false);
        Ui.idle();
        // The drawables are compared by constant state, because two Drawable objects loaded from
        // the same resource are separate instances.
        assertEquals(activity.getDrawable(R.drawable.ic_activity_logo_custom).getConstantState(),
                header.getDrawable().getConstantState());
    }

    @Test
    public void changeLogoWithoutPermissionOrWithACancelledCropShowsItsToast() {
        APP_Main activity = Ui.start();
        Ui.drawerItem(activity, R.id.menu_app_main__change_logo);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_not_granted), Ui.toast());

        Ui.installGallery();
        // The same request is answered again, this time granted, which goes on to the image
        // picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Ui.answer(activity, Activity.RESULT_OK, new Intent().setData(Ui.PICKED_IMAGE));
        // A cancelled crop result ends in this fixed error toast.
        Ui.answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals("-- Error. Invalid format? --", Ui.toast());
    }

    @Test
    public void websiteOpensTheBrowserOrTellsThereIsNone() {
        APP_Main activity = Ui.start();
        Ui.drawerItem(activity, R.id.menu_app_main__website);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + activity.getString(R.string.visit_website_search_str), browser.getDataString());

        // With activity checking on, a start with no matching activity throws, so the website item
        // falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.drawerItem(activity, R.id.menu_app_main__website);
        assertEquals(activity.getString(R.string.toast_app_main__could_not_start_web_browser), Ui.toast());
    }

    @Test
    public void helpShowsAppNameVersionAndHelpText() {
        APP_Main activity = Ui.start();
        Ui.drawerItem(activity, R.id.menu_app_main__help);
        String text = ((TextView) Ui.dialog(activity, "TAG_Dialog_Help_about").findViewById(R.id.tv_help_about_tekst))
                .getText().toString();
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name) + " - 1.0\n"));
        assertTrue(text, text.contains("Long-click a button to set"));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        APP_Main activity = Ui.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back press closes the open drawer and leaves the activity running. The second
        // one finishes it.
        activity.onBackPressed();
        Ui.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Ui.idle();
        assertTrue(activity.isFinishing());
    }
}
