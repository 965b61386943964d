/*
 * Renders a header model's device identity and timing values into an inflated layout. It also
 * offers a confirm action when the model flags a changed unit. Each constructor inflates the
 * layout and caches its child views. setData then stores the model and redraws, formatting each
 * interval or delay by sentinel and range rules. The warning's button hands the model's boxImei to
 * whatever listener was set through setConfigChangeReqListener, and that listener may be set
 * before or after setData, since it is only checked at click time.
 */
package eu.ralvara.app.widget.boxconfig.tct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.fragment.IDeviceConfigChangeReqListener;
import eu.ralvara.common.model.DeviceConfig;
import eu.ralvara.common.model.boxconfig.tct.HeaderModel;

public class HeaderView extends FrameLayout {
	private DeviceConfig.State state;
	private HeaderModel model;

	// UI components
	private View obu_change_warning;
	private Button confirm_imei;
	private TextView imei;
	private TextView interval;
	private TextView interval_roaming;
	private TextView shutdown_delay;

	private IDeviceConfigChangeReqListener configChangeListener;
	
	public HeaderView(Context context) {
		super(context);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflating with this as root attaches the layout's views as children of this FrameLayout, so
	 * findViewById on the result searches the new children. Every constructor calls this, so the
	 * cached views exist whether the view is built in code or from XML.
	 */
	private void init(Context context) {
		View layout = inflate(context, R.layout.view_boxconfig_tct_header, this);

		obu_change_warning = layout.findViewById(R.id.obu_change_warning);
		confirm_imei = (Button)layout.findViewById(R.id.confirm_imei);
		imei = (TextView)layout.findViewById(R.id.imei);
		interval = (TextView)layout.findViewById(R.id.sending_interval);
		interval_roaming = (TextView)layout.findViewById(R.id.sending_interval_roaming);
		shutdown_delay = (TextView)layout.findViewById(R.id.shutdown_delay);
	}

	/**
	 * Redraws from the current model only; a null model leaves every view as it was.
	 */
	private void updateUI() {
		if (model == null)
			return;

		if (obu_change_warning != null) {
			if (model.isObuChangeDetected()) {
				obu_change_warning.setVisibility(View.VISIBLE);
				if (confirm_imei != null) {
					// The listener is reattached on each redraw that shows the warning. It reads
					// model and configChangeListener when clicked, so it uses the latest values
					// passed to setData and setConfigChangeReqListener.
					confirm_imei.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (configChangeListener != null && model != null)
								configChangeListener.OnConfirmObuImeiReq(model.boxImei);
						}
					});
				}
			} else {
				obu_change_warning.setVisibility(View.GONE);
			}
		}

		if (imei != null) {
			imei.setText(!StringUtils.isEmpty(model.boxImei) ? model.boxImei : "-");
		}

		if (interval != null) {
			// The interval is in seconds. -1 shows a fixed 5 with the devcfg_temp_minutes and
			// default-value strings. 60 or more shows whole minutes by integer division, so 150
			// gives 2. 0 to 59 shows the seconds as given, and anything below -1 shows the format
			// error string.
			if (model.sending_interval_seconds == -1)
				interval.setText("5 "+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes)+" ("+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_default_value)+")");
			else if (model.sending_interval_seconds >= 60)
				interval.setText(String.format("%d ", model.sending_interval_seconds / 60)+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes));
			else if (model.sending_interval_seconds >= 0)
				interval.setText(String.format("%d ", model.sending_interval_seconds)+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_seconds));
			else
				interval.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_data_format_error));
		}

		if (interval_roaming != null) {
			// Same rules as the plain interval, applied to the roaming value.
			if (model.sending_interval_seconds_roaming == -1)
				interval_roaming.setText("5 "+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes)+" ("+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_default_value)+")");
			else if (model.sending_interval_seconds_roaming >= 60)
				interval_roaming.setText(String.format("%d ", model.sending_interval_seconds_roaming / 60)+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes));
			else if (model.sending_interval_seconds_roaming >= 0)
				interval_roaming.setText(String.format("%d ", model.sending_interval_seconds_roaming)+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_seconds));
			else
				interval_roaming.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_data_format_error));
		}

		// The delay is already in minutes, so there is no division. -1 shows a fixed 30 with the
		// default-value label, 0 or more shows the number as is, and anything below -1 shows the
		// format error string.
		if (model.shutdown_delay_minutes == -1)
			shutdown_delay.setText("30 "+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes)+" ("+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_default_value)+")");
		else if (model.shutdown_delay_minutes >= 0)
			shutdown_delay.setText(String.format("%d ", model.shutdown_delay_minutes)+getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_temp_minutes));
		else
			shutdown_delay.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.devcfg_data_format_error));
	}
	
	/**
	 * Both fields are stored before redrawing, because updateUI and the click handler read the
	 * fields rather than any parameters.
	 */
	public void setData(HeaderModel model, DeviceConfig.State state) {
		this.state = state;
		this.model = model;
		updateUI();
	}

	public void setConfigChangeReqListener (IDeviceConfigChangeReqListener configChangeListener) {
		this.configChangeListener = configChangeListener;
	}
}
