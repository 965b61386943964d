/*
 * Checks under Robolectric that ids from the library's R class and from the app's own R class
 * resolve to the expected entry names in the merged resources.
 */
package eu.ralvara.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resources carry the ids that the project's R files give them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void resourcesAreFoundUnderTheIdsOfTheProjectsRFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // getResourceEntryName throws when an id is unknown, so a wrong id fails here instead of
        // returning another name.
        assertEquals("app_name_cargofleet",
                context.getResources().getResourceEntryName(com.solmetor.lib_string_res.R.string.app_name_cargofleet));
        assertEquals("AppTheme", context.getResources().getResourceEntryName(R.style.AppTheme));
    }
}
