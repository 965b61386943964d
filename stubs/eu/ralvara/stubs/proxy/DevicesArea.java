package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the Bluetooth devices around the phone (on-board
 * units in range, the connected unit with its PIN and service activation, the activation server
 * behind it), the iGurt strap sensors, the tail lift and the box's system tests.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.solmetor.app.android.core.test.SystemTestsData;

import eu.ralvara.common.model.DevConnData;
import eu.ralvara.common.model.DevMgrData;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.IGurts;
import eu.ralvara.common.model.LiftData;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.connect.BleData;

import java.util.Date;

/**
 * devices.json: the device manager's state ("devMgr", a DevMgrData by field name), the units in
 * range ("inRange"; a search finds them), the BLE connection ("ble", a BleData) and the unit's PIN.
 * igurts.json, liftdata.json: an IGurts / LiftData per driver ("driverId"); sensors and lift report
 * live, so their readings carry the time of the answer. systemtests.json: the box's tests, each
 * with the result a run gives ("outcome"); a run's results come with the next answer, once.
 */
public class DevicesArea extends Area
{
    private static final String RUN_ALL = "BRING_ME_EVERYONE";

    private final JsonObject mDevices = read("devices.json").getAsJsonObject();
    private final JsonArray mIGurts = read("igurts.json").getAsJsonArray();
    private final JsonArray mLifts = read("liftdata.json").getAsJsonArray();
    private final JsonArray mSystemTests = read("systemtests.json").getAsJsonArray();
    /* the results of the last run not yet answered, and the index of the one test run (-1: all) */
    private JsonArray mNewResults = null;
    private int mOneResultIndex = -1;

    DevicesArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.DEVCONN_DATA, this::answerDevices);
        service.answer(RequestData.Type.BLE_DATA_REQ, this::answerBleData);
        service.answer(RequestData.Type.IGURTS, this::answerIGurts);
        service.answer(RequestData.Type.LIFT_DATA, this::answerLiftData);
        service.answer(RequestData.Type.SYSTEM_TESTS, this::answerSystemTests);
        service.onAction(DriverAction.Type.DEVCONN_ACTION, this::devConnAction);
        service.onAction(DriverAction.Type.TOGGLE_IGURT_ALARMS, this::toggleIGurtAlarms);
        service.onAction(DriverAction.Type.LIFT_DATA_LOCK_UNLOCK, this::lockLift);
        service.onAction(DriverAction.Type.SYSTEM_TESTS, this::runSystemTests);
    }

    private JsonObject devMgr()
    {
        return mDevices.getAsJsonObject("devMgr");
    }

    private JsonObject bleAuth()
    {
        return mDevices.getAsJsonObject("ble").getAsJsonObject("bleAuth");
    }

    private DevMgrData answerDevices(String value)
    {
        return DevConnData.DataReqType.DEVICES.toString().equals(value) ? model(devMgr(), DevMgrData.class) : null;
    }

    BleData answerBleData(String value)
    {
        return BleData.DataReqType.STATEDATA.toString().equals(value) ? model(mDevices.get("ble"), BleData.class) : null;
    }

    private IGurts answerIGurts(String driverId)
    {
        JsonObject iGurts = find(mIGurts, "driverId", driverId);
        if (iGurts == null)
        {
            return null;
        }
        for (JsonElement iGurt : iGurts.getAsJsonArray("iGurts"))
        {
            iGurt.getAsJsonObject().add("timestamp", json(new Date()));
        }
        return model(iGurts, IGurts.class);
    }

    private LiftData answerLiftData(String driverId)
    {
        JsonObject lift = find(mLifts, "driverId", driverId);
        if (lift == null)
        {
            return null;
        }
        lift.add("timestamp", json(new Date()));
        return model(lift, LiftData.class);
    }

    /**
     * The tests for a known driver, with the results of a run not answered yet.
     */
    private SystemTestsData answerSystemTests(String driverId)
    {
        if (session().driver(driverId) == null)
        {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add("tests", mSystemTests);
        data.add("results", mNewResults);
        data.addProperty("oneResultIndex", mOneResultIndex);
        mNewResults = null;
        mOneResultIndex = -1;
        return model(data, SystemTestsData.class);
    }

    /**
     * id = the command (DevConnData.Cmd or BleData.Cmd), value1 = address, code or PIN, value2 =
     * SSID.
     */
    private void devConnAction(DriverAction action)
    {
        JsonObject devMgr = devMgr();
        JsonObject auth = bleAuth();
        String cmd = action.getId();
        if (DevConnData.Cmd.DEV_SEARCH_START.toString().equals(cmd))
        {
            mDevices.addProperty("searching", true);
            devMgr.add("mFoundDevices", mDevices.getAsJsonArray("inRange").deepCopy());
        }
        else if (DevConnData.Cmd.DEV_SEARCH_STOP.toString().equals(cmd))
        {
            mDevices.addProperty("searching", false);
        }
        else if (DevConnData.Cmd.DEV_LIST_RESET.toString().equals(cmd))
        {
            devMgr.add("mFoundDevices", mDevices.get("searching").getAsBoolean()
                    ? mDevices.getAsJsonArray("inRange").deepCopy() : new JsonArray());
        }
        else if (DevConnData.Cmd.DEV_CONNECT.toString().equals(cmd))
        {
            JsonObject device = find(mDevices.getAsJsonArray("inRange"), "address", action.getValue1());
            if (device != null)
            {
                JsonObject connected = device.deepCopy();
                connected.addProperty("connected", true);
                connected.addProperty("wifiEnabled", true);
                connected.addProperty("wifiConnected", true);
                devMgr.add("mConnectedDevice", connected);
                devMgr.addProperty("mDisconnectRequested", false);
            }
        }
        else if (DevConnData.Cmd.DEV_DISCONNECT.toString().equals(cmd))
        {
            devMgr.add("mConnectedDevice", JsonNull.INSTANCE);
        }
        else if (BleData.Cmd.BLE_DATA_ENTER_PIN.toString().equals(cmd))
        {
            boolean right = mDevices.get("pin").getAsString().equals(action.getValue1());
            String error = mDevices.getAsJsonObject("ble").get("error_code").getAsString();
            if (!right)
            {
                mDevices.getAsJsonObject("ble").addProperty("error_code", "PIN_WRONG");
            }
            else if ("PIN_WRONG".equals(error) || "PIN_MISSING".equals(error))
            {
                mDevices.getAsJsonObject("ble").addProperty("error_code", "OK");
            }
        }
        else if (BleData.Cmd.BLE_DATA_AUTH_SET_QR.toString().equals(cmd))
        {
            // as BleAuth.setQrCode: a full code is set, anything else resets the activation state
            String code = action.getValue1() != null ? action.getValue1() : "";
            auth.addProperty("qrCode", code);
            auth.addProperty("actState", code.length() == 12 ? "CODE_SET" : "NONE");
        }
        else if (BleData.Cmd.BLE_DATA_AUTH_CHECK_QR.toString().equals(cmd)
                || BleData.Cmd.BLE_DATA_AUTH_SERVICES.toString().equals(cmd))
        {
            // the activation server of the stand-in has issued no codes: it finds none
            auth.addProperty("actState", "NOK_CODE_NOT_FOUND");
        }
        else if (BleData.Cmd.BLE_DATA_AUTH_PIN.toString().equals(cmd))
        {
            mDevices.addProperty("pin", action.getValue1());
            auth.addProperty("pinState", "CHANGED");
        }
        else if (BleData.Cmd.BLE_DATA_AUTH_RESET_PINCHANGE.toString().equals(cmd))
        {
            auth.addProperty("pinState", "NONE");
        }
    }

    /**
     * id = driver, value1 "request_alarms_on" or "request_alarms_off".
     */
    private void toggleIGurtAlarms(DriverAction action)
    {
        JsonObject iGurts = find(mIGurts, "driverId", action.getId());
        if (iGurts != null)
        {
            iGurts.addProperty("alarmsEnabled", "request_alarms_on".equals(action.getValue1()));
        }
    }

    /**
     * id = driver, value1 "lock" or "unlock"; the control state is "0" while locked, "1" while
     * unlocked.
     */
    private void lockLift(DriverAction action)
    {
        JsonObject lift = find(mLifts, "driverId", action.getId());
        if (lift != null && ("lock".equals(action.getValue1()) || "unlock".equals(action.getValue1())))
        {
            lift.addProperty("control_state", "lock".equals(action.getValue1()) ? "0" : "1");
        }
    }

    /**
     * id = the index of the test to run, or "BRING_ME_EVERYONE" for all of them.
     */
    private void runSystemTests(DriverAction action)
    {
        JsonArray results = new JsonArray();
        if (RUN_ALL.equals(action.getId()))
        {
            for (JsonElement test : mSystemTests)
            {
                results.add(run(test.getAsJsonObject()));
            }
            mOneResultIndex = -1;
        }
        else
        {
            int index;
            try
            {
                index = Integer.parseInt(action.getId());
            }
            catch (NumberFormatException e)
            {
                return;
            }
            if (index < 0 || index >= mSystemTests.size())
            {
                return;
            }
            results.add(run(mSystemTests.get(index).getAsJsonObject()));
            mOneResultIndex = index;
        }
        mNewResults = results;
    }

    private static JsonObject run(JsonObject test)
    {
        JsonObject result = test.getAsJsonObject("outcome").deepCopy();
        test.add("lastResult", result);
        return result;
    }
}
