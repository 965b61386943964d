/*
 * Settings entry that edits the server host and port held by the runtime's Config component rather
 * than by SharedPreferences. A click reads both values from section CPARAMS into a dialog and
 * remembers them. Save hands the edited text to onSubmit, which writes back only the values that
 * differ from the remembered ones. Read and write failures are traced, not shown to the user.
 */
package eu.ralvara.app.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torlerel.android.comp.config.ConfigErrorCodes;
import com.torlerel.android.comp.config.IConfig;
import com.torlerel.rt.core.Runtime;
import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.fvdata.FvDataLong;

import eu.ralvara.app.R;

public class ServerIpAndPortPreference extends Preference {

    private static final String TAG = "ServerIpAndPortPreference";

    /**
     * Values read at the last click, which onSubmit uses to decide what changed; null and 0 mean
     * nothing was read.
     */
    private String mServerName = null;
    private long mServerPort = 0;
    private EditText mEditName;
    private EditText mEditPort;

    public ServerIpAndPortPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The Preference itself persists nothing; the Config component is the only store.
        setPersistent(false);
    }

    @Override
    protected void onClick()
    {
        super.onClick();
        final LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        View promptsView = layoutInflater.inflate(R.layout.settings_ip_and_port, null);
        mEditName =  promptsView.findViewById(R.id.server_ip);
        mEditPort = promptsView.findViewById(R.id.server_port);

        // read current data
        mServerName = null;
        mServerPort = 0;
        // Because both values were reset above, a failed read leaves null and 0 for onSubmit to
        // compare against.
        IConfig config = (IConfig)Runtime.getComponent("Config");
        if (config != null) {
            IConfig.ConfigResult res = config.getConfigItem( "CPARAMS", "p_ServerName" );
            if( ConfigErrorCodes.OK == res.mResultCode )
            {
                mServerName = res.mFvConfigItem.getValue();
                mEditName.setText( mServerName!=null ? mServerName : "" );
            } else {
                mEditName.setText("");
                Trace.e(TAG, "p_ServerName config not found");
            }
            res = config.getConfigItem( "CPARAMS", "p_ServerPort" );
            // The port is taken only when the item is an FvDataLong; any other type is treated as
            // not found, and the field is left empty.
            if( ConfigErrorCodes.OK == res.mResultCode && res.mFvConfigItem instanceof FvDataLong)
            {
                mServerPort = ((FvDataLong)res.mFvConfigItem).mValue;
                mEditPort.setText( Long.toString(mServerPort) );
            } else {
                mEditPort.setText("");
                Trace.e(TAG, "p_ServerPort config not found");
            }
        } else {
            Trace.e(TAG, "Config component not found");
        }

        // Back only closes the dialog; Save runs onSubmit on the current field text.
        new AlertDialog.Builder(getContext())
            .setView(promptsView)
            .setPositiveButton(com.solmetor.lib_string_res.R.string.save,
                    (d, w) -> this.onSubmit())
            .setNegativeButton(com.solmetor.lib_string_res.R.string.back, null)
            .show()
            ;
    }

    private void onSubmit() {
        boolean nameChanged=false;
        boolean portChanged=false;
        String newServerName = mEditName.getText().toString();
        String newServerPortStr = mEditPort.getText().toString();
        long newServerPort=0;

        // An empty or non-numeric port leaves newServerPort at 0, which counts as a change
        // whenever the remembered port was not 0.
        try {
            newServerPort = Long.valueOf(newServerPortStr).longValue();
        } catch (Exception e) { Trace.e(TAG, "Error parsing new Port value", e); }

        // When no name was read, any entry, even empty text, counts as a change.
        if (mServerName==null || !mServerName.equals(newServerName)) {
            nameChanged = true;
        }
        if (mServerPort!=newServerPort) {
            portChanged = true;
        }

        // Each changed item is written separately, so a failed name write does not stop the port
        // write. Example: after reading a host and 8080, a user who edits only the port to 9090
        // causes just p_ServerPort to be written, as a long.
        if (nameChanged || portChanged) {
            IConfig config = (IConfig)Runtime.getComponent("Config");
            if (config!=null) {
                if (nameChanged) {
                    if (config.setConfigItem("CPARAMS", "p_ServerName", newServerName)!=ConfigErrorCodes.OK) {
                        Trace.e(TAG, "Error writing p_ServerName to config");
                    }
                }
                if (portChanged) {
                    if (config.setConfigItem("CPARAMS", "p_ServerPort", newServerPort)!=ConfigErrorCodes.OK) {
                        Trace.e(TAG, "Error writing p_ServerPort to config");
                    }
                }

            } else {
                Trace.e(TAG, "Config component not found");
            }
        }
    }
}
