package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;

/**
 * Coupling of the driver's vehicle and trailer in drivers.json: COUPLING_REQ (id
 * "TRUCKACTION_TRAILERACTION" as "NONE_COUPLE", value1 the truck's name, value2 the trailer's)
 * and TRAILER_DECOUPLED. The box here carries a request out at once: a coupled vehicle or trailer
 * (from vehicles.json or trailers.json by name, or a new one of that name) becomes the driver's
 * with the requested state SUCCESS; a decoupled one is no longer the driver's.
 */
public class CouplingArea extends Area
{
    CouplingArea(ProxyService service)
    {
        super(service);
        service.onAction(DriverAction.Type.COUPLING_REQ, this::couple);
        service.onAction(DriverAction.Type.TRAILER_DECOUPLED, this::decoupleTrailer);
    }

    private void couple(DriverAction action)
    {
        JsonObject driver = session().driver(action.getUniqueIdDriver());
        String[] actions = action.getId() != null ? action.getId().split("_") : new String[0];
        if (driver != null && actions.length == 2)
        {
            apply(driver, "actualVehicle", actions[0], action.getValue1(), session().mVehicles);
            apply(driver, "actualTrailer", actions[1], action.getValue2(), session().mTrailers);
        }
    }

    private static void apply(JsonObject driver, String member, String couplingAction, String name, JsonArray assets)
    {
        if ("COUPLE".equals(couplingAction) && name != null)
        {
            JsonObject asset = find(assets, "name", name);
            if (asset != null)
            {
                asset = asset.deepCopy();
            }
            else
            {
                asset = new JsonObject();
                asset.addProperty("uniqueId", name);
                asset.addProperty("name", name);
            }
            asset.addProperty("requestedName", name);
            asset.addProperty("requestedState", "SUCCESS");
            driver.add(member, asset);
        }
        else if ("DECOUPLE".equals(couplingAction))
        {
            driver.remove(member);
        }
    }

    private void decoupleTrailer(DriverAction action)
    {
        JsonObject driver = session().driver(action.getUniqueIdDriver());
        if (driver != null)
        {
            driver.remove("actualTrailer");
        }
    }
}
