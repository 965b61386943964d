package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the sensors of the trailers and vehicles as the
 * box reports them: temperature recorders and cool units with their alarm ranges, tyre pressure
 * sensors and brake pad wear sensors.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.AssetTccAlarms;
import eu.ralvara.common.model.Brakes;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TPMS;
import eu.ralvara.common.model.Temperatures;

import java.util.Date;

/**
 * temperatures.json: the temperature data of the assets the box watches (a Temperatures by field
 * name); the app asks for all of it. A range set for a sensor (SET_TEMPERATURE_RANGE) and the
 * favourite commands (SET_TEMP_RANGE_FAVS) change the asset's alarm ranges (tccAlarms) and the
 * range its sensor shows. tpms.json, brakes.json: a TPMS / Brakes per trailer or vehicle
 * ("uniqueId"); the sensors report live, so their readings carry the time of the answer. An
 * asset without an entry in brakes.json gets an empty Brakes (no data).
 */
public class TrailerArea extends Area
{
    private final JsonObject mTemperatures = read("temperatures.json").getAsJsonObject();
    private final JsonArray mTpms = read("tpms.json").getAsJsonArray();
    private final JsonArray mBrakes = read("brakes.json").getAsJsonArray();

    TrailerArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.TEMPERATURES, value -> model(mTemperatures, Temperatures.class));
        service.answer(RequestData.Type.TIRES_TPMS, this::answerTpms);
        service.answer(RequestData.Type.BRAKES, this::answerBrakes);
        service.onAction(DriverAction.Type.SET_TEMPERATURE_RANGE, this::setTemperatureRange);
        service.onAction(DriverAction.Type.SET_TEMP_RANGE_FAVS, this::setFavorites);
    }

    private TPMS answerTpms(String assetId)
    {
        JsonObject tpms = find(mTpms, "uniqueId", assetId);
        if (tpms == null)
        {
            return null;
        }
        tpms.add("timestamp", json(new Date()));
        if (tpms.has("airsaveState"))
        {
            tpms.getAsJsonObject("airsaveState").add("date", json(new Date()));
        }
        return model(tpms, TPMS.class);
    }

    private Brakes answerBrakes(String assetId)
    {
        JsonObject brakes = find(mBrakes, "uniqueId", assetId);
        if (brakes == null)
        {
            return new Brakes();
        }
        brakes.add("timestamp", json(new Date()));
        for (JsonElement pad : brakes.getAsJsonArray("brakePadWears"))
        {
            pad.getAsJsonObject().add("hubTimestamp", json(new Date()));
        }
        return model(brakes, Brakes.class);
    }

    /**
     * The asset by id, or by name when the id is empty.
     */
    private JsonObject asset(String assetId, String assetName)
    {
        JsonArray assets = mTemperatures.getAsJsonArray("assets");
        return assetId != null && !assetId.isEmpty() ? find(assets, "assetId", assetId) : find(assets, "assetName", assetName);
    }

    /**
     * id: the range (null: none), value1: asset name, value2: the sensor as readerIdx * 6 + sensor
     * + 1, value3: asset id.
     */
    private void setTemperatureRange(DriverAction action)
    {
        JsonObject asset = asset(action.getValue3(), action.getValue1());
        if (asset == null || action.getValue2() == null)
        {
            return;
        }
        int sensor = Integer.parseInt(action.getValue2()) - 1 - asset.get("assetReaderIdx").getAsInt() * 6;
        if (asset.has("tccAlarms"))
        {
            AssetTccAlarms alarms = model(asset.get("tccAlarms"), AssetTccAlarms.class);
            alarms.setSelectedRangeAndState(sensor, action.getId(),
                    action.getId() == null ? AssetTccAlarms.TccAlarmState.INACTIVE : AssetTccAlarms.TccAlarmState.ACTIVE);
            store(asset, alarms);
        }
        else
        {
            JsonObject range = find(mTemperatures.getAsJsonArray("temperatureRanges"), "id", action.getId());
            JsonArray sensors = asset.getAsJsonArray("temperatureSensors");
            if (range != null && sensor >= 0 && sensor < sensors.size())
            {
                sensors.get(sensor).getAsJsonObject().add("temperatureRange", range.deepCopy());
            }
        }
    }

    /**
     * id: SET_FAVS selects the favourite ranges, SAVE_CUR keeps the selected ones as favourites,
     * CLEAR_ALL deactivates the ranges of all sensors; value1: asset id.
     */
    private void setFavorites(DriverAction action)
    {
        JsonObject asset = asset(action.getValue1(), null);
        if (asset == null || !asset.has("tccAlarms"))
        {
            return;
        }
        AssetTccAlarms alarms = model(asset.get("tccAlarms"), AssetTccAlarms.class);
        AssetTccAlarms.FavoriteCmds cmd = AssetTccAlarms.FavoriteCmds.valueOf(action.getId());
        if (cmd == AssetTccAlarms.FavoriteCmds.SAVE_CUR)
        {
            alarms.setCurrentSelectionAsFavorites();
        }
        String[] favorites = alarms.getFavoriteAlarms();
        for (int i = 0; i < AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS; i++)
        {
            if (cmd == AssetTccAlarms.FavoriteCmds.SET_FAVS && favorites != null && favorites[i] != null && !favorites[i].isEmpty())
            {
                alarms.setSelectedRangeAndState(i, favorites[i], AssetTccAlarms.TccAlarmState.ACTIVE);
            }
            else if (cmd == AssetTccAlarms.FavoriteCmds.CLEAR_ALL && !alarms.getPossibleRanges(i).isEmpty())
            {
                alarms.setSelectedRangeAndState(i, null, AssetTccAlarms.TccAlarmState.INACTIVE);
            }
        }
        store(asset, alarms);
    }

    /**
     * Keeps the alarm ranges and shows each sensor its selected range.
     */
    private static void store(JsonObject asset, AssetTccAlarms alarms)
    {
        asset.add("tccAlarms", json(alarms));
        JsonArray sensors = asset.getAsJsonArray("temperatureSensors");
        for (int i = 0; i < sensors.size(); i++)
        {
            sensors.get(i).getAsJsonObject().add("temperatureRange", json(alarms.getSelectedTemperatureRange(i)));
        }
    }
}
