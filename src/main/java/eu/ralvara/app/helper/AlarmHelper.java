/*
 * Builds Android alarm header, preview and detail views, and summary strings, from Alarm records
 * whose integer type decides how the message payload is read. Types 2 and 7 carry JSON objects
 * with named fields, type 1 and unknown types carry plain text, and type 8 is deserialized with
 * Gson into a TccAlarm by transformAlarm. For type 8, setAlarmDetailView hands over to
 * setAlarmTccDetailView, which puts a RecyclerView driven by AlarmDetailAdapter into the content
 * area. categorizeAndFilter, setButtonVisibility and setButtonListener work on lists of
 * TccAlarmData, grouping entries and marking the last one. Every method is static and no state is
 * shared between calls. The three view setup methods catch all exceptions and report failure by
 * returning false.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.android.util.DateTimeUtils;
import com.torlerel.rt.core.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.ralvara.app.R;
import eu.ralvara.app.adapter.AlarmDetailAdapter;
import eu.ralvara.common.helper.TccAlarmDataGsonDeserializer;
import eu.ralvara.common.model.Alarm;
import eu.ralvara.common.model.TccAlarm;
import eu.ralvara.common.model.TccAlarmData;
import eu.ralvara.common.model.TccCoolUnitAlarmData;
import eu.ralvara.common.model.TccEbsAlarmData;
import eu.ralvara.common.model.TccGenericAlarmData;
import eu.ralvara.common.model.TccTemperatureAlarmData;
import eu.ralvara.common.model.TccTpmsAlarmData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This class is generating views for notimes alarms
 *
 * It parses json to get alarm content
 *
 */
public class AlarmHelper {

	/**
	 * Sets up the whole alarm header view. The elements in the view will be styled by the given alarm element
	 *
	 * @param activity Needed to elements in the view
	 * @param view The view which shall be supplemented
	 * @param alarm The alarm element which shall be shown
	 *
	 * @return Whether alarm header view setup was successful or not
	 */
	public static boolean setAlarmHeaderView(final Context activity, View view, Alarm alarm) {
		// Any exception, such as a missing view id in the layout or an alarm type 8 message that
		// yields null, ends setup with false; views already changed before the failure keep their
		// new content.
		try {
			ImageView alarm_type_icon = (ImageView) view.findViewById(R.id.alarm_type_icon);
			TextView alarm_type = (TextView) view.findViewById(R.id.alarm_type);
			TextView alarm_vehicle_label = (TextView) view.findViewById(R.id.alarm_vehicle_label);
			TextView alarm_state = (TextView) view.findViewById(R.id.alarm_state);
			TextView alarm_asset = (TextView) view.findViewById(R.id.alarm_asset_name);
			TextView timestamp = (TextView) view.findViewById(R.id.timestamp_header);

			// The type code chooses the icon and label, and inside every branch state 3 chooses
			// the plain icon while any other state chooses the orange one; for example type 1 with
			// state 2 shows ic_cool_warning_orange.
			if(alarm.getType() == 2) {
				// oh a temp range alarm, a wild temp range alarm appears!
				if(alarm.getState() != 3) {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temperature_orange));
				} else {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temp_warning));
				}
				alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange));
			} else if (alarm.getType() == 1) {
				//cool unit alarm
				if(alarm.getState() != 3) {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning_orange));
				} else {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning));
				}
				alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_coolunit));
			} else  if(alarm.getType() == 7) {
				//igurt alarm
				if(alarm.getState() != 3) {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_igurt_warning_orange));
				} else {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_igurt_warning));
				}
				// Type 7 hides the vehicle label and asset name; the asset text is still assigned
				// further down, so it is filled in but stays hidden.
				alarm_vehicle_label.setVisibility(View.GONE);
				alarm_asset.setVisibility(View.GONE);
				alarm_type.setText(activity.getResources().getString(com.solmetor.lib_string_res.R.string.igurt_alarm_type_label));
			} else if (alarm.getType() == 8) {
				// Parses the JSON message each time the header is built; a message Gson cannot
				// parse gives the "-" placeholder alarm instead of an exception, and its getType
				// result then picks the branch.
				eu.ralvara.common.model.TccAlarm tccAlarm = transformAlarm(alarm);
				if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TEMPERATURE){
					if(alarm.getState() != 3) {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temperature_orange));
					} else {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temp_warning));
					}
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange));
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TPMS){
					if(alarm.getState() != 3) {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
					} else {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
					}
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarm_tcctpms));
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.EBS){
					if(alarm.getState() != 3) {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
					} else {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
					}
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarm_tccebs));
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.COOL_UNIT){
					if(alarm.getState() != 3) {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning_orange));
					} else {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning));
					}
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_coolunit));
				} else {
					// The fallback label set here is replaced by the resource-id setText call
					// below, so the TCC message string is what stays visible.
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_unknown));
					if(alarm.getState() != 3) {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
					} else {
						alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
					}
					alarm_type.setText(com.solmetor.lib_string_res.R.string.alarm_tcc_message);
					alarm_vehicle_label.setVisibility(View.GONE);
					alarm_asset.setVisibility(View.GONE);
				}

			} else {
				// if we have a totally unknown type fallback, we add an generic image.
				if(alarm.getState() != 3) {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_service_warning_orange));
				} else {
					alarm_type_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_service_warning));
				}
				alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_unknown));
			}
			// The state text does not depend on the type: 1 is received, 2 is read, 3 is
			// acknowledgement sent, and every other value is unknown.
			if(alarm.getState() == 1) {
				alarm_state.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_state_received));
			} else if(alarm.getState() == 2) {
				alarm_state.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_state_read));
			} else if(alarm.getState() == 3) {
				alarm_state.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_state_ack_sent));
			} else {
				alarm_state.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_state_unknown));
			}
			// Fixed pattern of day.month.year, a dash, then 24-hour hour:minute; the GERMAN locale
			// keeps digits and separators the same whatever the device locale is.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMAN);
			// DateFormat.format accepts only a Date or a Number and throws for anything else,
			// which makes the whole setup return false.
			String timestampText = dateFormat.format(alarm.getTimestamp());
			timestamp.setText(timestampText);
			alarm_asset.setText(alarm.getAsset());
		} catch (Exception ex)  {
			return false;
		}
		return true;
	}

	/**
	 * Builds a one-line summary as an optional "vehicle: " prefix plus type-specific text; for
	 * example type 2, vehicle "Truck", message {"sensor":"T1","msg":"high"} gives "Truck: T1
	 * high".
	 */
	public static String getAlarmSummaryText(Context context, final int type, final String vehicleName, final String alarmMessage) {
		String result = "";
		// The prefix is left out when StringUtils.isEmpty reports the vehicle name as empty, so
		// the summary then starts directly with the alarm text.
		if(!StringUtils.isEmpty(vehicleName)){
			result += vehicleName + ": ";
		}
		if(type == 2) {
			// If the message is not JSON, or either the sensor or msg key is missing, the whole
			// raw message is appended in place of the parsed text.
			try {
				JSONObject json = new JSONObject(alarmMessage);
				result += json.getString("sensor") + " " + json.getString("msg");
			} catch(Exception ex) {
				result += alarmMessage;
			}
		} else if(type == 1) {
			result += alarmMessage;
		} else if (type == 8) {
			// The TCC preview text begins with its own parsed asset name and ": ", so with a
			// vehicle name the summary carries two prefixes.
			result += AlarmHelper.generateAlarmListPreviewTextForTccAlarms(context, AlarmHelper.transformAlarm(alarmMessage));
		} else if(type == 7) {
			try {
				JSONObject json = new JSONObject(alarmMessage);
				// Type 7 reads igurtID and msg; as with type 2, any parse or key failure falls
				// back to the raw message.
				result += json.getString("igurtID") + " " + json.getString("msg");
			} catch(Exception ex) {
				result += alarmMessage;
			}
		} else {
			result += alarmMessage;
		}
		return result;
	}

	/**
	 * Sets up the whole alarm preview view. The elements in the view will be styled by the given alarm element
	 *
	 * @param activity Needed to elements in the view
	 * @param alarm_type The view which shall be supplemented with the alarm type
	 * @param alarm_summary The view which shall be supplemented with the alarm summary
	 * @param alarm_icon The view which shall be supplemented with the alarm icon
	 * @param alarm The alarm element which shall be shown
	 *
	 * @return Whether alarm preview view setup was successful or not
	 */
	public static boolean setAlarmPreviewView(final Context activity, TextView alarm_type, TextView alarm_summary, ImageView alarm_icon, Alarm alarm) {
		// Any of the three target views may be null and is then skipped; the alarm itself must be
		// non-null, since a null alarm throws and the method returns false.
		try {
			if(alarm_summary != null) {
				// The summary is filled first, so it stays set even if icon or label selection
				// throws afterwards.
				alarm_summary.setText(getAlarmSummaryText(activity, alarm.getType(), alarm.getAsset(), alarm.getMessage()));
			}
			// Icon and label choice follows the header logic (state 3 gives the plain icon), minus
			// the visibility changes the header makes.
			if(alarm.getType() == 2) {
				// oh a temp range alarm, a wild temp range alarm appears!
				if(alarm_icon != null) {
					if(alarm.getState() != 3) {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temperature_orange));
					} else {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temp_warning));
					}
				}
				if(alarm_type != null) {
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange));
				}
			} else if(alarm.getType() == 1) {
				//cool unit alarm
				if(alarm_icon != null) {
					if(alarm.getState() != 3) {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning_orange));
					} else {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning));
					}
				}
				if(alarm_type!= null) {
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_coolunit));
				}
			} else  if(alarm.getType() == 7) {
				//igurt alarm
				if(alarm_icon != null) {
					if (alarm.getState() != 3) {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_igurt_warning_orange));
					} else {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_igurt_warning));
					}
				}
				if(alarm_type != null) {
					// The int overload of setText resolves the string through the TextView's own
					// resources rather than through the passed context.
					alarm_type.setText(com.solmetor.lib_string_res.R.string.igurt_alarm_type_label);
				}
			} else if (alarm.getType() == 8) {
				// The type 8 message is parsed a second time here, since getAlarmSummaryText above
				// parsed it separately for the summary.
				TccAlarm tccAlarm = transformAlarm(alarm);
				if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TEMPERATURE){
					if(alarm_icon != null) {
						if(alarm.getState() != 3) {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temperature_orange));
						} else {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_temp_warning));
						}
					}
					if(alarm_type != null) {
						alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange));
					}
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TPMS){
					if(alarm_icon != null) {
						if(alarm.getState() != 3) {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
						} else {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
						}
					}
					if(alarm_type != null) {
						alarm_type.setText(com.solmetor.lib_string_res.R.string.alarm_tcctpms);
					}
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.EBS){
					if(alarm_icon != null) {
						if (alarm.getState() != 3) {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
						} else {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
						}
					}
					if(alarm_type != null) {
						alarm_type.setText(com.solmetor.lib_string_res.R.string.alarm_tccebs);
					}
				} else if (tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.COOL_UNIT){
					if(alarm_icon != null) {
						if (alarm.getState() != 3) {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning_orange));
						} else {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cool_warning));
						}
					}
					if(alarm_type != null) {
						alarm_type.setText(com.solmetor.lib_string_res.R.string.alarms_type_coolunit);
					}
				} else {
					if(alarm_icon != null) {
						if (alarm.getState() != 3) {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg_orange));
						} else {
							alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_alarm_msg));
						}
					}
					if(alarm_type != null) {
						alarm_type.setText(com.solmetor.lib_string_res.R.string.alarm_tcc_message);
					}
				}

			} else {
				// if we have a totally unknown type fallback, we add an generic image.
				if(alarm_icon != null) {
					if (alarm.getState() != 3) {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_service_warning_orange));
					} else {
						alarm_icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_service_warning));
					}
				}
				if(alarm_type != null) {
					alarm_type.setText(activity.getString(com.solmetor.lib_string_res.R.string.alarms_type_unknown));
				}
			}
		} catch(Exception ex)  {
			return false;
		}
		return true;
	}

	/**
	 * Sets up the whole alarm detail view. The elements in the view will be styled by the given alarm element
	 *
	 * @param activity Needed to elements in the view
	 * @param view The view which shall be supplemented
	 * @param alarm The alarm element which shall be shown
	 *
	 * @return Whether alarm detail view setup was successful or not
	 */
	public static boolean setAlarmDetailView(Context activity, View view, Alarm alarm, View.OnClickListener onAlarmLinkClickListener, AlarmDetailAdapter.OnLinkButtonClickedListener onTccAlarmLinkClickedListener) {
		// Clears the outer content wrapper, inflates a layout chosen by the alarm type, fills it
		// from the message, and appends it; type 8 fills the wrapper through setAlarmTccDetailView
		// instead.
		try {
			LinearLayout content = (LinearLayout) view.findViewById(R.id.alarm_content_wrapper);
			// Clearing first keeps a reused view from showing a previous alarm, and it also
			// removes any earlier TCC list, so the duplicate check in setAlarmTccDetailView finds
			// nothing and builds a fresh list.
			content.removeAllViews();

			View alarmView = null;


			if(alarm.getType() == 2) {
				// Inflated with the wrapper as parent so layout params apply, but not attached; it
				// is added once at the end of the method.
				alarmView = LayoutInflater.from(activity).inflate(R.layout.item_alarm_temperature, content, false);
				// A parse failure in this inner block does not fail the method: the catch shows
				// the raw message instead, and the view is still added.
				try {
					JSONObject json = new JSONObject(alarm.getMessage());

					// The pattern puts an explicit plus sign on positive values and one decimal
					// with HALF_UP; for example 4.25 gives "+4.3 °C" and -3.04 gives "-3.0 °C".
					DecimalFormat tempFormat = new DecimalFormat("+0.0 °C;-0.0 °C");
					tempFormat.setRoundingMode(RoundingMode.HALF_UP);

					String sensor = json.getString("sensor");
					String msg = json.getString("msg");
					// Numbers arrive as strings; a value that is not numeric throws
					// NumberFormatException and sends the view to the fallback display.
					Float temp = Float.valueOf(json.getString("temp"));
					String range = json.getString("range");
					// Without an rmin key both bounds become null, and formatting null throws, so
					// such a message also takes the fallback display.
					Float minRange = json.has("rmin") ? Float.valueOf(json.getString("rmin")) : null;
					Float maxRange = json.has("rmin") ? Float.valueOf(json.getString("rmax")) : null;
					String formattedTemp = tempFormat.format(temp);
					String minRangeString = tempFormat.format(minRange);
					String maxRangeString = tempFormat.format(maxRange);

					// The message line reads "sensor - msg:", with the value and range shown in
					// separate views below it.
					TextView msgView = (TextView) alarmView.findViewById(R.id.alarm_msg);
					msgView.setText(sensor + " - " + msg + ":");

					TextView tempView = (TextView) alarmView.findViewById(R.id.alarm_tempvalue);
					tempView.setText(formattedTemp);
					TextView tempRangeView = (TextView) alarmView.findViewById(R.id.alarm_temprange_label);
					tempRangeView.setText(range);
					TextView tempRangeMinView = (TextView) alarmView.findViewById(R.id.alarm_temprange_min);
					tempRangeMinView.setText(minRangeString);
					TextView tempRangeMaxView = (TextView) alarmView.findViewById(R.id.alarm_temprange_max);
					tempRangeMaxView.setText(maxRangeString);
					Button alarmLink = (Button)alarmView.findViewById(R.id.alarm_link);
					alarmLink.setOnClickListener(onAlarmLinkClickListener);

					// These ids are looked up inside the inflated item, not in the outer view, so
					// they toggle the item's own error text and content section.
					alarmView.findViewById(R.id.alarm_data_error).setVisibility(View.GONE);
					alarmView.findViewById(R.id.alarm_content_wrapper).setVisibility(View.VISIBLE);
				} catch(Exception ex) {
					try {
						// Fallback shows the raw message and hides the item's structured section,
						// while keeping the link button working.
						TextView alarmFallbackText = (TextView) alarmView.findViewById(R.id.alarm_data_error);
						alarmFallbackText.setText(alarm.getMessage());
						alarmFallbackText.setVisibility(View.VISIBLE);
						alarmView.findViewById(R.id.alarm_content_wrapper).setVisibility(View.GONE);
						Button alarmLink = (Button)alarmView.findViewById(R.id.alarm_link);
						alarmLink.setOnClickListener(onAlarmLinkClickListener);
					}catch (Exception e2){}
				}
			} else if(alarm.getType() == 1) {
				// Cool unit alarms show the raw message text without any parsing.
				alarmView = LayoutInflater.from(activity).inflate(R.layout.item_alarm_coolunit, content, false);
				if(alarmView != null) {
					TextView msgView = (TextView) alarmView.findViewById(R.id.alarm_msg);
					msgView.setText(alarm.getMessage());
					Button alarmLink = (Button)alarmView.findViewById(R.id.alarm_link);
					alarmLink.setOnClickListener(onAlarmLinkClickListener);
					alarmView.findViewById(R.id.alarm_data_error).setVisibility(View.GONE);
					alarmView.findViewById(R.id.alarm_content_wrapper).setVisibility(View.VISIBLE);
				}
			} else if(alarm.getType() == 7) {
				alarmView = LayoutInflater.from(activity).inflate(R.layout.item_alarm_igurt, content, false);
				// Unlike type 2, this parse has no inner catch, so a bad type 7 payload makes the
				// method return false with the content already cleared and nothing added.
				JSONObject json = new JSONObject(alarm.getMessage());

				String igurtID = json.getString("igurtID");
				String msg = json.getString("msg");
				int curTension = Integer.valueOf(json.getString("curTension"));
				int targetTension = Integer.valueOf(json.getString("tarTension"));
				// Percentage deviation of current from target tension, truncated toward zero; for
				// example 250 and 200 give 25, and 150 and 200 give -25. A target of 0 gives
				// Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
				int tensionDifference = (int)(((double)curTension/(double)targetTension)*100-100);

				String formattedIgurtID = activity.getResources().getString(com.solmetor.lib_string_res.R.string.igurt_label_id) + " " + igurtID;
				SpannableStringBuilder idStringBuilder = null;
				// The label plus space is always present, so the text is normally long enough;
				// only the last two characters are bolded, for example "12" of an id ending in 12.
				if(!StringUtils.isEmpty(formattedIgurtID)){
					int length = formattedIgurtID.length();
					if(length >= 2){
						// last two characters of the id are shown bold
						idStringBuilder = new SpannableStringBuilder(formattedIgurtID);
						idStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), length-2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				TextView idView = (TextView) alarmView.findViewById(R.id.alarm_igurt_id);
				// A null builder is shown as an empty string rather than passing null to setText.
				idView.setText(idStringBuilder == null ? "" : idStringBuilder);
				TextView msgView = (TextView) alarmView.findViewById(R.id.alarm_msg);
				msgView.setText(msg);
				TextView curTensionView = (TextView) alarmView.findViewById(R.id.alarm_curTension);
				curTensionView.setText(Integer.toString(curTension) + " " + activity.getResources().getString(com.solmetor.lib_string_res.R.string.igurt_dan));
				TextView targetTensionView = (TextView) alarmView.findViewById(R.id.alarm_targetTension);
				targetTensionView.setText(Integer.toString(targetTension) + " " + activity.getResources().getString(com.solmetor.lib_string_res.R.string.igurt_dan));
				TextView tensionDifferenceView = (TextView) alarmView.findViewById(R.id.alarm_tensionDifference);
				tensionDifferenceView.setText(Integer.toString(tensionDifference) + "%");
				Button alarmLink = (Button)alarmView.findViewById(R.id.alarm_link);
				// Only type 7 relabels the link button; the other types keep the layout's own
				// text.
				alarmLink.setText(activity.getResources().getString(com.solmetor.lib_string_res.R.string.igurt_show_igurt_menu));
				alarmLink.setOnClickListener(onAlarmLinkClickListener);
				alarmView.findViewById(R.id.alarm_data_error).setVisibility(View.GONE);
				alarmView.findViewById(R.id.alarm_content_wrapper).setVisibility(View.VISIBLE);
			} else if (alarm.getType() == 8) {
				// alarmView stays null on this path, so the final addView is skipped.
				AlarmHelper.setAlarmTccDetailView(activity, view, alarm, onTccAlarmLinkClickedListener);
			} else {
				// Unknown types only show the raw message, and no link listener is set on this
				// layout.
				alarmView = LayoutInflater.from(activity).inflate(R.layout.item_alarm_unkown, content, false);
				if(alarmView != null){
					TextView msgView = (TextView) alarmView.findViewById(R.id.alarm_msg);
					msgView.setText(alarm.getMessage());
				}
			}
			if (alarmView != null) content.addView(alarmView); // type 8 has added its own list
		}  catch(Exception ex)  {
			return false;
		}
		return true;
	}

	/**
	 * Parses the message, writes the parsed asset name into the outer view's alarm_asset_name,
	 * which replaces what the header set from alarm.getAsset, and adds the alarm list once.
	 */
	private static void setAlarmTccDetailView(final Context activity, final View view, final Alarm alarm, AlarmDetailAdapter.OnLinkButtonClickedListener onLinkButtonClickedListener) {
		TccAlarm tccAlarm = AlarmHelper.transformAlarm(alarm);

		LinearLayout content = (LinearLayout) view.findViewById(R.id.alarm_content_wrapper);

		TextView assetView = (TextView) view.findViewById(R.id.alarm_asset_name);
		assetView.setText(tccAlarm.getAssetName());



		// Guards against a second list when called on a wrapper that was not cleared first.
		if (content.findViewById(R.id.tcc_alarm_list) == null) {
			// With a null parent, the root layout_ attributes from XML are not applied, so addView
			// gives the list the wrapper's default layout params.
			RecyclerView listView = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.alarm_list, null);
			listView.setLayoutManager(new LinearLayoutManager(activity));
			// The adapter gets the whole parsed alarm and the link callback; the list contents
			// come from the adapter.
			AlarmDetailAdapter adapter = new AlarmDetailAdapter(activity, tccAlarm, onLinkButtonClickedListener);
			listView.setAdapter(adapter);
			content.addView(listView);
		}
	}

	/**
	 * Creates a new Gson on each call, with TccAlarmDataGsonDeserializer registered for TccAlarm,
	 * and deserializes the alarm message; any exception yields a placeholder with "-" fields and
	 * an empty alarm list. Gson returns null rather than throwing for a null message.
	 */
	public static eu.ralvara.common.model.TccAlarm transformAlarm(Alarm alarm){
		eu.ralvara.common.model.TccAlarm tccAlarm;
		final GsonBuilder gsonDateGetConverterBuilderReceive = new GsonBuilder();
		gsonDateGetConverterBuilderReceive.registerTypeAdapter(TccAlarm.class, new TccAlarmDataGsonDeserializer());
		final Gson gPostReceive = gsonDateGetConverterBuilderReceive.create();
		try {
			tccAlarm = gPostReceive.fromJson(alarm.getMessage(), TccAlarm.class);
		} catch (Exception e) {
			tccAlarm = new eu.ralvara.common.model.TccAlarm("-", "-", "-", new ArrayList<>());
		}
		return tccAlarm;
	}

	/**
	 * Same parsing as the Alarm overload, except the placeholder receives the raw message as its
	 * third constructor argument where that overload passes "-".
	 */
	public static eu.ralvara.common.model.TccAlarm transformAlarm(final String alarmMessage){
		eu.ralvara.common.model.TccAlarm tccAlarm;
		final GsonBuilder gsonDateGetConverterBuilderReceive = new GsonBuilder();
		gsonDateGetConverterBuilderReceive.registerTypeAdapter(TccAlarm.class, new TccAlarmDataGsonDeserializer());
		final Gson gPostReceive = gsonDateGetConverterBuilderReceive.create();
		try {
			tccAlarm = gPostReceive.fromJson(alarmMessage, TccAlarm.class);
		} catch (Exception e) {
			tccAlarm = new eu.ralvara.common.model.TccAlarm("-", "-", alarmMessage, new ArrayList<>());
		}
		return tccAlarm;
	}

	/**
	 * Parses a machine-readable date string with DateTimeUtils and reformats it in the
	 * day.month.year - HH:mm pattern; on any failure the error is logged and the input string is
	 * returned unchanged.
	 */
	public static String transformTimestamp(final String timestamp){
		String result = timestamp;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMANY);
			final Date date = DateTimeUtils.parseMachineReadableDateTime(timestamp);
			result = dateFormat.format(date);
		} catch (Exception ex) {
			Log.e("AlarmHelper:time", ex.getMessage());
		}
		return result;
	}

	/**
	 * Tries to parse text that starts with an English month abbreviation; when that fails, it cuts
	 * fixed offsets laid out like Date.toString with a three-letter zone: month at 4–7, day at
	 * 8–10, time at 11–16 and year at 24–28.
	 */
	public static String formatTime(final String timestamp) {
		String result = "";
		final SimpleDateFormat parser = new SimpleDateFormat("MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		Date date = null;
		try {
			date = parser.parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date == null){
			// The fallback keeps the month as text, so the result reads day.Mon.year - HH:mm, and
			// input shorter than 28 characters throws StringIndexOutOfBoundsException.
			String dateMonth = timestamp.substring(4, 7);
			String dateYear = timestamp.substring(24, 28);
			result = timestamp.substring(8, 10) + "." + dateMonth + "." + dateYear + " - " + timestamp.substring(11, 16);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMAN);
		if (date != null){
			result = formatter.format(date);
		}

		return result;
	}

	/**
	 * Splits the alarm's entries by runtime subtype, sets isLast on the final entry of each group,
	 * then joins the groups as temperature, cool unit, TPMS, EBS and unknown. The flag is set on
	 * the shared entry objects and is never cleared here. A null alarm list throws.
	 */
	public static List<TccAlarmData> categorizeAndFilter(eu.ralvara.common.model.TccAlarm tccAlarm){
		List<TccAlarmData> temperatureData = new ArrayList<>();
		List<TccAlarmData> tpmsData = new ArrayList<>();
		List<TccAlarmData> ebsData = new ArrayList<>();
		List<TccAlarmData> coolUnitData = new ArrayList<>();
		List<TccAlarmData> unknownData = new ArrayList<>();
		List<TccAlarmData> result = new ArrayList<>();

		List<TccAlarmData> tccAlarmData = tccAlarm.getAlarms();
		//separate alarm data by type
		for(TccAlarmData alarmData : tccAlarmData){
			if(alarmData instanceof  TccTemperatureAlarmData){
				temperatureData.add(alarmData);
			} else if (alarmData instanceof TccTpmsAlarmData){
				tpmsData.add(alarmData);
			} else if (alarmData instanceof TccEbsAlarmData){
				ebsData.add(alarmData);
			} else if (alarmData instanceof TccCoolUnitAlarmData){
				coolUnitData.add(alarmData);
			} else {
				unknownData.add(alarmData);
			}
		}

		//organize data
		if(temperatureData.size() > 0){
			TccAlarmData last = temperatureData.get(temperatureData.size()-1);
			last.isLast = true;
		}
		if(tpmsData.size() > 0){
			if(tpmsData.size() > 1){
				// Reordering only happens with two or more TPMS entries, and it runs before the
				// last entry is flagged, so the flag lands on whatever entry ends up last after
				// reordering.
				AlarmHelperTpms.reorganizeTpmsAlarmData(tpmsData);
			}
			TccAlarmData last = tpmsData.get(tpmsData.size()-1);
			last.isLast = true;
		}
		if(ebsData.size() > 0){
			TccAlarmData last = ebsData.get(ebsData.size()-1);
			last.isLast = true;
		}
		if(coolUnitData.size() > 0){
			TccAlarmData last = coolUnitData.get(coolUnitData.size()-1);
			last.isLast = true;
		}
		if(unknownData.size() > 0){
			TccAlarmData last = unknownData.get(unknownData.size()-1);
			last.isLast = true;
		}

		//merge data in order
		result.addAll(temperatureData);
		// The merge order differs from the bucketing order: cool unit entries come before TPMS and
		// EBS.
		result.addAll(coolUnitData);
		result.addAll(tpmsData);
		result.addAll(ebsData);
		result.addAll(unknownData);

		// An empty alarm list also matches here (0 equals 0), so it gets the single generic entry;
		// for example two unknown entries are dropped and replaced by one generic item.
		if(result.size() == unknownData.size()){
			//no alarms addable - let's do fallback
			result = generateFallback(tccAlarm);
		}
		return result;
	}

	/**
	 * Wraps the alarm description in one TccGenericAlarmData so the list always has at least one
	 * displayable entry.
	 */
	private static List<TccAlarmData> generateFallback(eu.ralvara.common.model.TccAlarm tccAlarm){
		TccGenericAlarmData alarmData = new TccGenericAlarmData(tccAlarm.getAlarmDescription());
		List<TccAlarmData> result = new ArrayList<>();
		result.add(alarmData);
		return result;
	}

	/**
	 * Builds a one-line preview that starts with the asset name: for temperature alarms it lists
	 * the affected sensors, and for other types it shows a fixed label.
	 */
	private static String generateAlarmListPreviewTextForTccAlarms(final Context context, eu.ralvara.common.model.TccAlarm tccAlarm){
		String result = "";

		if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TEMPERATURE){
			TccAlarm currentAlarm = tccAlarm;
			StringBuilder stringBuilder = new StringBuilder();
			List<TccAlarmData> alarmDatas = currentAlarm.getAlarms();
			// A single entry names its sensor through beautifySensorName; if that single entry is
			// not temperature data, the generic "other" text is used instead.
			if(alarmDatas.size() == 1){
				//special case - there is only one temp alarm in list
				TccAlarmData alarmData = alarmDatas.get(0);
				if(alarmData instanceof  TccTemperatureAlarmData){
					TccTemperatureAlarmData tempData = ((TccTemperatureAlarmData)alarmData);
					stringBuilder.append(currentAlarm.getAssetName()).append(": ").append(context.getResources().getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange)).append(" ").append(AlarmHelperTemperatures.beautifySensorName(context, tempData.getFirstSensorName())).append(".");
					result = stringBuilder.toString();
				} else {
					result = tccAlarm.getAssetName() + ": " + (context.getResources().getString(com.solmetor.lib_string_res.R.string.alarm_tcc_other));
				}
			} else {
				//handle normal case
				stringBuilder.append(currentAlarm.getAssetName()).append(": ").append(context.getResources().getString(com.solmetor.lib_string_res.R.string.alarms_type_temprange)).append(" ");
				List<String> sensorNames = new ArrayList<>();
				for(int i = 0; i< alarmDatas.size(); i++){
					TccAlarmData alarmData = alarmDatas.get(i);
					if(alarmData instanceof  TccTemperatureAlarmData){
						TccTemperatureAlarmData tempData = ((TccTemperatureAlarmData)alarmData);
						// Repeated sensor names are skipped; the first name is beautified, and
						// later ones add only their digits, so names "S1", "S2", "S1" give the
						// beautified S1 followed by ", 2".
						if(!sensorNames.contains(tempData.getFirstSensorName())){
							if(sensorNames.size() == 0){
								stringBuilder.append(AlarmHelperTemperatures.beautifySensorName(context, tempData.getFirstSensorName()));
							} else {
								stringBuilder.append(", ")
									.append(tempData.getFirstSensorName().replaceAll("[^0-9]", ""));
							}
							sensorNames.add(tempData.getFirstSensorName());
						}
					}
				}
				stringBuilder.append(".");
				result = stringBuilder.toString();
			}
		} else {
			if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.TPMS){
				result = tccAlarm.getAssetName() + ": " + (context.getResources().getString(com.solmetor.lib_string_res.R.string.alarm_tcctpms));
			} else if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.EBS){
				result = tccAlarm.getAssetName() + ": " + (context.getResources().getString(com.solmetor.lib_string_res.R.string.alarm_tccebs));
			} else if(tccAlarm.getType() == eu.ralvara.common.model.TccAlarm.tccAlarmType.COOL_UNIT){
				result = tccAlarm.getAssetName() + ": " + (context.getResources().getString(com.solmetor.lib_string_res.R.string.alarms_type_coolunit));
			} else {
				result = tccAlarm.getAssetName() + ": " + (context.getResources().getString(com.solmetor.lib_string_res.R.string.alarm_tcc_other));
			}
		}

		return result;
	}

	/**
	 * Compares the first index at which the element at position occurs with the last index; with
	 * duplicates in [a, b, a], position 2 finds index 0 and returns false. A position out of range
	 * throws.
	 */
	private static boolean isLast(List<TccAlarmData> tccAlarmData, int position){
		int lastIndex = tccAlarmData.size()-1;
		TccAlarmData current = tccAlarmData.get(position);
		int currentIndex = tccAlarmData.indexOf(current);
		return currentIndex == lastIndex;
	}

	/**
	 * Works from the position in the given list, not from the isLast flag that categorizeAndFilter
	 * sets: only the last position gives VISIBLE, every other position gives GONE.
	 */
	public static int setButtonVisibility(List<TccAlarmData> tccAlarmData, int position){
		int result = View.GONE;
		if(isLast(tccAlarmData, position)){
			result = View.VISIBLE;
		}
		return result;
	}

	/**
	 * Returns the listener only for the last position and null otherwise; passing null to
	 * setOnClickListener clears any earlier listener on a reused button.
	 */
	public static View.OnClickListener setButtonListener(List<TccAlarmData> tccAlarmData, int position, View.OnClickListener listener){
		View.OnClickListener result = null;
		if(isLast(tccAlarmData, position)){
			result = listener;
		}
		return result;
	}
}
