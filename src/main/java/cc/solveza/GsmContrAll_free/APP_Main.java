/*
 * Main activity of the free edition: it answers AppMainActivity's DeviceSettings with fixed limits
 * and a drawer layout whose pages are ButtonsFragment instances. The counts live in private static
 * fields, and getPreferencesBundle packs the button values into a Bundle that ButtonsPagerAdapter
 * passes to each new fragment along with its page position.
 */
package cc.solveza.GsmContrAll_free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cc.solveza.GsmContrAll_Lib.AppMainActivity;


public class APP_Main
        extends AppMainActivity implements AppMainActivity.DeviceSettings {

    /**
     * Never reassigned in this class, so every instance reports 1 to 3 devices with 3 by default,
     * and 1 to 3 buttons with 3 by default, laid out 2 per row.
     */
    private static int minDevices    = 1;
    private static int maxDevices    = 3;
    private static int defDevices    = 3;
    private static int minButtons      = 1;
    private static int maxButtons      = 3;
    private static int defButtons      = 3;
    private static int buttonsPerRow   = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @return minDevices
     */
    @Override
    public int getMinDeviceCount() {

        return minDevices;
    }

    /**
     * @return maxDevices
     */
    @Override
    public int getMaxDeviceCount() {

        return maxDevices;
    }

    /**
     * @return defDevices
     */
    @SuppressWarnings("unused")
    @Override
    public int getDefaultDeviceCount() {

        return defDevices;
    }

    /**
     * @return minButtons
     */
    public int getMinButtonCount() {

        return minButtons;
    }

    /**
     * @return maxButtons
     */
    @Override
    public int getMaxButtonCount() {

        return maxButtons;
    }

    /**
     * @return defButtons
     */
    @SuppressWarnings("unused")
    @Override
    public int getDefaultButtonCount() {

        return defButtons;
    }

    /**
     * @return buttonsPerRow
     */
    public int getButtonsPerRow() {

        return buttonsPerRow;
    }

    /**
     * Builds a fresh Bundle on each call with only the four button values, here 1, 3, 3 and 2;
     * device counts are not included. ButtonsFragment.newInstance merges it into the arguments
     * after its own position key.
     */
    public Bundle getPreferencesBundle () {
        Bundle prefsBundle = new Bundle();
        prefsBundle.putInt("UREDJAJ_IMA_MIN_DUGMICA_bk", getMinButtonCount());
        prefsBundle.putInt("UREDJAJ_IMA_MAX_DUGMICA_bk", getMaxButtonCount());
        prefsBundle.putInt("UREDJAJ_IMA_DEFAULT_DUGMICA_bk", getDefaultButtonCount());
        prefsBundle.putInt("DUGMICA_U_JEDNOM_REDU_bk", getButtonsPerRow());
        return prefsBundle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public AppMainActivity.TabPagerAdapter createPagerAdapter(){
        return new ButtonsPagerAdapter(getSupportFragmentManager());
    }


    @Override
    public boolean isDrawerMode(){
        return true;
    }

    @Override
    public boolean isTitleEditable(){
        return false;
    }

    @Override
    public void initLimits(){

    }




    private class ButtonsPagerAdapter
            extends AppMainActivity.TabPagerAdapter {

        private ButtonsPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)    {

            // The page position becomes the fragment's UR_ID_bk argument, and each page receives
            // its own bundle from getPreferencesBundle.
            return ButtonsFragment.newInstance(position, getPreferencesBundle());
        }


    }


}
