/*
 * Shows a help/about dialog whose text starts with the application label and version, followed by
 * body lines from the arguments, each rendered from HTML. The two factories differ only in whether
 * a target fragment and request code are set. The text view uses LinkMovementMethod so that links
 * in the rendered HTML can be tapped. appNameAndVersion queries the PackageManager and substitutes
 * placeholders when a lookup fails.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpAboutDialog extends android.support.v4.app.DialogFragment {
    private int tabNumber;
    private String phone;
    private String userName;
    private ArrayList<String> bodyLines;

    public static HelpAboutDialog newInstance(android.support.v4.app.Fragment fragment, Bundle availableData, int mode, boolean cancelable){
        HelpAboutDialog dialog=new HelpAboutDialog();
        dialog.setArguments(availableData);
        dialog.setCancelable(cancelable);
        dialog.setTargetFragment(fragment, mode);
        return dialog;
    }

    /**
     * Same as the other factory, but without the setTargetFragment(fragment, mode) call.
     */
    public static HelpAboutDialog newInstance(Bundle availableData, int mode, boolean cancelable){
        HelpAboutDialog dialog=new HelpAboutDialog();
        dialog.setArguments(availableData);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity=getActivity();

        // Each entry of the list is parsed as HTML and followed by a newline, so three entries
        // give three lines under the blank line that follows the header.
        bodyLines=getArguments().getStringArrayList("BODY__STR_ARRAY_LIST_bk");
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder();

        ssbuilder.append(appNameAndVersion(activity)+"\n");
        ssbuilder.append("\n");

        for(int i=0;i<bodyLines.size();i++) {
            ssbuilder.append(Html.fromHtml(bodyLines.get(i)));
            ssbuilder.append("\n");
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // getView() serves as the inflation parent with attachToRoot false, so the layout is
        // inflated unattached and then handed to the builder.
        ViewGroup nullParent = (ViewGroup) getView();
        final View dialogView = inflater.inflate(R.layout.dialog_help_about_lay, nullParent, false);
        TextView tv_help_tekst=(TextView)dialogView.findViewById(R.id.tv_help_about_tekst);
        // Without this movement method, link spans from Html.fromHtml would display but not
        // respond to taps.
        tv_help_tekst.setMovementMethod(LinkMovementMethod.getInstance());

        Spanned html_bodyStringCommand=Html.fromHtml(getString(R.string.nav__help_str));

        SpannableStringBuilder ssb_help=new SpannableStringBuilder();
        ssb_help.append("App: "+appNameAndVersion(activity));
        ssb_help.append("\n\n");
        ssb_help.append("Tab: ur_"+String.valueOf(tabNumber)+"\n");
        ssb_help.append("Name:  "+userName+"\n");
        ssb_help.append("Phone: "+phone+"\n");
        ssb_help.append("\n");
        ssb_help.append(html_bodyStringCommand);

        tv_help_tekst.setText(ssbuilder);

        AlertDialog.Builder builder=new AlertDialog.Builder(activity);

        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * Each lookup catches NameNotFoundException on its own, so a failed label lookup still lets
     * the version show. For label "Tools" and version "2.1" the result is "Tools - 2.1"; if both
     * lookups fail it is "(Name ?) - (Version ?)".
     */
    String appNameAndVersion(Activity activity){

        PackageManager pm=activity.getPackageManager();
        String versionName=null;
        ApplicationInfo applicationInfo=null;
        try{
            applicationInfo=pm.getApplicationInfo(activity.getPackageName(),0);
        }catch (PackageManager.NameNotFoundException e){
        }
        String appNameString=(String)(applicationInfo!=null ? pm.getApplicationLabel(applicationInfo) : "(Name ?)");
        try{
            versionName=pm.getPackageInfo(activity.getPackageName(),PackageManager.GET_META_DATA).versionName;
        }catch (PackageManager.NameNotFoundException e){
        }

        return appNameString+" - "+(versionName==null ? "(Version ?)" : versionName);
    }

}
