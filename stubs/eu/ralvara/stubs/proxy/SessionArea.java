package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.LoginState;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

/**
 * Login and the driver with the vehicles and trailers (drivers.json, vehicles.json,
 * trailers.json). A driver logs in with the "login" of its entry in drivers.json.
 */
public class SessionArea extends Area
{
    final JsonArray mLogins = read("drivers.json").getAsJsonArray();
    final JsonArray mVehicles = read("vehicles.json").getAsJsonArray();
    final JsonArray mTrailers = read("trailers.json").getAsJsonArray();
    /** The driver id of the session, null while nobody is logged in. */
    String mSessionDriverId;

    SessionArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.LOGIN_STATE, value -> new LoginState(LoginState.LoginStateError.LOGIN_READY, null));
        service.answer(RequestData.Type.DRIVER, this::answerDriver);
        service.answer(RequestData.Type.VEHICLE, value -> model(find(mVehicles, "uniqueId", value), Vehicle.class));
        service.answer(RequestData.Type.TRAILER, value -> model(trailer(value), Trailer.class));
        service.onAction(DriverAction.Type.LOGIN, this::login);
        service.onAction(DriverAction.Type.LOGOUT, this::logout);
        service.onAction(DriverAction.Type.SELECTED_DRIVER_ITEM_CHANGED, this::selectItem);
    }

    /**
     * The driver with the tachograph's data as of now.
     */
    private Driver answerDriver(String id)
    {
        JsonObject driver = driver(id);
        if (driver != null && driver.has("drivingTimeData"))
        {
            driver.getAsJsonObject("drivingTimeData").addProperty("timestampDataRequest", System.currentTimeMillis());
        }
        return model(driver, Driver.class);
    }

    /**
     * The driver data of that id, or null.
     */
    JsonObject driver(String id)
    {
        for (JsonElement login : mLogins)
        {
            JsonObject driver = login.getAsJsonObject().getAsJsonObject("driver");
            if (driver.get("uniqueId").getAsString().equals(id))
            {
                return driver;
            }
        }
        return null;
    }

    /**
     * A trailer by id or by name.
     */
    JsonObject trailer(String idOrName)
    {
        JsonObject trailer = find(mTrailers, "uniqueId", idOrName);
        return trailer != null ? trailer : find(mTrailers, "name", idOrName);
    }

    /**
     * A vehicle by id or by name.
     */
    JsonObject vehicle(String idOrName)
    {
        JsonObject vehicle = find(mVehicles, "uniqueId", idOrName);
        return vehicle != null ? vehicle : find(mVehicles, "name", idOrName);
    }

    /**
     * LOGIN_RESULT carries the driver id, or no value when the login matches no driver.
     */
    private void login(DriverAction action)
    {
        JsonObject entry = find(mLogins, "login", action.getValue1());
        mSessionDriverId = entry != null ? entry.getAsJsonObject("driver").get("uniqueId").getAsString() : null;
        mService.notifyClients(StatusNotification.Type.LOGIN_RESULT, mSessionDriverId);
    }

    /**
     * LOGOUT ends the session; LOGOUT_RESULT carries the driver id that was logged in.
     */
    private void logout(DriverAction action)
    {
        String driverId = mSessionDriverId;
        mSessionDriverId = null;
        mService.notifyClients(StatusNotification.Type.LOGOUT_RESULT, driverId);
    }

    /**
     * value1 names the item ("trailer" or "vehicle"), value2 its name; "automatic" leaves the choice to the box.
     */
    private void selectItem(DriverAction action)
    {
        JsonObject driver = driver(action.getId());
        if (driver != null && "trailer".equals(action.getValue1()))
        {
            JsonObject trailer = trailer(action.getValue2());
            if (trailer != null)
            {
                driver.add("actualTrailer", trailer);
            }
            else
            {
                driver.remove("actualTrailer");
            }
        }
        else if (driver != null && "vehicle".equals(action.getValue1()))
        {
            JsonObject vehicle = vehicle(action.getValue2());
            if (vehicle != null)
            {
                driver.add("actualVehicle", vehicle);
            }
            else
            {
                driver.remove("actualVehicle");
            }
        }
    }
}
