/*
 * Opens diagnostics from settings and checks that the box's values appear in the container as
 * label and value on adjacent lines, since texts ends each text with a newline.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertTrue;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.SettingsHost;
import eu.ralvara.app.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings' diagnostics row shows the box's diagnostics values (stand-in: diagnostics.json). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsFragmentTest
{
    @Test
    public void showsTheBoxDiagnostics()
    {
        BaseActivity base = SettingsHost.openDiagnostics(SettingsHost.openSettings(AppHost.loginAs("1001")));

        String texts = AppHost.texts(base.findViewById(R.id.container));
        assertTrue(texts, texts.contains("Firmware\nTCT 4.2.17"));
        assertTrue(texts, texts.contains("Supply voltage\n24.6 V"));
    }
}
