package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the dispatcher's task server, the eco-driving
 * service, the truck's tachograph and the driving licence check service behind the proxy.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.helper.DriverTaskHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.DrivingTimeSL;
import eu.ralvara.common.model.Ecoresponse;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.Task;

import java.util.Date;

/**
 * The driver's day: his tasks ("tasks" of his entry in drivers.json; dispatch-tasks.json holds the
 * versions the dispatcher edited last, with the states the driver sent), his eco score
 * (ecoresponses.json), the tachograph's times (drivingtimes.json, seconds) and the driving licence
 * checks (licencechecks.json: the tag of each driver's licence, the check interval and the texts
 * of the recent event a check leaves).
 */
public class DriverDayArea extends Area
{
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /* the tachograph is read again this long after a refresh */
    private static final long NEXT_UPDATE_MS = 5 * 60 * 1000;

    final JsonArray mDispatchTasks = read("dispatch-tasks.json").getAsJsonArray();
    private final JsonArray mEcoresponses = read("ecoresponses.json").getAsJsonArray();
    private final JsonObject mDrivingTimes = read("drivingtimes.json").getAsJsonObject();
    private final JsonArray mLicenceChecks = read("licencechecks.json").getAsJsonArray();

    DriverDayArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.TASK, value -> model(driverTask(value), Task.class));
        service.answer(RequestData.Type.ECO_RESPONSE, value -> model(find(mEcoresponses, "driverId", value), Ecoresponse.class));
        service.answer(RequestData.Type.DRIVINGTIMES, this::answerDrivingTimes);
        service.onAction(DriverAction.Type.DRIVERTASK_ACTION, this::taskAction);
        service.onAction(DriverAction.Type.DRIVING_TIME_DETAILS, this::drivingTimeAction);
        service.onAction(DriverAction.Type.DRIVING_LICENCE_CHECK_TAG, this::checkLicence);
    }

    /**
     * The tasks array of the driver that has the task of that id, or null.
     */
    private JsonArray tasksWith(String taskId)
    {
        for (JsonElement login : session().mLogins)
        {
            JsonArray tasks = login.getAsJsonObject().getAsJsonObject("driver").getAsJsonArray("tasks");
            if (tasks != null && find(tasks, "uniqueId", taskId) != null)
            {
                return tasks;
            }
        }
        return null;
    }

    private JsonObject driverTask(String taskId)
    {
        JsonArray tasks = tasksWith(taskId);
        return tasks != null ? find(tasks, "uniqueId", taskId) : null;
    }

    /**
     * REFRESH_ON_OPEN (id = task id) takes the dispatcher's version of the task into the driver's
     * tasks; a task that changed by it is announced with TASK_UPDATED.
     */
    private void taskAction(DriverAction action)
    {
        if (!DriverTaskHelper.DriverTaskActionType.REFRESH_ON_OPEN.toString().equals(action.getValue1()))
        {
            return;
        }
        JsonArray tasks = tasksWith(action.getId());
        JsonObject dispatched = find(mDispatchTasks, "uniqueId", action.getId());
        if (tasks == null || dispatched == null)
        {
            return;
        }
        JsonObject task = find(tasks, "uniqueId", action.getId());
        if (!task.equals(dispatched))
        {
            for (int i = 0; i < tasks.size(); i++)
            {
                if (tasks.get(i) == task)
                {
                    tasks.set(i, dispatched.deepCopy());
                }
            }
            mService.notifyClients(StatusNotification.Type.TASK_UPDATED, action.getId());
        }
    }

    /**
     * "INIT" and "UPDATE" ask for the tachograph's times; other values get no answer.
     */
    private DrivingTimeSL answerDrivingTimes(String value)
    {
        if (DrivingTimeSL.DataRequests.INIT.toString().equals(value)
                || DrivingTimeSL.DataRequests.UPDATE.toString().equals(value))
        {
            return model(mDrivingTimes, DrivingTimeSL.class);
        }
        return null;
    }

    /**
     * REFRESH_REQUEST reads the tachograph now; CLEAR_DATA forgets the driver it holds.
     */
    private void drivingTimeAction(DriverAction action)
    {
        if (DrivingTimeSL.DriverActions.REFRESH_REQUEST.toString().equals(action.getId()))
        {
            long now = System.currentTimeMillis();
            mDrivingTimes.add("adObuUpdateTime", json(new Date(now)));
            mDrivingTimes.addProperty("nextUpdateTime", now + NEXT_UPDATE_MS);
        }
        else if (DrivingTimeSL.DriverActions.CLEAR_DATA.toString().equals(action.getId()))
        {
            mDrivingTimes.remove("driverName");
            mDrivingTimes.remove("bdDrvId");
        }
    }

    /**
     * The tag read from the driver's licence (id, hex) passes when it is the tag registered for
     * him: the next check is then due after the interval. Either way the driver gets a recent
     * event (type 11) saying how the check went.
     */
    private void checkLicence(DriverAction action)
    {
        JsonObject check = find(mLicenceChecks, "driverId", action.getUniqueIdDriver());
        JsonObject driver = session().driver(action.getUniqueIdDriver());
        if (check == null || driver == null)
        {
            return;
        }
        long now = System.currentTimeMillis();
        boolean passed = check.get("tag").getAsString().equalsIgnoreCase(action.getId());
        if (passed)
        {
            driver.add("dateNextDLCheck", json(new Date(now + check.get("intervalDays").getAsLong() * DAY_MS)));
        }

        JsonObject event = new JsonObject();
        event.add("mDateTime", json(new Date(now)));
        event.addProperty("mType", 11);
        event.addProperty("mContent", check.get(passed ? "passedText" : "failedText").getAsString());
        event.addProperty("mHighlight", !passed);
        JsonArray history = new JsonArray();
        history.add(event);
        if (driver.has("eventHistory"))
        {
            history.addAll(driver.getAsJsonArray("eventHistory"));
        }
        driver.add("eventHistory", history);
    }
}
