package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * One area of the stand-in: it registers its answers and actions with the service and keeps its
 * data as JSON trees read from its files under stubs/proxy-data. Actions change the trees; an
 * answer is the app's model class made from a tree by field name (dates as
 * "yyyy-MM-dd'T'HH:mm:ss").
 */
public abstract class Area
{
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    protected final ProxyService mService;

    protected Area(ProxyService service)
    {
        mService = service;
    }

    static void createAll(ProxyService service)
    {
        service.mSession = new SessionArea(service);
        new CouplingArea(service);
        DriverDayArea driverDay = new DriverDayArea(service);
        new StopDetailsArea(service, new TourArea(service), driverDay);
        MessagesArea messages = new MessagesArea(service);
        new PoiArea(service);
        DevicesArea devices = new DevicesArea(service);
        new UserDataArea(service, messages);
        new GarageArea(service);
        new TrailerArea(service);
        new TempLogArea(service, devices);
    }

    protected SessionArea session()
    {
        return mService.mSession;
    }

    protected static JsonElement read(String file)
    {
        InputStream stream = Area.class.getResourceAsStream("/proxy-data/" + file);
        if (stream == null)
        {
            throw new IllegalStateException("missing data file " + file);
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
        {
            return JsonParser.parseReader(reader);
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends Serializable> T model(JsonElement json, Class<T> type)
    {
        return json == null ? null : GSON.fromJson(json, type);
    }

    protected static JsonElement json(Object model)
    {
        return GSON.toJsonTree(model);
    }

    /**
     * The element of the array whose member has that value, or null.
     */
    protected static JsonObject find(JsonArray array, String member, String value)
    {
        if (value != null)
        {
            for (JsonElement element : array)
            {
                JsonElement field = element.getAsJsonObject().get(member);
                if (field != null && value.equals(field.getAsString()))
                {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
