package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the temperature recorders' logs as the server
 * keeps them (the cloud log of an asset) and for the service's temperature log request.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.connect.BleData;
import eu.ralvara.common.model.templog.TempLog;
import eu.ralvara.common.model.templog.TempLogInterval;

import java.util.Date;

/**
 * templogs.json: the state of the temperature log request ("tempLog", a TempLog by field name) and
 * the recorded log of each asset ("cloudLogs" by "assetId"; each entry a TemperatureLogEntry, its
 * time given as "minutesAgo", counted from the start of the stand-in). A cloud request
 * (REQUEST_TEMP_LOG) takes the entries of the asset within the interval into the TempLog and
 * reports the change (TEMPERATURE_LOG_UPDATE); the app asks for the TempLog with BLE_DATA_REQ
 * "TEMPLOG". The other BLE_DATA_REQ requests are the devices' (DevicesArea).
 */
public class TempLogArea extends Area
{
    private final JsonObject mTempLogs = read("templogs.json").getAsJsonObject();
    private final long mStartTime = System.currentTimeMillis();

    TempLogArea(ProxyService service, DevicesArea devices)
    {
        super(service);
        service.answer(RequestData.Type.BLE_DATA_REQ, value -> BleData.DataReqType.TEMPLOG.toString().equals(value)
                ? model(mTempLogs.get("tempLog"), TempLog.class) : devices.answerBleData(value));
        service.onAction(DriverAction.Type.REQUEST_TEMP_LOG, this::requestTempLog);
    }

    /**
     * id = TempLog.Cmd, value1/value2 = start/end (epoch ms), value3 = the asset id of a cloud
     * request. An unknown asset ends the request with CLOUD_ERROR.
     */
    private void requestTempLog(DriverAction action)
    {
        if (!TempLog.Cmd.TEMPLOG_CLOUD_REQ.toString().equals(action.getId()))
        {
            return;
        }
        long start = Long.parseLong(action.getValue1());
        long end = Long.parseLong(action.getValue2());
        JsonObject tempLog = mTempLogs.getAsJsonObject("tempLog");
        JsonObject cloudLog = find(mTempLogs.getAsJsonArray("cloudLogs"), "assetId", action.getValue3());

        JsonArray entries = new JsonArray();
        if (cloudLog != null)
        {
            for (JsonElement element : cloudLog.getAsJsonArray("entries"))
            {
                long time = mStartTime - element.getAsJsonObject().get("minutesAgo").getAsLong() * 60000L;
                if (time >= start && time <= end)
                {
                    JsonObject entry = element.getAsJsonObject().deepCopy();
                    entry.add("timestamp", json(new Date(time)));
                    entries.add(entry);
                }
            }
        }
        JsonArray logEntries = new JsonArray();
        logEntries.add(entries);
        JsonObject temperatureLog = new JsonObject();
        temperatureLog.add("logEntries", logEntries);
        tempLog.add("temperatureLog", temperatureLog);
        tempLog.getAsJsonObject("interval").addProperty("reqState", (cloudLog != null
                ? TempLogInterval.TempLogReqState.CLOUD_SUCCESS : TempLogInterval.TempLogReqState.CLOUD_ERROR).toString());
        mService.notifyClients(StatusNotification.Type.TEMPERATURE_LOG_UPDATE, null);
    }
}
