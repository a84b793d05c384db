package cc.solveza.GsmContrAll_free;

import android.os.Bundle;

import cc.solveza.GsmContrAll_Lib.GsmDeviceFragment;

public class ButtonsFragment extends GsmDeviceFragment {


    public static ButtonsFragment newInstance(int position, Bundle prefsBundle) {
        // The arguments start from the bundle of newArguments. putAll comes last, so same-named keys
        // from prefsBundle replace earlier ones.
        Bundle args = newArguments();
        args.putInt("UR_ID_bk", position);
        args.putAll(prefsBundle);
        ButtonsFragment fragment = new ButtonsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private static Bundle newArguments() {

        Bundle bundle = new Bundle();




        return bundle;
    }
}
