/*
 * Drives APP_Main under Robolectric the way a user would, and after each tap, menu action, dialog
 * press or choice it runs the main looper so that posted work finishes before the test checks
 * anything. It reads the app's per-device and global SharedPreferences by file name, finds each
 * device page's fragment by the pager's tag, and flattens that page's grid into a list of buttons.
 * For activities started for a result, it takes the next started intent and hands a result back;
 * runCrop first runs the uCrop activity on that intent. PhoneData is a content provider registered
 * under the media, contacts or documents authority that answers with one fixed row and serves a
 * freshly written 400 x 200 PNG.
 */
package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cc.solveza.GsmContrAll_Lib.GsmDeviceFragment;
import cc.solveza.GsmContrAll_Lib.R;

/** What the tests do as a user does it: start the app, tap, pick, and stand in for the phone's apps. */
final class Ui {
    private Ui() {
    }

    static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * setupActivity takes the activity through create, start and resume and makes it visible
     * before returning it.
     */
    static APP_Main start() {
        return Robolectric.setupActivity(APP_Main.class);
    }

    /**
     * Returns the controller rather than the activity, so a test can drive later lifecycle steps
     * such as pause, recreate or destroy itself.
     */
    static ActivityController<APP_Main> controller() {
        return Robolectric.buildActivity(APP_Main.class).setup();
    }

    /**
     * Runs the main looper's tasks that are due now without moving the clock, so tasks posted with
     * a delay stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a sliding view, such as a closing drawer, run its animation to the end. */
    static void settle(View view) {
        // Moving the clock one second lets delayed animation frames run; computeScroll then steps
        // the view's scroll forward, and idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.computeScroll();
        idle();
    }

    /**
     * The file name must match the app's exactly, or the test reads an empty file; for example,
     * unit 2 gives "user_prefs_ur_2".
     */
    static SharedPreferences devicePrefs(int unit) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs_ur_" + unit, Context.MODE_PRIVATE);
    }

    static SharedPreferences globalPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("global_prefs_fixed", Context.MODE_PRIVATE);
    }

    /**
     * Idles first, so a toast posted from a handler has been shown before its text is read.
     */
    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", so this relies
     * on the item id being the page position; it gives null for a page the pager has not created
     * yet.
     */
    static GsmDeviceFragment page(APP_Main activity, int unit) {
        return (GsmDeviceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + unit);
    }

    /** The buttons the page shows, in grid order. */
    static List<Button> buttons(APP_Main activity, int unit) {
        // A frame passes, so the list lays out what its adapter now holds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Only rows the list has laid out are children, so rows scrolled out of view are not
        // counted.
        ListView list = page(activity, unit).getListView();
        List<Button> buttons = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup rowView = (ViewGroup) list.getChildAt(row);
            for (int i = 0; i < rowView.getChildCount(); i++) {
                // Each row holds cells, and each cell's first child is taken as its button; any
                // other layout fails with a ClassCastException.
                buttons.add((Button) ((ViewGroup) rowView.getChildAt(i)).getChildAt(0));
            }
        }
        return buttons;
    }

    /**
     * performClick runs the click listener at once, and idle then runs what the listener posted.
     */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void longTap(View view) {
        view.performLongClick();
        idle();
    }

    /** Taps an item of the toolbar's menu, which holds the current page's menu. */
    static void pageMenu(APP_Main activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.AppMain_toolbar);
        // The assertion stops a test from firing an item the user could not see; an id missing
        // from the menu fails with a NullPointerException.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void drawerItem(APP_Main activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The same visibility check as pageMenu, applied to the drawer's menu.
        assertTrue(nav.getMenu().findItem(itemId).isVisible());
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static AlertDialog dialog(APP_Main activity, String tag) {
        idle();
        // The idle above lets a pending fragment transaction commit, so a dialog just shown can be
        // found by its tag.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE.
     */
    static void press(android.content.DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static void choose(AlertDialog dialog, int position) {
        // No row view is passed; position serves as both the position and the id.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Picks an item of the last list dialog (the support library's AlertDialog). */
    static void chooseItem(int position) {
        // Takes the latest dialog shown; it fails with a ClassCastException if that dialog is not
        // a support AlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Hands the result of the last activity started for a result back to the app. */
    static Intent answer(APP_Main activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult removes the intent from the queue, so each call answers
        // the next started activity in turn.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, resultCode, data);
        idle();
        // The started intent is returned so the test can check what the app asked for.
        return started;
    }

    /** Runs the uCrop activity that the app started and hands its result back. */
    static void runCrop(APP_Main activity) {
        ShadowActivity shadow = shadowOf(activity);
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // setup runs onCreate, where the crop activity does its work and sets its result before
        // finishing.
        ShadowActivity crop = shadowOf(Robolectric.buildActivity(
                com.yalantis.ucrop.UCropActivity.class, cropIntent).setup().get());
        // receiveResult matches the intent to its request code, so the app sees the code its crop
        // request used.
        shadow.receiveResult(cropIntent, crop.getResultCode(), crop.getResultIntent());
        idle();
    }

    /**
     * The authorities of these URIs are the ones the install methods register, so the resolver
     * routes them to PhoneData.
     */
    static final Uri PICKED_IMAGE = Uri.parse("content://media/external/images/media/7");
    static final Uri PICKED_CONTACT = Uri.parse("content://com.android.contacts/data/5");
    static final Uri PICKED_DOCUMENT = Uri.parse("content://documents/image/7");

    /**
     * The phone's gallery and contacts: one picked image of 400 x 200 pixels, one picked contact.
     * Its documents give the same image, but no row or file path column for a query.
     */
    static void installGallery() {
        Robolectric.setupContentProvider(PhoneData.class, "media");
    }

    static void installContacts() {
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
    }

    static void installDocuments() {
        Robolectric.setupContentProvider(PhoneData.class, "documents");
    }

    /** Registers an app of the phone's that handles the filter. */
    static void installApp(IntentFilter filter) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The component name is built from the filter's first action, so filters with different
        // actions register different apps.
        ComponentName app = new ComponentName("phone.apps", "phone.apps.App" + filter.getAction(0));
        packageManager.addActivityIfNotPresent(app);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, and a filter without it
        // does not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    /**
     * Public and static with a no-argument constructor, so Robolectric can create it.
     */
    public static class PhoneData extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A cursor with no rows, so moveToFirst gives false.
            if (uri.getAuthority().equals("documents")) {
                return new MatrixCursor(new String[]{"_display_name"});
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                // Each requested column gets a value: the display name and phone number columns
                // get fixed strings, and any other column gets the image file's path.
                row[i] = projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? "Ana"
                        : projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "+38160111222"
                        : image().getAbsolutePath();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI, in any mode, opens a read-only descriptor on the image.
            return ParcelFileDescriptor.open(image(), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        private File image() {
            // The same cache file is rewritten on each call, so the image is written again for
            // every query column and every opened file.
            File file = new File(getContext().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A new ARGB_8888 bitmap has all its pixels at zero, so the file holds a
                // transparent 400 x 200 image; PNG ignores the quality of 100.
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // Wrapped because query and openFile cannot throw IOException.
                throw new IllegalStateException(e);
            }
            return file;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, contact URIs included.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written: insert gives no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
