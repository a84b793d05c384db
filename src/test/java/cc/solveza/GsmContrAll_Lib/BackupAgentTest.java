/*
 * Checks that the application info names sharedprefBackupAgent as the backup agent, builds that
 * agent from the name alone and runs its create step. It then uses reflection to reach the
 * helper's private dispatcher map and the prefs helper's private file list, and compares the
 * backed-up file names.
 */
package cc.solveza.GsmContrAll_Lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;

import java.lang.reflect.Field;
import java.util.Map;

/** Android's backup service finds the agent in the manifest and gets every prefs file. */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void manifestAgentBacksUpTheGlobalAndEveryDevicesPrefsFile() throws Exception {
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        assertEquals(sharedprefBackupAgent.class.getName(), app.backupAgentName);
        // The agent is built from the string in the application info, not from the class literal,
        // so this step also needs a public no-argument constructor.
        BackupAgentHelper agent = (BackupAgentHelper) Class.forName(app.backupAgentName)
                .getDeclaredConstructor().newInstance();
        // Lets the agent run its create step before its helpers are read.
        BackupAgentController.of(agent).create();

        Object dispatcher = BackupAgentHelper.class.getMethod("getDispatcher").invoke(agent);
        Field helpers = dispatcher.getClass().getDeclaredField("mHelpers");
        helpers.setAccessible(true);
        Object helper = ((Map<?, ?>) helpers.get(dispatcher)).get("G_ GsmC_Lib_custom_bekap_agent");
        Field files = SharedPreferencesBackupHelper.class.getDeclaredField("mPrefGroups");
        files.setAccessible(true);
        // Order matters for assertArrayEquals: the global file comes first, then one user file for
        // each device slot 0, 1 and 2.
        assertArrayEquals(new String[]{"global_prefs_fixed", "user_prefs_ur_0", "user_prefs_ur_1", "user_prefs_ur_2"},
                (String[]) files.get(helper));
    }
}
