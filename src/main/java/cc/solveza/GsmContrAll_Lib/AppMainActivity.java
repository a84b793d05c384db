/*
 * Hosts a tabbed screen with one page per controlled device, and keeps the page count, the current
 * tab and an optional title in SharedPreferences, which onCreate reads back. A concrete subclass
 * must implement DeviceSettings and supply the pager adapter. onCreate casts the activity to
 * DeviceSettings, checks the limits in validateSettings, then builds either a drawer layout or a
 * coordinator layout around a ViewPager and a TabLayout. Toolbar and drawer selections both go to
 * handleMenuAction, which opens the count or title dialog, the website or help, or starts the logo
 * flow. That flow runs a permission request, a gallery pick and a UCrop crop into a PNG in app
 * storage, which updateNavHeaderLogo reads on each resume and each drawer open.
 */
package cc.solveza.GsmContrAll_Lib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Subclasses supply createPagerAdapter and must also implement DeviceSettings, because onCreate
 * casts this activity to it; the two listener interfaces let the title dialog and the device pages
 * call back into the activity.
 */
public abstract class AppMainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		AppTitleDialog.AppTitleListener,
		GsmDeviceFragment.ButtonLabelListener {


/* -------------------------  - * - * pomocne nested klase: interfejs DeviceSettings ---------------------- */
	public interface DeviceSettings {
		/**
		 * Picks the drawer layout over the coordinator layout, and decides whether the drawer menu
		 * or the action bar carries the count and title items.
		 */
		boolean isDrawerMode();

		boolean isTitleEditable();

		/**
		 * Lower and upper bounds on the number of tabs; when they are equal, the count item is
		 * hidden in both menus.
		 */
		int getMinDeviceCount();

		int getMaxDeviceCount();

		/**
		 * Used only when no count has been stored yet.
		 */
		int getDefaultDeviceCount();

		/**
		 * Only checked here against the default button count; validateSettings rejects a default
		 * above it.
		 */
		int getMaxButtonCount();

		int getDefaultButtonCount();

		/**
		 * Called first in validateSettings, before any limit is read there; isDrawerMode,
		 * isTitleEditable and getDefaultDeviceCount are already queried earlier in onCreate.
		 */
		void initLimits();
	}

	/**
	 * The activity itself, assigned at the start of onCreate and null before that.
	 */
	DeviceSettings settings;
/* -------------------------  - * - * pomocne nested klase ---------------------- */

/*------------------------   member variables     -------------------*/
	public int deviceCount;
	/**
	 * Index of the selected tab, saved in onPause and restored at the end of onCreate.
	 */
	public int currentTab;
	/**
	 * Static, so every instance shares it; it starts as the app_name label and takes the stored
	 * title only when the title is editable.
	 */
	public static String appTitle;
	public SharedPreferences prefs;
	public TabPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	public final String prefsFileName = "global_prefs_fixed";
	public static boolean isInitialized = false;
	/*------------------------   member variables     -------------------*/

	/*------------------------   vezano za Storage/SD memorija permission  (PickAndCrop)-------------------*/
	private final int permissionRequestCode = 996;
	/**
	 * Both storage permissions must be granted before the gallery picker is opened.
	 */
	public static String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	/*------------------------   vezano za Storage/SD memorija permission -------------------*/

///////////////////////////////////////////////////////////////////
/////////////////                onCreate() ///////////////////////  @@@@@@@@@@@@@@@@@@@@@
///////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Throws ClassCastException if the subclass does not implement DeviceSettings.
		settings = (DeviceSettings) this;

		if (settings.isDrawerMode()) {
			// sa drawer layout-om -- fullscreen
			setContentView(R.layout.app_main__drawer);
		} else {
			// bez drawer layout-a, sa Coordinated layout-om -- nije fullscreen
			setContentView(R.layout.app_view1__coordinator);
		}

		/////////////////    SharedPrefs -- top init                            ////////////
		prefs = getApplicationContext().getSharedPreferences(
				getResources().getString(R.string.const_GLOB_PREFS_FILE_NAME),
				Context.MODE_PRIVATE);

		new sharedprefBackupAgent();
		/////////////////    SharedPrefs                            ////////////

		// android:label="@string/app_name"
		appTitle = getResources().getString(R.string.app_name);

		// The stored count is validated below and becomes the page count through
		// TabPagerAdapter.getCount.
		deviceCount = prefs.getInt(getDeviceCountKey(),
				settings.getDefaultDeviceCount()   // ovo je default vrednost, ukoliko nije definisana
		);

		currentTab = prefs.getInt(getCurrentTabKey(), 0); // nula je default -- prvi tab

		if (settings.isTitleEditable()) {
			appTitle = prefs.getString(getTitleKey(),
					appTitle);              // ili ostaje String sa android:label="@string/app_name"
		}
		// Invalid limits are shown as a long toast, and setup continues with whatever values were
		// loaded.
		try {
			validateSettings();
		} catch (Exception err) {
			String prefixGreska = "GRESKA! " + getClass().getSimpleName();

			prefixGreska += " " + err.getMessage();

			Toast.makeText(getApplicationContext(),
					"GRESKA: " + prefixGreska, Toast.LENGTH_LONG).show();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.AppMain_toolbar);

		if (toolbar != null) {

			// Set alternative icon
			if (!settings.isDrawerMode()) {

				// In drawer mode the drawer toggle provides the navigation icon, so only the
				// coordinator layout sets a logo here.
				toolbar.setNavigationIcon(R.drawable.ic_activity_logo_custom);
			}

			setToolbarTitle(appTitle);
			setSupportActionBar(toolbar);
		}

		if (settings.isDrawerMode()) {
			final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar,
					R.string.navigation_drawer_open,
					R.string.navigation_drawer_close) {

				@Override
				public void onDrawerClosed(View dp) {
					super.onDrawerClosed(dp);
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// Re-reads the custom logo file on every open, so a crop or a restore done
					// since the last open is shown.
					updateNavHeaderLogo();           // UVEK NOVO CACHIRANJE se desava
					// Triggers onPrepareOptionsMenu, which refreshes which drawer items are
					// visible.
					invalidateOptionsMenu();        // onPrepareOptionsMenu() logucu za update Toggle-a
				}
			};
			drawer.addDrawerListener(toggle);
			toggle.syncState();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
		}

		// Created only when no adapter is set yet, so an adapter assigned earlier is kept.
		if (pagerAdapter == null) pagerAdapter = createPagerAdapter();

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		assert viewPager != null;
		viewPager.setAdapter(pagerAdapter);
		// A limit equal to the page count keeps every device page alive instead of rebuilding
		// pages as the user swipes away from them.
		viewPager.setOffscreenPageLimit(deviceCount);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		assert tabLayout != null;
		tabLayout.setupWithViewPager(viewPager);

		// With 1 or 2 devices the tabs fill the width; with 3 or more they scroll and are
		// centered.
		if (deviceCount < 3) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
		}

		// Reopens the tab that onPause saved last time.
		viewPager.setCurrentItem(currentTab);
	}
///////////////////////////////////////////////////////////////////
/////////////////                onCreate() ///////////////////////  @@@@@@@@@@@@@@@@@@@@@
///////////////////////////////////////////////////////////////////

	private void validateSettings() throws Exception {
		// sa OVIM UBACUJE se nova vrednost settings
		settings.initLimits();

		// Hard cap from resources that no subclass maximum may exceed.
		int UREDJAJA_IMA_APSOLUTNI_MAX = getResources().getInteger(
				R.integer.const_UREDJAJA_IMA_APSOLUTNI_MAX);

		if (settings.getMaxDeviceCount() > UREDJAJA_IMA_APSOLUTNI_MAX) {
			throw new Exception("Ne sme biti vece od UREDJAJA_IMA_APSOLUTNI_MAX");
		} else if (deviceCount > settings.getMaxDeviceCount()
				|| deviceCount < settings.getMinDeviceCount() // setujem na MAX ukoliko je ispod MIN
				) {
			// A value below the minimum is also raised to the maximum, not to the minimum. For
			// example, a stored 0 with min 1 and max 4 becomes 4.
			deviceCount = settings.getMaxDeviceCount();  // override user-provided error -- nikad vise nego dozvoljeno

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(getDeviceCountKey(), deviceCount);
			editor.apply();
		}

		if (settings.getMinDeviceCount() > settings.getMaxDeviceCount()) {
			throw new Exception("Ne sme biti UREDJAJA_IMA_MIN > UREDJAJA_IMA_MAX");
		}

		if (settings.getDefaultButtonCount() > settings.getMaxButtonCount()) {
			throw new Exception("Ne sme biti UREDJAJ_IMA_DEFAULT_DUGMICA > UREDJAJ_IMA_MAX_DUGMICA");
		}

		// Example: with 3 devices, a stored tab of 5 or of -1 becomes 2, the last tab, and is
		// saved back.
		if (currentTab > deviceCount - 1
				|| currentTab < 0) {
			currentTab = deviceCount - 1;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(getCurrentTabKey(), currentTab);
			editor.apply();
		}
	}

	/**
	 * Looks the toolbar up on every call and does nothing when the layout has none.
	 */
	protected void setToolbarTitle(String newTitle) {

		Toolbar toolbar = (Toolbar) findViewById(R.id.AppMain_toolbar);
		if (toolbar != null) {
			toolbar.setTitle(newTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_app__main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		handleMenuAction(item);
		return super.onOptionsItemSelected(item);
	}

	@Override  // NavigationView.OnNavigationItemSelectedListener
	public boolean onNavigationItemSelected(MenuItem item) {
		// Drawer selections always report handled, so the item is displayed as the selected one.
		handleMenuAction(item);

		return true;
	}

	/**
	 * Shared by the action bar and the drawer; after any item it closes the drawer when one is
	 * found.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	private void handleMenuAction(MenuItem item) {

		// Handle menu item selection
		int menuID = item.getItemId();

		if (menuID == R.id.menu_app_main__koliko_uredjaja) {
			showDeviceCountDialog();

		} else if (menuID == R.id.menu_app_main__app_title) {

			showAppTitleDialog();

		} else if (menuID == R.id.menu_app_main__change_logo) {

			// picker
			if (PermissionUtils.hasPermissions(AppMainActivity.this,
					storagePermissions)) {

				// The permission request code doubles as the activity request code, so
				// onActivityResult recognises the picked image by the same value.
				pickImageFromGallery(permissionRequestCode);
			} else {
				// The answer arrives in onRequestPermissionsResult, which opens the picker only
				// when every permission was granted.
				ActivityCompat.requestPermissions(AppMainActivity.this,
						storagePermissions,
						permissionRequestCode);
			}
		} else if (menuID == R.id.menu_app_main__restore_default_logo) {
			File logoCustomDest = new File(getFilesDir(), "app_logo_custom_runtime.png");
			// Once the file is gone, the next updateNavHeaderLogo hits FileNotFoundException and
			// shows the bundled logo; a missing file is not reported.
			logoCustomDest.delete();

		} else if (menuID == R.id.menu_app_main__website) {
			String urlSearchStr = getResources().getString(R.string.visit_website_search_str);

			if (!urlSearchStr.startsWith("http://")
					&& !urlSearchStr.startsWith("https://")) {

				urlSearchStr = "http://" + urlSearchStr;
			}

			try {
				Intent startWebBrowserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(urlSearchStr));

				// Starting fails when no app can handle the view intent; that case only shows a
				// short toast.
				startActivity(startWebBrowserIntent);
			} catch (Exception exc) {
				Toast.makeText(getApplicationContext(),
						R.string.toast_app_main__could_not_start_web_browser,
						Toast.LENGTH_SHORT)
						.show();
			}

		} else if (menuID == R.id.menu_app_main__help) {

			FragmentManager fm = getSupportFragmentManager();

			// The help text travels to the dialog as a one-item list under
			// BODY__STR_ARRAY_LIST_bk.
			ArrayList<String> multi_def_help_about = new ArrayList<>(); // init
			multi_def_help_about.add(getResources().getString(R.string.nav__help_str));

			Bundle bk = new Bundle();
			bk.putStringArrayList(
					"BODY__STR_ARRAY_LIST_bk"
					,
					multi_def_help_about
			);

			HelpAboutDialog aboutDialog = HelpAboutDialog.newInstance(
					bk
					,
					5
					,
					false // yes_no_dialog
			);

			aboutDialog.show(fm, "TAG_Dialog_Help_about");
		}

		// Skipped when the layout has no drawer.
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer != null) {
			drawer.closeDrawer(Gravity.START);
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer; only a closed drawer, or the coordinator layout, lets
		// the activity handle back itself.
		if (settings.isDrawerMode()) {
			final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

			if (drawer != null) {

				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {

					super.onBackPressed();
				}
			}
		} else {

			super.onBackPressed();
		}
	}

	/**
	 * The logo group is always hidden from the action bar; the count and title items are shown
	 * only where they can be used, in the drawer menu in drawer mode and in the action bar
	 * otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// In onPrepareOptionsMenu(), you can modify any menu items in your action bar

		menu.setGroupVisible(R.id.menu_app_main__group__logo_graphics, false);

		if (settings.isDrawerMode()) {
			final NavigationView nv = (NavigationView) findViewById(R.id.nav_view);

			Menu navMenu = nv.getMenu();

			// A count choice only makes sense when min is below max; for example, min 2 and max 2
			// hides the item.
			if (settings.getMinDeviceCount() < settings.getMaxDeviceCount()) {
				navMenu
						.findItem(R.id.menu_app_main__koliko_uredjaja)
						.setVisible(true);
			} else {
				navMenu
						.findItem(R.id.menu_app_main__koliko_uredjaja)
						.setVisible(false);
			}

			if (settings.isTitleEditable()) {
				navMenu
						.findItem(R.id.menu_app_main__app_title)
						.setVisible(true);
			} else {
				navMenu
						.findItem(R.id.menu_app_main__app_title)
						.setVisible(false);
			}

			// for safety -- sakrij iz Action Bar-a
			menu
					.findItem(R.id.menu_app_main__koliko_uredjaja)
					.setVisible(false);

			// Website and help are hidden from the action bar in drawer mode and shown otherwise.
			menu.setGroupVisible(R.id.menu_app_main__group__website_and_help, false);

		} else {
			if (settings.getMinDeviceCount() < settings.getMaxDeviceCount()) {
				menu
						.findItem(R.id.menu_app_main__koliko_uredjaja)
						.setVisible(true);
			} else {
				menu
						.findItem(R.id.menu_app_main__koliko_uredjaja)
						.setVisible(false);
			}

			if (settings.isTitleEditable()) {
				menu
						.findItem(R.id.menu_app_main__app_title)
						.setVisible(true);
			} else {
				menu
						.findItem(R.id.menu_app_main__app_title)
						.setVisible(false);
			}

			menu.setGroupVisible(R.id.menu_app_main__group__website_and_help, true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Handles only the storage request started by handleMenuAction; on a grant, the picker
		// opens under the same code.
		if (requestCode == permissionRequestCode) {
			if (PermissionUtils.allGranted(grantResults)) {

				pickImageFromGallery(requestCode);
			} else {
				String permissionNotGranted = getString(R.string.permission_not_granted);

				Toast.makeText(AppMainActivity.this.getApplicationContext(),
						permissionNotGranted,
						Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();


		// Saved on every pause so the next onCreate reopens the same tab.
		currentTab = viewPager.getCurrentItem();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getCurrentTabKey(), currentTab);
		editor.apply();
	}

	/**
	 * Base class for the subclass adapter: the subclass supplies the pages, while the count and
	 * default titles come from here.
	 */
	public abstract class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			// Read from the activity field on each call, not copied when the adapter is built.
			return deviceCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Default titles are the zero-based index, for example "0" for the first tab, until
			// onLabelChanged replaces them.
			return String.valueOf(position);
		}
	}

	public void showDeviceCountDialog() {
		// Example: min 1 and max 4 give 4 entries, "1" to "4".
		int itemCount = (settings.getMaxDeviceCount() - settings.getMinDeviceCount()) + 1;
		String devCount[] = new String[itemCount];

		for (int i = 0; i < itemCount; i++) {
			devCount[i] = String.valueOf(settings.getMinDeviceCount() + i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(AppMainActivity.this);
		builder.setTitle(R.string.dijalog_koliko_uredjaja_title);

		// Preselects the current count, for example row 2 for a count of 3 with min 1; clicks only
		// move the check, and nothing is saved until OK.
		builder.setSingleChoiceItems(devCount, deviceCount - settings.getMinDeviceCount(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton(R.string.dijalog_ok_str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				int selectedPosition = ((AlertDialog) dialog).
						getListView().
						getCheckedItemPosition();

				// Converts the row back to a count: row 2 with min 1 stores 3. Only the preference
				// changes, not deviceCount, which is why the toast asks for a restart.
				int newDeviceCount = selectedPosition + settings.getMinDeviceCount();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(getDeviceCountKey(), newDeviceCount);
				editor.apply();

				Toast.makeText(AppMainActivity.this.getApplicationContext(),
						R.string.toast_app_main_restart_to_apply_changes,
						Toast.LENGTH_LONG).show();
			}
		});

		builder.setNegativeButton(R.string.dijalog_cancel_str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dialogDevCount = builder.create();
		dialogDevCount.show();
	}

	/**
	 * Key under which the custom title is stored; onCreate reads it only when the title is
	 * editable.
	 */
	protected String getTitleKey() {
		return getResources().getString(R.string.key_AppTitle);
	}

	private String getDeviceCountKey() {

		return getString(R.string.key_UREDJAJA_IMA);
	}

	private String getCurrentTabKey() {

		return getString(R.string.key_UREDJAJ_MOST_RECENTLY_USED);
	}

	@Override
	public void onAppTitleEntered(String strAppTitle, String oldTitle) {
		// A blank or whitespace-only entry removes the stored title, so the next onCreate falls
		// back to the app_name label.
		if (strAppTitle.trim().isEmpty()) {
			setToolbarTitle(getString(R.string.app_name));

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(getTitleKey());
			editor.apply();
		} else {
			setToolbarTitle(strAppTitle);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getTitleKey(), strAppTitle);
			editor.apply();
		}
	}

	@Override
	public void onLabelChanged(final int deviceIndex, final String newLabel) {

		// Ignores an index at or beyond the number of tabs the pager shows.
		if (deviceIndex < deviceCount) {  // sanity check

			final TabLayout tl = (TabLayout) findViewById(R.id.tab_layout);
			if (tl != null) {
				// Posted: a page made inside the tabs' measure pass would leave the label unlaid.
				tl.post(new Runnable() {
					@Override
					public void run() {
						tl.getTabAt(deviceIndex).setText(newLabel);
					}
				});
			}
		}
	}

	public void showAppTitleDialog() {
		// Sends the dialog the title currently on the toolbar (or an empty string when there is no
		// toolbar) plus the editable flag; the result comes back through onAppTitleEntered.
		String name = "";
		Toolbar toolbar = (Toolbar) findViewById(R.id.AppMain_toolbar);

		if (toolbar != null) {
			name = toolbar.getTitle().toString();
		}

		FragmentManager fm = getSupportFragmentManager();

		Bundle bk = new Bundle();
		bk.putString("APP_TITLE_bk",
				name);

		bk.putBoolean("APP_TITLE_IS_EDITABLE_bk",
				settings.isTitleEditable());

		AppTitleDialog appTitleDialog = AppTitleDialog.newInstance(
				fm, bk
				,
				3, false);

		appTitleDialog.show(fm,
				"TAG_Dialog_AppTitle");
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the gallery picker, which shares the permission request code.
		if (requestCode == permissionRequestCode) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {

					Uri sourceUri = data.getData();

					// samo logo/icon se snima
					File customLogoFile = new File(getFilesDir(), "app_logo_custom_runtime.png");
					// The crop result goes to the same file that updateNavHeaderLogo reads and the
					// restore action deletes.
					Uri destinationUri = Uri.parse(customLogoFile.getAbsolutePath());

					Bitmap.CompressFormat compFormat = Bitmap.CompressFormat.PNG;
					int compQuality = 70;

					// initialize UCrop.Options

					boolean freeStyleCrop = true;

					// The result is capped at 512 by 512 pixels and saved as PNG at quality 70.
					int maxLogoSize = 512;

					UCrop.Options uco = new UCrop.Options();

					uco.setCompressionFormat(compFormat);
					uco.setCompressionQuality(compQuality);
					uco.setFreeStyleCropEnabled(freeStyleCrop);
					uco.withMaxResultSize(maxLogoSize, maxLogoSize);
					uco.setAllowedGestures(
							UCropActivity.SCALE,
							UCropActivity.ROTATE,
							UCropActivity.ALL
					);

					// The first argument, 0, makes the square "Best fit" option the initial ratio.
					uco.setAspectRatioOptions(
							0,
							new AspectRatio("Best fit", 1, 1),
							new AspectRatio("4:3", 4, 3),
							new AspectRatio("16:9", 16, 9)
					);

					int colorUCrop = getResources().getColor(R.color.ucrop_image_crop__main_color);
					uco.setActiveWidgetColor(colorUCrop);
					uco.setLogoColor(colorUCrop);
					uco.setStatusBarColor(colorUCrop);
					uco.setToolbarColor(colorUCrop);

					int colorUCropText = getResources().getColor(R.color.ucrop_image_crop__text_color);
					uco.setToolbarWidgetColor(colorUCropText);

					// cropper
					UCrop cropRun = UCrop.of(sourceUri, destinationUri);
					cropRun.withOptions(uco);
					// The crop outcome comes back to this method under UCrop.REQUEST_CROP.
					cropRun.start(this, UCrop.REQUEST_CROP);
				}

			}
		}

		// Success needs no action here, since the file is read on the next resume or drawer open;
		// any other result shows a toast.
		if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode != RESULT_OK) {  // jedino je RESULT_OK OK -- svako drugo nije OK
				Toast.makeText(this.getApplicationContext(),
						"-- Error. Invalid format? --",
						Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Opens a chooser over the gallery pick intent; if the launch fails, the failure is only
	 * logged.
	 */
	private void pickImageFromGallery(int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(Intent.createChooser(intent,
					"Select Picture"), requestCode);

		} catch (Exception exc) {
			Log.d("G_GsmC_Main", "izaberiFotkuIzGalerije: ");
			exc.printStackTrace();
		}
	}

	/**
	 * Works only in drawer mode: it decodes the custom logo file into the header image, and shows
	 * the bundled drawable when the file is missing.
	 */
	private void updateNavHeaderLogo() {
		if (settings.isDrawerMode()) {
			try {
				File appLogoCustom = new File(getFilesDir(), "app_logo_custom_runtime.png");

				FileInputStream logoStream = new FileInputStream(appLogoCustom);
				Bitmap bitmap = BitmapFactory.decodeStream(
						logoStream
				);
				try {
					logoStream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}

				NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
				View navHeader = nv.getHeaderView(0);
				ImageView logoImage = (ImageView) navHeader.findViewById(R.id.nav_header_logo);

				// When the header has no such image view, the activity layout is searched instead
				// and gets the bundled drawable rather than the decoded bitmap.
				if (logoImage != null) {
					logoImage.setImageBitmap(bitmap);
				} else { // fall-back
					ImageView logo = (ImageView) findViewById(R.id.nav_header_logo);

					if (logo != null) {
						logo.setImageResource(R.drawable.ic_activity_logo_custom);
					}
				}

			} catch (FileNotFoundException e2) {
				NavigationView nv = (NavigationView) findViewById(R.id.nav_view);
				View navHeader = nv.getHeaderView(0);
				ImageView logo = (ImageView) navHeader.findViewById(R.id.nav_header_logo);

				logo.setImageResource(R.drawable.ic_activity_logo_custom);
			}
		}
	}

	// na svakom onResume -- updejtuj logo
	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the header logo, which also picks up a crop that has just finished.
		updateNavHeaderLogo();
	}

	/**
	 * @return the new instance of your TabPagerAdapter.
	 */
	public abstract TabPagerAdapter createPagerAdapter();
}
