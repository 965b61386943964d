package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the POI server behind the proxy and the POI
 * list the proxy keeps.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.PoiData;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;

/**
 * The POI list the proxy keeps (pois.json, a PoiData by field name, times in ms) and the POI
 * server's list as it is now (poi-server.json). A refresh the app asks for takes the server's list
 * in.
 */
public class PoiArea extends Area
{
    private final JsonObject mPoiData = read("pois.json").getAsJsonObject();
    private final JsonArray mServerPois = read("poi-server.json").getAsJsonArray();

    PoiArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.POI_DATA, this::answerPoiData);
        service.onAction(DriverAction.Type.POI_MGR_ACTION, this::poiAction);
    }

    /**
     * "init" (the list opened) and "udpate" [sic, as the app sends it] ask for the list the proxy
     * keeps; other values get no answer.
     */
    private PoiData answerPoiData(String value)
    {
        if ("init".equals(value) || "udpate".equals(value))
        {
            return model(mPoiData, PoiData.class);
        }
        return null;
    }

    /**
     * "update_req" loads the server's list: the request time becomes now, and so does the data
     * time when the list changed by it; NEW_POI_DATA_RECEIVED tells the app.
     */
    private void poiAction(DriverAction action)
    {
        if (!"update_req".equals(action.getId()))
        {
            return;
        }
        long now = System.currentTimeMillis();
        if (!mServerPois.equals(mPoiData.get("mPois")))
        {
            mPoiData.add("mPois", mServerPois.deepCopy());
            mPoiData.addProperty("timestampLastUpdatedData", now);
        }
        mPoiData.addProperty("timestampLastUpdatedRequest", now);
        mService.notifyClients(StatusNotification.Type.NEW_POI_DATA_RECEIVED, null);
    }
}
