/*
 * Turns a JSON alarm object into a TccAlarm whose list holds one typed alarm-data object per
 * recognized entry of its alarms array. The outer deserialize builds a Gson with the four nested
 * deserializers registered and picks a target class from each entry's type field. Gson then calls
 * the matching nested deserializer, which parses with a plain Gson and fills in defaults. Typed
 * entries that match no known type or fail to parse are left out rather than failing the whole
 * alarm.
 */
package eu.ralvara.common.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import eu.ralvara.common.model.TccAlarm;
import eu.ralvara.common.model.TccAlarmData;
import eu.ralvara.common.model.TccCoolUnitAlarmData;
import eu.ralvara.common.model.TccEbsAlarmData;
import eu.ralvara.common.model.TccTemperatureAlarmData;
import eu.ralvara.common.model.TccTpmsAlarmData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TccAlarmDataGsonDeserializer implements JsonDeserializer<TccAlarm> {

	public class TccTemperatureAlarmDataGsonDeserializer implements JsonDeserializer<TccTemperatureAlarmData> {
		public TccTemperatureAlarmData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// A fresh Gson with no registered adapters is used so that parsing does not call this
			// deserializer again; the other nested classes follow the same pattern.
			Gson gson = new Gson();
	        TccTemperatureAlarmData alarm = gson.fromJson(json, TccTemperatureAlarmData.class);
	        // Entries without a type reach this class through the field-presence branch below, so
	        // this marks them as "temp".
	        if (alarm.getType() == null || alarm.getType().length() == 0) {
	        	alarm.setType("temp");
	        }
	        return alarm;
		}
	}
	
	public class TccTpmsAlarmDataGsonDeserializer implements JsonDeserializer<TccTpmsAlarmData> {
		public TccTpmsAlarmData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			Gson gson = new Gson();
	        TccTpmsAlarmData alarm = gson.fromJson(json, TccTpmsAlarmData.class);

	        // A null alarm type becomes UNKOWN, so callers never get null from getTpmsAlarmType.
	        if (alarm.getTpmsAlarmType() == null) {
	        	alarm.setTpmsAlarmType(TccTpmsAlarmData.tpmsAlarmType.UNKOWN);
	        }
	        
	        return alarm;
		}
	}

	public class TccEbsAlarmDataGsonDeserializer implements JsonDeserializer<TccEbsAlarmData> {
		public TccEbsAlarmData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			Gson gson = new Gson();
	        TccEbsAlarmData alarm = gson.fromJson(json, TccEbsAlarmData.class);

	        if (alarm.getSignalName() == null) {
	        	alarm.setSignalName(TccEbsAlarmData.ebsSignalNames.UNKOWN);
	        }
	        
	        return alarm;
		}
	}

	/**
	 * Parses the entry as is, with no defaults filled in.
	 */
	public class TccCoolUnitAlarmDataGsonDeserializer implements JsonDeserializer<TccCoolUnitAlarmData> {
		public TccCoolUnitAlarmData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			Gson gson = new Gson();
	        TccCoolUnitAlarmData alarm = gson.fromJson(json, TccCoolUnitAlarmData.class);
	        
	        return alarm;
		}
	}
	
	public TccAlarm deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		JsonArray jsonAlarms = null;
		
		List<TccAlarmData> list = new ArrayList<TccAlarmData>();
		// If alarms is absent or is not an array, the list stays empty and the TccAlarm is still
		// built.
		if (jsonObject.get("alarms") != null && jsonObject.get("alarms").isJsonArray())
		{
			jsonAlarms = jsonObject.get("alarms").getAsJsonArray();
			
			// The builder and its adapters are created anew on each call. The nested deserializers
			// are inner classes, so they need the outer instance that exists here.
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(TccTemperatureAlarmData.class, new TccTemperatureAlarmDataGsonDeserializer());
			builder.registerTypeAdapter(TccTpmsAlarmData.class, new TccTpmsAlarmDataGsonDeserializer());
			builder.registerTypeAdapter(TccEbsAlarmData.class, new TccEbsAlarmDataGsonDeserializer());
			builder.registerTypeAdapter(TccCoolUnitAlarmData.class, new TccCoolUnitAlarmDataGsonDeserializer());
			Gson gson = builder.create();
			for (JsonElement element: jsonAlarms) {
				// This call and the untyped branch sit outside the try. A non-object entry, or a
				// failing parse of an untyped entry, therefore throws out of deserialize instead
				// of being skipped.
				JsonObject jobj = element.getAsJsonObject();
				
				// A type such as "ebs" selects TccEbsAlarmData, and a type matching none of the
				// four strings adds nothing to the list.
				if (jobj.has("type")) {
					try {
						JsonPrimitive jprimitve = jobj.getAsJsonPrimitive("type");
						String objType = jprimitve.getAsString();
						if ("tpms".equals(objType)) {
							list.add(gson.fromJson(element, TccTpmsAlarmData.class));
						}
						else if ("temp".equals(objType)) {
							list.add(gson.fromJson(element, TccTemperatureAlarmData.class));
						}
						else if ("ebs".equals(objType)) {
							list.add(gson.fromJson(element, TccEbsAlarmData.class));
						}
						else if ("coolunit".equals(objType)) {
							list.add(gson.fromJson(element, TccCoolUnitAlarmData.class));
						}
					} catch (Exception e) {
						// alarm that cannot be parsed is not added to the list
					}
				} else {
					// no type given: treat as temperature alarm if the temperature fields are present
					if (jobj.has("firstSensorName") && jobj.has("timestamp") && jobj.has("actualFirstTemperature")) {
						list.add(gson.fromJson(element, TccTemperatureAlarmData.class));
					}
				}
			}
		}
		
		// assetId, assetName and alarmDescription must be present: for a missing member get
		// returns null, and the getAsString call on it throws.
		return new TccAlarm(
			jsonObject.get("assetId").getAsString(),
			jsonObject.get("assetName").getAsString(),
			jsonObject.get("alarmDescription").getAsString(),
			list);
	}
}
