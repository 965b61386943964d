package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the dispatcher's tour server as far as the
 * details of the stops go: their shipments, consignments and problem checklists and the tasks'
 * checklists and states.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.StatusNotification;

import java.util.Map;

/**
 * The details of the stops of the tours in tours.json (TourArea), kept in stopdetails.json: under
 * "stops" the members added to a stop (by its id), under "tasks" the members added to a task.
 * They join the tours' data when the stand-in starts, so a change shows in every answer of the
 * tour.
 * <p>
 * Actions: CHANGE_SHIPMENT_DATA (id: the shipment, value1: its new state code) and
 * CHANGE_OF_STATUS with value1 "Task" (id: the task, value2: its new state) change the tour and
 * are announced like every change of a tour (a driver's own task: TASK_UPDATED, and its state
 * reaches the dispatcher's version of it too, see DriverDayArea); CHECKLIST_ITEM
 * (id: the item, value1: its task or stop, value2: the value, value3: the item's value2) keeps
 * the value. This area takes CHANGE_OF_STATUS over and hands every other kind of it to TourArea.
 */
public class StopDetailsArea extends Area
{
    private final TourArea mTours;
    private final DriverDayArea mDriverDay;

    StopDetailsArea(ProxyService service, TourArea tours, DriverDayArea driverDay)
    {
        super(service);
        mTours = tours;
        mDriverDay = driverDay;
        JsonObject details = read("stopdetails.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> stop : details.getAsJsonObject("stops").entrySet())
        {
            addMembers(findIn("stops", stop.getKey()), stop.getValue().getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> task : details.getAsJsonObject("tasks").entrySet())
        {
            addMembers(tourTask(task.getKey()), task.getValue().getAsJsonObject());
        }
        service.onAction(DriverAction.Type.CHANGE_SHIPMENT_DATA, this::changeShipment);
        service.onAction(DriverAction.Type.CHECKLIST_ITEM, this::checklistItem);
        service.onAction(DriverAction.Type.CHANGE_OF_STATUS, action ->
        {
            if ("Task".equals(action.getValue1()))
            {
                changeTaskState(action);
            }
            else
            {
                mTours.changeStatus(action);
            }
        });
    }

    private static void addMembers(JsonObject target, JsonObject members)
    {
        for (Map.Entry<String, JsonElement> member : members.entrySet())
        {
            target.add(member.getKey(), member.getValue());
        }
    }

    /**
     * The element of that id in the stops ("stops"), in their tasks ("tasks") or in their
     * shipments ("shipments") of all tours, or null.
     */
    private JsonObject findIn(String member, String id)
    {
        for (JsonElement tour : mTours.mTours)
        {
            for (JsonElement stop : tour.getAsJsonObject().getAsJsonArray("stops"))
            {
                if ("stops".equals(member))
                {
                    if (id.equals(stop.getAsJsonObject().get("uniqueId").getAsString()))
                    {
                        return stop.getAsJsonObject();
                    }
                    continue;
                }
                JsonArray elements = stop.getAsJsonObject().getAsJsonArray(member);
                JsonObject element = elements != null ? find(elements, "uniqueId", id) : null;
                if (element != null)
                {
                    return element;
                }
            }
        }
        return null;
    }

    private JsonObject tourTask(String id)
    {
        return findIn("tasks", id);
    }

    /**
     * The task of that id of the driver's own tasks (drivers.json), or null.
     */
    private JsonObject driverTask(String driverId, String id)
    {
        JsonObject driver = session().driver(driverId);
        JsonArray tasks = driver != null ? driver.getAsJsonArray("tasks") : null;
        return tasks != null ? find(tasks, "uniqueId", id) : null;
    }

    /**
     * The tour that holds the element of that id among the members of its stops.
     */
    private JsonObject tourWith(String member, String id)
    {
        for (JsonElement tour : mTours.mTours)
        {
            for (JsonElement stop : tour.getAsJsonObject().getAsJsonArray("stops"))
            {
                JsonArray elements = stop.getAsJsonObject().getAsJsonArray(member);
                if (elements != null && find(elements, "uniqueId", id) != null)
                {
                    return tour.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private void changeShipment(DriverAction action)
    {
        JsonObject shipment = findIn("shipments", action.getId());
        if (shipment != null)
        {
            shipment.addProperty("state", Integer.parseInt(action.getValue1()));
            mTours.announce(tourWith("shipments", action.getId()));
        }
    }

    private void changeTaskState(DriverAction action)
    {
        int state = Integer.parseInt(action.getValue2());
        JsonObject task = tourTask(action.getId());
        if (task != null)
        {
            task.addProperty("state", state);
            mTours.announce(tourWith("tasks", action.getId()));
            return;
        }
        task = driverTask(action.getUniqueIdDriver(), action.getId());
        if (task != null)
        {
            task.addProperty("state", state);
            JsonObject dispatched = find(mDriverDay.mDispatchTasks, "uniqueId", action.getId());
            if (dispatched != null)
            {
                dispatched.addProperty("state", state);
            }
            mService.notifyClients(StatusNotification.Type.TASK_UPDATED, action.getId());
        }
    }

    /**
     * The value is kept in the item of that id among the checklists of the task (or the problem
     * checklist of the stop) named in value1.
     */
    private void checklistItem(DriverAction action)
    {
        JsonObject owner = tourTask(action.getValue1());
        if (owner == null)
        {
            owner = driverTask(action.getUniqueIdDriver(), action.getValue1());
        }
        if (owner == null)
        {
            owner = findIn("stops", action.getValue1());
        }
        if (owner == null)
        {
            return;
        }
        for (String checklist : new String[]{"checklist", "startChecklist", "problemChecklist"})
        {
            JsonObject item = owner.has(checklist) ? find(owner.getAsJsonArray(checklist), "uniqueId", action.getId()) : null;
            if (item != null)
            {
                item.addProperty("value", action.getValue2());
                if (action.getValue3() != null)
                {
                    item.addProperty("value2", action.getValue3());
                }
                return;
            }
        }
    }
}
