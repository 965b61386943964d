/*
 * Receives framework Messages on a Handler and turns them into EventBus events for the rest of the
 * app. handleMessage first posts the raw Message, then switches on msg.what. Communication-state
 * and acknowledge messages each become a single event, Response payloads are matched by type in an
 * instanceof chain, and status notifications go to handleStatusNotification. For some status
 * types, static helpers first show a system notification (only when Common's hub check passes) and
 * play the default notification sound, and only then is the matching event posted. Every helper
 * takes its context from Application.getInstance() rather than from the Handler.
 */
package eu.ralvara.app.comm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.test.SystemTestsData;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ApiCompatHelper;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.AlarmsEvent;
import eu.ralvara.app.event.AlertRevokedEvent;
import eu.ralvara.app.event.AssetResponseEvent;
import eu.ralvara.app.event.AssetSelectedEvent;
import eu.ralvara.app.event.BleDataEvent;
import eu.ralvara.app.event.BrakesEvent;
import eu.ralvara.app.event.BtDevConnDataEvent;
import eu.ralvara.app.event.BtDevConnDiagEvent;
import eu.ralvara.app.event.ChamberEvent;
import eu.ralvara.app.event.ChatPartnerEvent;
import eu.ralvara.app.event.CommunicationStatusEvent;
import eu.ralvara.app.event.CoolingFuelEvent;
import eu.ralvara.app.event.DevMgrDataEvent;
import eu.ralvara.app.event.DeviceConfigEvent;
import eu.ralvara.app.event.DeviceConfigReportEvent;
import eu.ralvara.app.event.DeviceConfigReportUpdatedEvent;
import eu.ralvara.app.event.DeviceConfigUpdatedEvent;
import eu.ralvara.app.event.DiagnosticsEvent;
import eu.ralvara.app.event.DoorLockEvent;
import eu.ralvara.app.event.DriverEvent;
import eu.ralvara.app.event.DrivingLicenceCheckEvent;
import eu.ralvara.app.event.DrivingTimesEvent;
import eu.ralvara.app.event.EBSEvent;
import eu.ralvara.app.event.EcoresponseEvent;
import eu.ralvara.app.event.ElevatingRoofEvent;
import eu.ralvara.app.event.IGurtUpdateEvent;
import eu.ralvara.app.event.IGurtsEvent;
import eu.ralvara.app.event.LiftDataEvent;
import eu.ralvara.app.event.LoginEvent;
import eu.ralvara.app.event.LoginStateEvent;
import eu.ralvara.app.event.LogoutEvent;
import eu.ralvara.app.event.MaintenanceConfigDataEvent;
import eu.ralvara.app.event.MaintenanceDataUpdatedEvent;
import eu.ralvara.app.event.MaintenanceDiagnosticsDataEvent;
import eu.ralvara.app.event.MaintenanceParamsDataEvent;
import eu.ralvara.app.event.MaintenanceSignalsDataEvent;
import eu.ralvara.app.event.MaintenanceTRCDataEvent;
import eu.ralvara.app.event.MapResponseEvent;
import eu.ralvara.app.event.MessagesEvent;
import eu.ralvara.app.event.NewAlarmEvent;
import eu.ralvara.app.event.NewMessageEvent;
import eu.ralvara.app.event.NewPoiDataEvent;
import eu.ralvara.app.event.NewStopAvailableEvent;
import eu.ralvara.app.event.NewSysNotificationEvent;
import eu.ralvara.app.event.NewTourAvailableEvent;
import eu.ralvara.app.event.PoiDataEvent;
import eu.ralvara.app.event.RequestACKEvent;
import eu.ralvara.app.event.ShipmentEvent;
import eu.ralvara.app.event.StopPictureUploadedEvent;
import eu.ralvara.app.event.SysNotificationsEvent;
import eu.ralvara.app.event.SystemTestsEvent;
import eu.ralvara.app.event.TPMSEvent;
import eu.ralvara.app.event.TaskEvent;
import eu.ralvara.app.event.TaskPictureUploadedEvent;
import eu.ralvara.app.event.TempLogEvent;
import eu.ralvara.app.event.TempLogUpdateEvent;
import eu.ralvara.app.event.TemperaturesEvent;
import eu.ralvara.app.event.TourEvent;
import eu.ralvara.app.event.TourOrJobCancelledEvent;
import eu.ralvara.app.event.TourStopEvent;
import eu.ralvara.app.event.TrailerEvent;
import eu.ralvara.app.event.VehicleEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Alarms;
import eu.ralvara.common.model.AssetResponse;
import eu.ralvara.common.model.Brakes;
import eu.ralvara.common.model.BtDevConnData;
import eu.ralvara.common.model.BtDevConnDiag;
import eu.ralvara.common.model.Chamber;
import eu.ralvara.common.model.CommunicationState;
import eu.ralvara.common.model.CoolingFuel;
import eu.ralvara.common.model.DevMgrData;
import eu.ralvara.common.model.DeviceConfig;
import eu.ralvara.common.model.Diagnose;
import eu.ralvara.common.model.DoorLock;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DrivingLicenceCheck;
import eu.ralvara.common.model.DrivingTime;
import eu.ralvara.common.model.DrivingTimeSL;
import eu.ralvara.common.model.Ebs;
import eu.ralvara.common.model.Ecoresponse;
import eu.ralvara.common.model.ElevatingRoof;
import eu.ralvara.common.model.GWProConfig;
import eu.ralvara.common.model.GWProDiagnostics;
import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.GWProTempRecCalibration;
import eu.ralvara.common.model.GWProTempRecCalibrationNotSupported;
import eu.ralvara.common.model.IGurt;
import eu.ralvara.common.model.IGurts;
import eu.ralvara.common.model.InitResponse;
import eu.ralvara.common.model.LiftData;
import eu.ralvara.common.model.LoginState;
import eu.ralvara.common.model.MapDataFormat;
import eu.ralvara.common.model.Partner;
import eu.ralvara.common.model.PoiData;
import eu.ralvara.common.model.Response;
import eu.ralvara.common.model.Shipment;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.StopPictureResponse;
import eu.ralvara.common.model.SysNotifications;
import eu.ralvara.common.model.TPMS;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.TaskPictureResponse;
import eu.ralvara.common.model.Temperatures;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;
import eu.ralvara.common.model.connect.BleData;
import eu.ralvara.common.model.templog.TempLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles incoming messages and forwards their content as events
 */
@SuppressWarnings("unchecked")
public class IncomingHandler extends Handler {

	/**
	 * Runs on the Looper this Handler was bound to, so every post below is made on that thread.
	 * Subscribers that run in the posting thread finish before the next message is taken.
	 */
	@Override
	public void handleMessage(Message msg) {
		// forward the message to event bus
		EventBus.getDefault().post(msg);

		// Any other what value falls to the default branch, so it reaches subscribers only as the
		// raw Message posted above.
		switch (msg.what) {
			case 12: { // communication state
				// The target type comes from the parameter of handleCommunicationState, so a
				// message with what 12 has to carry a CommunicationState payload.
				handleCommunicationState(MessageHelper.extractData(msg));
				break;
			}
			case 11: { // request acknowledge
				// Only arg1 travels in the event; obj is not read for this case, so the
				// acknowledged request must be identified by that int alone.
				EventBus.getDefault().post(new RequestACKEvent(msg.arg1));
				break;
			}
			case 6: { // status notification
				handleStatusNotification(msg);
				break;
            }
            case 9: { // response
 				// A response carries one model object. The chain below tests its type in order and
 				// posts at most one event, the first match, so if one model class extends another,
 				// the branch listed earlier takes it. A null value matches no instanceof test and
 				// posts nothing beyond the raw Message.
 				Response r = MessageHelper.extractData(msg);
				if (r.getValue() instanceof Driver) {
					Driver d = (Driver) r.getValue();
					String oldDriver = Common.getLoggedInDriverId(Application.getInstance());
					// The tour id is saved only when this response is for the driver already
					// logged in and that driver has an actual tour. For another driver, no
					// logged-in driver or a null tour, the stored value stays as it was.
					if (oldDriver != null && oldDriver.equals(d.getUniqueId()) && d.getActualTour() != null) {
						// remember the actual tour id of the logged-in driver
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
						// apply() updates the in-memory preferences at once and writes to disk in
						// the background, so the handler thread is not blocked by storage.
						sp.edit().putString("last.tour.id", d.getActualTour().getUniqueId()).apply();
					}
					// The DriverEvent is posted for every Driver payload, whether or not the tour
					// id was saved above.
					EventBus.getDefault().post(new DriverEvent(d));
				}
				else if (r.getValue() instanceof Vehicle) {
					Vehicle v = (Vehicle) r.getValue();
					EventBus.getDefault().post(new VehicleEvent(v));
				}
				else if (r.getValue() instanceof Tour) {
					Tour t = (Tour) r.getValue();
					EventBus.getDefault().post(new TourEvent(t));
				}
				else if (r.getValue() instanceof Trailer) {
					Trailer t = (Trailer) r.getValue();
					EventBus.getDefault().post(new TrailerEvent(t));
				}
				else if (r.getValue() instanceof List) {
					// The instanceof test accepts any List, but the cast needs an ArrayList, so
					// the response has to hold that implementation.
					ArrayList msgs = (ArrayList) r.getValue();
					EventBus.getDefault().post(new MessagesEvent(msgs));
				}
				else if (r.getValue() instanceof TourStop) {
					TourStop ts = (TourStop) r.getValue();
					EventBus.getDefault().post(new TourStopEvent(ts));
				}
				else if (r.getValue() instanceof Shipment) {
					Shipment s = (Shipment) r.getValue();
					EventBus.getDefault().post(new ShipmentEvent(s));
				}
				else if (r.getValue() instanceof TaskPictureResponse) {
					TaskPictureResponse resp = (TaskPictureResponse) r.getValue();
					EventBus.getDefault().post(new TaskPictureUploadedEvent(resp));
				}
				else if (r.getValue() instanceof StopPictureResponse) {
					StopPictureResponse resp = (StopPictureResponse) r.getValue();
					EventBus.getDefault().post(new StopPictureUploadedEvent(resp));
				}
				else if (r.getValue() instanceof TempLog) {
					TempLog log = (TempLog) r.getValue();
					EventBus.getDefault().post(new TempLogEvent(log));
				}
				else if (r.getValue() instanceof InitResponse) {
					InitResponse ir = (InitResponse) r.getValue();
					// InitResponse is posted as itself rather than wrapped, so its subscribers
					// listen for that model type directly.
					EventBus.getDefault().post(ir);
				}
				else if (r.getValue() instanceof Brakes) {
					Brakes temperatures = (Brakes) r.getValue();
					EventBus.getDefault().post(new BrakesEvent(temperatures));
				}
				else if (r.getValue() instanceof Chamber) {
					Chamber chamber = (Chamber) r.getValue();
					EventBus.getDefault().post(new ChamberEvent(chamber));
				}
				else if (r.getValue() instanceof CoolingFuel) {
					CoolingFuel coolingFuel = (CoolingFuel) r.getValue();
					EventBus.getDefault().post(new CoolingFuelEvent(coolingFuel));
				}
				else if (r.getValue() instanceof DoorLock) {
					DoorLock doorLock = (DoorLock) r.getValue();
					EventBus.getDefault().post(new DoorLockEvent(doorLock));
				}
				else if (r.getValue() instanceof Ebs) {
					Ebs ebs = (Ebs) r.getValue();
					EventBus.getDefault().post(new EBSEvent(ebs));
				}
				else if (r.getValue() instanceof Ecoresponse) {
					Ecoresponse ecoresponse = (Ecoresponse) r.getValue();
					EventBus.getDefault().post(new EcoresponseEvent(ecoresponse));
				}
				else if (r.getValue() instanceof ElevatingRoof) {
					ElevatingRoof er = (ElevatingRoof) r.getValue();
					EventBus.getDefault().post(new ElevatingRoofEvent(er));
				}
				else if (r.getValue() instanceof TPMS) {
					TPMS tpms = (TPMS) r.getValue();
					EventBus.getDefault().post(new TPMSEvent(tpms));
				}
				else if (r.getValue() instanceof Diagnose) {
					Diagnose diagnose = (Diagnose) r.getValue();
					EventBus.getDefault().post(new DiagnosticsEvent(diagnose));
				} 
				else if (r.getValue() instanceof Partner){
					Partner partner = (Partner) r.getValue();
					EventBus.getDefault().post(new ChatPartnerEvent(partner));
				}
				else if (r.getValue() instanceof CommunicationState) {
					CommunicationState comState = (CommunicationState) r.getValue();
					EventBus.getDefault().post(new CommunicationStatusEvent(comState));
				}
				else if (r.getValue() instanceof Temperatures) {
					Temperatures temperatures = (Temperatures) r.getValue();
					EventBus.getDefault().post(new TemperaturesEvent(temperatures));
				}
				else if (r.getValue() instanceof Alarms) {
					Alarms alarms = (Alarms) r.getValue();
					EventBus.getDefault().post(new AlarmsEvent(alarms));
				}
				else if (r.getValue() instanceof SysNotifications) {
					SysNotifications sysNotifications = (SysNotifications) r.getValue();
					EventBus.getDefault().post(new SysNotificationsEvent(sysNotifications));
				} 
				else if (r.getValue() instanceof IGurts) {
					IGurts iGurts = (IGurts) r.getValue();
					EventBus.getDefault().post(new IGurtsEvent(iGurts));
				}
				else if (r.getValue() instanceof IGurt) {
					// A single IGurt is posted as an update event, apart from the IGurts
					// collection handled one branch above.
					IGurt iGurt = (IGurt) r.getValue();
					EventBus.getDefault().post(new IGurtUpdateEvent(iGurt));
				}
				else if (r.getValue() instanceof LiftData) {
					LiftData liftData = (LiftData) r.getValue();
					EventBus.getDefault().post(new LiftDataEvent(liftData));
				}
				else if (r.getValue() instanceof DeviceConfig) {
					DeviceConfig config = (DeviceConfig) r.getValue();
					EventBus.getDefault().post(new DeviceConfigEvent(config));
				}
				else if (r.getValue() instanceof DeviceConfigReport) {
					DeviceConfigReport report = (DeviceConfigReport) r.getValue();
					EventBus.getDefault().post(new DeviceConfigReportEvent(report));
				}
				else if (r.getValue() instanceof Task) {
					Task task = (Task) r.getValue();
					EventBus.getDefault().post(new TaskEvent(task));
				}
				else if (r.getValue() instanceof AssetResponse) {
					AssetResponse resp = (AssetResponse) r.getValue();
					EventBus.getDefault().post(new AssetResponseEvent(resp));
				}
				else if (r.getValue() instanceof LoginState) {
					LoginState state = (LoginState) r.getValue();
					EventBus.getDefault().post(new LoginStateEvent(state));
				}
				else if (r.getValue() instanceof MapDataFormat) {
					MapDataFormat response = (MapDataFormat) r.getValue();
					EventBus.getDefault().post(new MapResponseEvent(response));
				}
				else if (r.getValue() instanceof DrivingTime) {
					// DrivingTimesEvent has two slots. Each of the two branches fills one and
					// passes null for the other, so subscribers must check which one is set.
					EventBus.getDefault().post(new DrivingTimesEvent((DrivingTime)r.getValue(), null));
				}
				else if (r.getValue() instanceof DrivingTimeSL) {
					EventBus.getDefault().post(new DrivingTimesEvent(null, (DrivingTimeSL)r.getValue()));
				}
				else if (r.getValue() instanceof DrivingLicenceCheck) {
					EventBus.getDefault().post(new DrivingLicenceCheckEvent((DrivingLicenceCheck) r.getValue()));
				}
				else if (r.getValue() instanceof GWProSignals) {
					EventBus.getDefault().post(new MaintenanceSignalsDataEvent((GWProSignals) r.getValue()));
				}
				else if (r.getValue() instanceof GWProParams) {
					EventBus.getDefault().post(new MaintenanceParamsDataEvent((GWProParams) r.getValue()));
				}
				else if (r.getValue() instanceof GWProConfig) {
					EventBus.getDefault().post(new MaintenanceConfigDataEvent((GWProConfig) r.getValue()));
				}
				else if (r.getValue() instanceof GWProDiagnostics) {
					EventBus.getDefault().post(new MaintenanceDiagnosticsDataEvent((GWProDiagnostics) r.getValue()));
				}
				else if (r.getValue() instanceof GWProTempRecCalibration) {
					// The boolean tells whether calibration is unsupported: false with data here,
					// true with null data in the next branch.
					EventBus.getDefault().post(new MaintenanceTRCDataEvent((GWProTempRecCalibration) r.getValue(), false));
				}
				else if (r.getValue() instanceof GWProTempRecCalibrationNotSupported) {
					EventBus.getDefault().post(new MaintenanceTRCDataEvent(null, true));
				}
				else if (r.getValue() instanceof DevMgrData) {
					EventBus.getDefault().post(new DevMgrDataEvent((DevMgrData) r.getValue()));
				}
				else if (r.getValue() instanceof BtDevConnDiag) {
					EventBus.getDefault().post(new BtDevConnDiagEvent((BtDevConnDiag) r.getValue()));
				}
				else if (r.getValue() instanceof BtDevConnData) {
					EventBus.getDefault().post(new BtDevConnDataEvent((BtDevConnData) r.getValue()));
				}
				else if (r.getValue() instanceof SystemTestsData) {
					EventBus.getDefault().post(new SystemTestsEvent((SystemTestsData) r.getValue()));
				}
				else if (r.getValue() instanceof BleData) {
					EventBus.getDefault().post(new BleDataEvent((BleData) r.getValue()));
				}
				else if (r.getValue() instanceof PoiData) {
					EventBus.getDefault().post(new PoiDataEvent((PoiData) r.getValue()));
				}
	    	  	break;
            }
            case 10:{ // alert
            	handleAlert(msg);
            	break;
			}
			default:
				// Handler's own handleMessage does nothing, so an unknown what value has no effect
				// beyond the raw post.
				super.handleMessage(msg);
		}
	}

	private void handleAlert(Message msg) {
	}

	/**
	 * The Response branch for a CommunicationState payload posts this same event type, so
	 * subscribers see both paths as one kind of event.
	 */
	private void handleCommunicationState(CommunicationState cstate) {
		EventBus.getDefault().post(new CommunicationStatusEvent(cstate));
	}

	/**
	 * Extracts the StatusNotification, makes sure the notification channels exist, then posts one
	 * event per type. For new messages, tours, alarms, system notes and stops, a static helper
	 * shows the notification and plays the sound before the event is posted.
	 * NEW_COMMUNICATION_STATE, TASK_UPDATED and every type without its own branch are posted as
	 * the StatusNotification itself.
	 */
	private void handleStatusNotification(Message msg) {
		StatusNotification n = MessageHelper.extractData(msg);
		// Runs on every status notification and before any helper calls notify, so channels "0"
		// and "default" already exist when a notification is built for them.
		createNotificationChannels(Application.getInstance());
		switch (n.getType()) {
			case LOGIN_RESULT:
				// Login counts as successful exactly when the notification has a value. A null
				// value posts a failed LoginEvent that also carries null.
				EventBus.getDefault().post(new LoginEvent(n.getValue() != null, n.getValue()));
				break;
			case LOGOUT_RESULT:
				// The logout result is always reported as successful; the notification's value is
				// not read.
				EventBus.getDefault().post(new LogoutEvent(true));
				break;
			case ASSET_SELECTION:
				EventBus.getDefault().post(new AssetSelectedEvent(n.getValue()));
				break;
			case NEW_MESSAGE_RECEIVED:
				handleNewMessage(n);
				EventBus.getDefault().post(new NewMessageEvent(n.getValue()));
				break;
			case ALERT_REVOKED:
				EventBus.getDefault().post(new AlertRevokedEvent(n.getValue()));
				break;
			case NEW_COMMUNICATION_STATE:
				// Posted as the raw StatusNotification, not as CommunicationStatusEvent, so
				// subscribers of that event do not see this path.
				EventBus.getDefault().post(n);
				break;
			// Four tour types share one branch. Each shows the tour notification and then posts
			// NewTourAvailableEvent with the notification's value.
			case CHANGED_OR_NEW_TOUR_RECEIVED:
			case NEW_TOUR:
            case ACTUAL_TOUR_CHANGED:
			case TOUR_OTHER_THEN_ACTUAL_TOUR_CHANGED:
				handleTourChanged(n);
				EventBus.getDefault().post(new NewTourAvailableEvent(n.getValue()));
				break;
			case TOUR_OR_JOB_CANCELLED:
				EventBus.getDefault().post(new TourOrJobCancelledEvent(n.getValue()));
				break;
			case NEW_ALARM_RECEIVED:
				handleNewAlarm(n);
				// The alarm and system-note events carry no payload from the notification, unlike
				// the message and tour events.
				EventBus.getDefault().post(new NewAlarmEvent());
				break;
			case NEW_SYSNOTIFICATION_RECEIVED:
				handleNewSysNotification(n);
				EventBus.getDefault().post(new NewSysNotificationEvent());
				break;
			case NEW_POI_DATA_RECEIVED:
				EventBus.getDefault().post(new NewPoiDataEvent());
				break;
			case NEW_STOP_RECEIVED:
				handleNewStopAdded(n);
				// NewStopAvailableEvent is posted for every stop notification, even though
				// handleNewStopAdded shows a notification only when the value is empty.
				EventBus.getDefault().post(new NewStopAvailableEvent(n.getValue()));
				break;
			case TASK_UPDATED:
				EventBus.getDefault().post(n);
				break;
			case TEMPERATURE_LOG_UPDATE:
				EventBus.getDefault().post(new TempLogUpdateEvent());
				break;
			case DEVICE_CONFIG_UPDATED:
				EventBus.getDefault().post(new DeviceConfigUpdatedEvent());
				break;
			case DEVICE_CONFIG_REPORT_UPDATED:
				EventBus.getDefault().post(new DeviceConfigReportUpdatedEvent());
				break;
			case MAINTENANCE_DATA_UPDATED:
				EventBus.getDefault().post(new MaintenanceDataUpdatedEvent());
				break;
			// Unmatched types go out as the raw StatusNotification, like NEW_COMMUNICATION_STATE
			// and TASK_UPDATED.
			default:
				EventBus.getDefault().post(n);
		}
	}

	/**
	 * From API 26 (O) a notification shows only on a channel that exists: makes the channels "0"
	 * and "default" that the notifications below are built for, on a Fleetboard hub, where they are
	 * shown. Making an existing channel again changes nothing.
	 */
	private static void createNotificationChannels(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Common.isFleetboardHub()) {
			android.app.NotificationManager manager = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both channels get the same user-visible name and high importance; only their ids
			// differ.
			String name = ctx.getString(com.solmetor.lib_string_res.R.string.notification_channel_name);
			manager.createNotificationChannel(ApiCompatHelper.createNotificationChannel("0", name, android.app.NotificationManager.IMPORTANCE_HIGH));
			manager.createNotificationChannel(ApiCompatHelper.createNotificationChannel("default", name, android.app.NotificationManager.IMPORTANCE_HIGH));
		}
	}

	/**
	 * Shows the new-message notification on channel "0", only when Common's hub check passes, then
	 * plays the default notification sound. The content intent opens MainActivity with target
	 * "newmsgs", and FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity
	 * instead of stacking a new one.
	 */
	public static void handleNewMessage(StatusNotification n) {
		Context ctx = Application.getInstance();
		if (Common.isFleetboardHub()) {
			// The launcher icon is decoded again on every call and used as the large icon.
			Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);

			Notification not;
            // The two builders differ only in the PendingIntent flag. From API 23 the intent is
            // marked FLAG_IMMUTABLE; below that the flag does not exist, and FLAG_CANCEL_CURRENT
            // replaces any earlier PendingIntent with the same request code and intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 26, channel "0" must exist for the notification to show. That is
                // guaranteed when the call comes through handleStatusNotification; a direct call
                // to this public method from elsewhere relies on an earlier status notification
                // having created the channel.
                not = new NotificationCompat.Builder(ctx, "0")
                        .setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_msg))
                        .setContentIntent(
                                PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_MESSAGES, new Intent(ctx, MainActivity.class).putExtra("target", "newmsgs").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE))
                        .setSmallIcon(R.drawable.notification_ic_messages)
                        .setLargeIcon(icon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .build();
            } else {
                not = new NotificationCompat.Builder(ctx, "0")
                        .setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_msg))
                        .setContentIntent(
                                PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_MESSAGES, new Intent(ctx, MainActivity.class).putExtra("target", "newmsgs").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
                        .setSmallIcon(R.drawable.notification_ic_messages)
                        .setLargeIcon(icon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .build();
            }

			// Because the notification id is fixed, a newer message notification replaces the one
			// still shown instead of adding a second.
			NotificationManagerCompat.from(ctx).notify(Application.Notifications.NEW_MESSAGES, not);
		}

		try {
			// The sound is outside the hub check, so it plays on every device. Any failure, such
			// as getRingtone returning null, is logged, and the caller still goes on to post its
			// event.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		}
		catch (Exception e) {
			Log.e("Idem App", "Error playing new msg notification sound", e);
		}
	}

	/**
	 * Follows the same flow as handleNewMessage for alarms: channel "0", target "newalarms", its
	 * own notification id, and the sound on every device.
	 */
	public static void handleNewAlarm(StatusNotification n) {
		Context ctx = Application.getInstance();
		if (Common.isFleetboardHub()) {
			Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
			Notification not;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Request code 0 is used here rather than a constant from Application.Requests.
				// PendingIntents are matched by request code and intent, ignoring extras, so
				// another getActivity call for MainActivity with code 0 would share this one.
				not = new NotificationCompat.Builder(ctx, "0")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_alarm))
						.setContentIntent(
								PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class).putExtra("target", "newalarms").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(R.drawable.notification_ic_alarms)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setPriority(5)
						.build();
			} else {
				not = new NotificationCompat.Builder(ctx, "0")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_alarm))
						.setContentIntent(
								PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class).putExtra("target", "newalarms").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
						.setSmallIcon(R.drawable.notification_ic_alarms)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.setPriority(5)
						.build();
			}
			// Its own id keeps alarm notifications apart from message and tour ones; a new alarm
			// replaces the alarm notification already shown.
			NotificationManagerCompat.from(ctx).notify(Application.Notifications.NEW_ALARM, not);
		}

		// As in the other helpers, a failure to play is only logged, so NewAlarmEvent is still
		// posted by the caller.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		}
		catch (Exception e) {
			Log.e("Idem App", "Error playing new alarm notification sound", e);
		}
	}

	/**
	 * Follows the same flow for system notifications: channel "0", target "newsysnotes", and its
	 * own request code and notification id.
	 */
	public static void handleNewSysNotification(StatusNotification n) {
		Context ctx = Application.getInstance();
		if (Common.isFleetboardHub()) {
			Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
			Notification not;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				not = new NotificationCompat.Builder(ctx, "0")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_sysnote))
						.setContentIntent(
								PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_SYSNOTE, new Intent(ctx, MainActivity.class).putExtra("target", "newsysnotes").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(R.drawable.notification_ic_info)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.build();
			} else {
				not = new NotificationCompat.Builder(ctx, "0")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_sysnote))
						.setContentIntent(
								PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_SYSNOTE, new Intent(ctx, MainActivity.class).putExtra("target", "newsysnotes").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
						.setSmallIcon(R.drawable.notification_ic_info)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.build();
			}
			// A fixed id means that only the latest system-note notification is shown at a time.
			NotificationManagerCompat.from(ctx).notify(Application.Notifications.NEW_SYSNOTE, not);
		}

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		}
		catch (Exception e) {
			Log.e("Idem App", "Error playing new sysnotification notification sound", e);
		}
	}

	/**
	 * Shows the tour notification on channel "default" with target "newjobs", then plays the
	 * sound. The four tour status types all lead here, and the notification's value is not used in
	 * the text.
	 */
	public static void handleTourChanged(StatusNotification n) {
		Context ctx = Application.getInstance();
		if (Common.isFleetboardHub()) {
			Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
			Notification not;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "testid";
				String channelName = "testname";
				android.app.NotificationChannel chan = new android.app.NotificationChannel(channelId,
						channelName, android.app.NotificationManager.IMPORTANCE_NONE);

			}
			// Only the PendingIntent flag differs between the two branches, as in the other
			// helpers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Channel "default" is created alongside "0" in createNotificationChannels. A
				// direct call to this method from outside handleStatusNotification depends on that
				// having run first on API 26 and above.
				not = new NotificationCompat.Builder(ctx, "default")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_tour_text))
						.setContentIntent(
								PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_TOUR, new Intent(ctx, MainActivity.class).putExtra("target", "newjobs").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(R.drawable.notification_ic_tour)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.build();
			} else {
				not = new NotificationCompat.Builder(ctx, "default")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_tour_text))
						.setContentIntent(
								PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_TOUR, new Intent(ctx, MainActivity.class).putExtra("target", "newjobs").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
						.setSmallIcon(R.drawable.notification_ic_tour)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.build();
			}
			// Posting under the same id again replaces the tour notification that is still shown.
			NotificationManagerCompat.from(ctx).notify(Application.Notifications.NEW_TOUR, not);
		}

		// The sound plays whether or not the hub check passed. Failures are logged and do not stop
		// the caller from posting NewTourAvailableEvent.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		}
		catch (Exception e) {
			Log.e("Idem App", "Error playing new tour notification sound", e);
		}
	}

	/**
	 * Shows a new-job notification and plays the sound only when the notification's value is empty
	 * by StringUtils.isEmpty. With any value set, nothing is shown or played, while the caller
	 * still posts NewStopAvailableEvent.
	 */
	public static void handleNewStopAdded(StatusNotification n) {
		if (StringUtils.isEmpty(n.getValue())) {
			Context ctx = Application.getInstance();
			if (Common.isFleetboardHub()) {
				Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
				// The title comes from notification_new_job_text on channel "0", while
				// handleTourChanged uses notification_new_tour_text on channel "default". Both
				// open MainActivity with target "newjobs".
				Notification not = new NotificationCompat.Builder(ctx, "0")
						.setContentTitle(ctx.getResources().getString(com.solmetor.lib_string_res.R.string.notification_new_job_text))
						.setContentIntent(
								PendingIntent.getActivity(ctx, Application.Requests.NOTIFICATION_NEW_TOUR, new Intent(ctx, MainActivity.class).putExtra("target", "newjobs").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)))
						.setSmallIcon(R.drawable.notification_ic_tour)
						.setLargeIcon(icon)
						.setDefaults(Notification.DEFAULT_ALL)
						.setAutoCancel(true)
						.build();

				// Id 2 and request code 5 are shared with handleTourChanged, so a new-stop
				// notification replaces a pending tour notification and vice versa. Unlike the
				// other handlers, FLAG_CANCEL_CURRENT is used on every API level, with
				// FLAG_IMMUTABLE added from API 23 (M).
				NotificationManagerCompat.from(ctx).notify(Application.Notifications.NEW_TOUR, not);
			}

			// The sound sits inside the empty-value check, so a stop notification with a value
			// plays nothing. A failure to play is logged and does not reach the caller.
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(ctx, notification);
				r.play();
			} catch (Exception e) {
				Log.e("Idem App", "Error playing new tour notification sound", e);
			}
		}
	}
}
