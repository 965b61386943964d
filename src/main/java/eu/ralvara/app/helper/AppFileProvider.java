package eu.ralvara.app.helper;

import androidx.core.content.FileProvider;

/**
 * The FileProvider of the authority "<package>.fileProvider", under which the app's screens hand
 * its documents, reports and pictures to viewers. The updater's FileProvider has the authority
 * "<package>.fileprovider"; the FileProvider of androidx core 1.3.0 serves one authority only, so
 * each authority gets a provider class of its own (both with res/xml/provider_paths.xml).
 */
public class AppFileProvider extends FileProvider {
}
