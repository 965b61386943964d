/*
 * Serializable record of one driver-side event: a Type tag, a driver id, an action id, up to three
 * free string values and a timestamp string. Instances come from three positional constructors,
 * the no-arg constructor plus setters, the createDummy factory, or the nested Builder, which hands
 * itself to the Builder constructor on build. The class stores these values without interpreting
 * any of them.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class DriverAction implements Serializable {
	/**
	 * Fixes the version of the serialized form; changing it makes previously serialized actions
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 9L;
	
	/**
	 * The pattern ends the seconds with a literal Z. timeStamp itself is stored as a String, and
	 * no method in this class parses or formats it.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * Java serialization writes enum constants by name, so renaming a constant stops stored
	 * actions of that type from being read back.
	 */
	public enum Type {
		UNDEFINED,
		SIGNATURE_CLIENT,
		SIGNATURE_DRIVER,
		PICTURE,
		CHANGE_OF_STATUS,
		DRIVER_REMARK,
		CHECKLIST_ITEM,
		CHANGE_OF_WORK_STATUS,
		LOGIN,
		CHANGE_OF_SORT_ORDER,
		NEW_DRIVER_SELECTED,
		NEW_VEHICLE_SELECTED,
		NEW_TRAILER_RECEIVED,
		DEVICE_DETACHED_FROM_VEHICLE,
		SELECTED_DRIVER_ITEM_CHANGED,
		ASSET_NAME_CHANGED,
		CHAT_MESSAGE,
		EXT_CHAT_MESSAGE,
		LOGOUT,
		SIGNATURE_TEMPERATURE_LOG,
		TRAILER_DECOUPLED,
		COUPLING_REQ,
		ALERT_CONFIRMED,
		DIAGNOSTICS_OFF,
		AUDIO_MESSAGE,
		TEMPERATURE_LOG,
		ALK_ETA_CHANGED,
		ALK_DISTANCE_TO_DESTINATION_CHANGED,
		ALK_DESTINATION_CHANGED,
		NEW_MANUAL_VEHICLE_OR_TRAILER,
		ASSET_SELECTED,
		ALARM_REQ,
		SET_TEMPERATURE_RANGE,
		SET_TEMP_RANGE_FAVS,
		SYSNOTE_REQ,
		ARCHIVE_FINISHED_TOUR,
		REQUEST_TOURS_FROM_SERVER,
		CHANGE_SHIPMENT_DATA,
		REQUEST_TEMP_LOG,
		DEBUG_REQUEST_REST_MACRO,
		DEBUG_REQUEST_DEMO_TOGGLE,
		DELETE_ALL_MESSAGE_REQUEST,
		DELETE_MESSAGE_REQUEST,
		TOGGLE_IGURT_ALARMS,
		LIFT_DATA_LOCK_UNLOCK,
		DEVCFGMGR ,
		DEVRPTMGR,
		NAVI_CANCEL_ROUTE_CONFIRMED,
		DRIVING_LICENCE_CHECK_TAG,
		DRIVING_TIME_DETAILS,
		PERMISSION_CHECK_REQ,
		MAINTENANCE_ACTION,
		DEVCONN_ACTION,
		SYSTEM_TESTS,
		SEND_SHIPMENT_ACK,
		ADD_SHIPMENT_AND_SEND_ACK,
		DRIVERTASK_ACTION,
		POI_MGR_ACTION,
		SVR_NAVI_REQ,
		TELEMETRY_ACTION,
		DELETE_USER_DATA
	}

	private String uniqueIdDriver;
	private Type type;
	private String id;
	private String value1;
	private String value2;
	private String value3;
	private String timeStamp;

	public DriverAction() {
	}

	/**
	 * Copies all seven builder fields through the setters, so any field never set on the builder
	 * stays null.
	 */
	public DriverAction(Builder builder) {
		setId(builder.id);
		setType(builder.type);
		setTimeStamp(builder.timeStamp);
		setUniqueIdDriver(builder.uniqueIdDriver);
		setValue1(builder.value1);
		setValue2(builder.value2);
		setValue3(builder.value3);
	}
	
	/**
	 * Leaves timeStamp and value3 null.
	 */
	public DriverAction(String uniqueIdDriver,
						DriverAction.Type type,
						String id,
						String value1,
						String value2) {
		super();		
		
		this.uniqueIdDriver = uniqueIdDriver;
		this.type = type;
		this.id = id;
		this.value1 = value1;
		this.value2 = value2;
	}

	/**
	 * Leaves value3 null.
	 */
	public DriverAction(String uniqueIdDriver,
						DriverAction.Type type,
						String id,
						String value1,
						String value2,
						String timeStamp
						) {
		super();

		this.uniqueIdDriver = uniqueIdDriver;
		this.type = type;
		this.id = id;
		this.value1 = value1;
		this.value2 = value2;
		this.timeStamp = timeStamp;
	}

	/**
	 * Here timeStamp comes before value3, the reverse of the field order, and both are Strings, so
	 * swapped arguments compile without complaint.
	 */
	public DriverAction(String uniqueIdDriver,
						DriverAction.Type type,
						String id,
						String value1,
						String value2,
						String timeStamp,
						String value3
	) {
		super();

		this.uniqueIdDriver = uniqueIdDriver;
		this.type = type;
		this.id = id;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.timeStamp = timeStamp;
	}

	/**
	 * Static factory to create a dummy DriverAction with the given type, id and values.
	 */
	public static DriverAction createDummy(DriverAction.Type type, String id, String value1, String value2) {
		// The dummy has no driver id and no timestamp; both stay null.
		DriverAction da = new DriverAction();
		da.setType(type);
		da.setId(id);
		da.setValue1(value1);
		da.setValue2(value2);
		da.setValue3(null);
		return da;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getValue1() {
		return value1;
	}
	
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	
	public String getValue2() {
		return value2;
	}
	
	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getUniqueIdDriver() {
		return uniqueIdDriver;
	}
	
	public void setUniqueIdDriver(String uniqueIdDriver) {
		this.uniqueIdDriver = uniqueIdDriver;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Each setter stores one value and returns this for chaining. build can be called repeatedly,
	 * and each call gives a new DriverAction from the current values.
	 */
	public static class Builder {
		private Type type;
		private String id;
		private String value1;
		private String value2;
		private String value3;
		private String timeStamp;
		private String uniqueIdDriver;

		public Builder uniqueIdDriver(String val) {
			this.uniqueIdDriver = val;
			return this;
		}
		public Builder type(Type val) {
			this.type = val;
			return this;
		}
		public Builder id(String val) {
			this.id = val;
			return this;
		}
		public Builder value1(String val) {
			value1 = val;
			return this;
		}
		public Builder value2(String val) {
			value2 = val;
			return this;
		}
		public Builder value3(String val) {
			value3 = val;
			return this;
		}
		public Builder timeStamp(String val) {
			timeStamp = val;
			return this;
		}
		/**
		 * Later changes to the builder do not affect actions already built, because the
		 * constructor copies the field references at build time.
		 */
		public DriverAction build() {
			return new DriverAction(this);
		}
	}
}
