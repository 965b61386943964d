package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the dispatcher's tour server behind the proxy
 * and for the server navigation (destinations sent to the truck's navigation by the server).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.StopPictureResponse;
import eu.ralvara.common.model.TaskPictureResponse;
import eu.ralvara.common.model.Tour;

/**
 * Tours with their stops and tasks (tours.json; "number" is the tour number a driver can ask
 * for, "driverId" the driver it is planned for). A driver's "tours" in drivers.json lists the
 * tours he has; his "actualTourId" names his actual tour, which is the same data as in
 * tours.json, so a change shows in both answers. Every change of a tour is announced with
 * ACTUAL_TOUR_CHANGED or TOUR_OTHER_THEN_ACTUAL_TOUR_CHANGED (value: the tour id).
 */
public class TourArea extends Area
{
    /* the status of a closed tour: neither running (100) nor paused (above 100, below 300) */
    private static final int CLOSED = 300;

    final JsonArray mTours = read("tours.json").getAsJsonArray();
    /* the destinations the server navigation was asked for, last one last */
    final JsonArray mServerNaviRequests = new JsonArray();

    TourArea(ProxyService service)
    {
        super(service);
        for (JsonElement login : session().mLogins)
        {
            JsonObject driver = login.getAsJsonObject().getAsJsonObject("driver");
            JsonObject actual = driver.has("actualTourId") ? tour(driver.get("actualTourId").getAsString()) : null;
            if (actual != null)
            {
                driver.add("actualTour", actual);
            }
        }
        service.answer(RequestData.Type.TOUR, value -> model(tour(value), Tour.class));
        service.onAction(DriverAction.Type.CHANGE_OF_STATUS, this::changeStatus);
        service.onAction(DriverAction.Type.ARCHIVE_FINISHED_TOUR, this::archiveJob);
        service.onAction(DriverAction.Type.REQUEST_TOURS_FROM_SERVER, this::requestTours);
        service.onAction(DriverAction.Type.PICTURE, this::picture);
        service.onAction(DriverAction.Type.SVR_NAVI_REQ, action -> mServerNaviRequests.add(json(action)));
    }

    private JsonObject tour(String id)
    {
        return find(mTours, "uniqueId", id);
    }

    /**
     * The tour that has the stop of that id, or null.
     */
    private JsonObject tourWithStop(String stopId)
    {
        for (JsonElement tour : mTours)
        {
            JsonArray stops = tour.getAsJsonObject().getAsJsonArray("stops");
            if (stops != null && find(stops, "uniqueId", stopId) != null)
            {
                return tour.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * value1 "Stop": id is the stop, value2 the TourStop.Action done (PROBLEM: a problem was
     * reported); a tour whose stops are all finished (completed, failed or rejected) is closed, as
     * the dispatcher closes it (status CLOSED), so that another tour can be started; the job list
     * ("-1") is no tour and stays. value1 "Tour": id is the tour, value2 its new status; a tour
     * that starts running (100) becomes the actual tour of the driver who started it.
     */
    void changeStatus(DriverAction action)
    {
        if ("Stop".equals(action.getValue1()))
        {
            JsonObject tour = tourWithStop(action.getId());
            String state = stopState(action.getValue2());
            if (tour == null || state == null)
            {
                return;
            }
            find(tour.getAsJsonArray("stops"), "uniqueId", action.getId()).addProperty("state", state);
            if (!"-1".equals(tour.get("uniqueId").getAsString()) && isFinished(tour))
            {
                tour.addProperty("status", CLOSED);
            }
            announce(tour);
        }
        else if ("Tour".equals(action.getValue1()))
        {
            JsonObject tour = tour(action.getId());
            if (tour == null)
            {
                return;
            }
            int status = Integer.parseInt(action.getValue2());
            tour.addProperty("status", status);
            JsonObject driver = session().driver(action.getUniqueIdDriver());
            if (status == 100 && driver != null)
            {
                driver.addProperty("actualTourId", action.getId());
                driver.add("actualTour", tour);
            }
            announce(tour);
        }
    }

    private static boolean isFinished(JsonObject tour)
    {
        for (JsonElement stop : tour.getAsJsonArray("stops"))
        {
            String state = stop.getAsJsonObject().get("state").getAsString();
            if (!"COMPLETED".equals(state) && !"ERRORS".equals(state) && !"REJECTED".equals(state))
            {
                return false;
            }
        }
        return true;
    }

    private static String stopState(String stopAction)
    {
        switch (String.valueOf(stopAction))
        {
            case "START":
            case "RESUME":
                return "STARTED";
            case "PAUSE":
                return "PAUSED";
            case "COMPLETE":
                return "COMPLETED";
            case "REJECT":
                return "REJECTED";
            case "PROBLEM":
                return "ERRORS";
            default:
                return null;
        }
    }

    /**
     * A finished job (id: its stop) leaves the job list.
     */
    private void archiveJob(DriverAction action)
    {
        JsonObject tour = tourWithStop(action.getId());
        if (tour != null)
        {
            JsonArray stops = tour.getAsJsonArray("stops");
            stops.remove(find(stops, "uniqueId", action.getId()));
            announce(tour);
        }
    }

    /**
     * value1 TOUR_REQ_ALL gives the driver every tour, TOUR_REQ_MINE those planned for him,
     * TOUR_REQ_BY_NO the one whose number is value2. The tours he gets join his list; NEW_TOUR
     * then carries the last one added, or no value when none was new.
     */
    private void requestTours(DriverAction action)
    {
        JsonObject driver = session().driver(action.getUniqueIdDriver());
        if (driver == null)
        {
            return;
        }
        JsonArray list = driver.getAsJsonArray("tours");
        if (list == null)
        {
            list = new JsonArray();
            driver.add("tours", list);
        }
        String added = null;
        for (JsonElement element : mTours)
        {
            JsonObject tour = element.getAsJsonObject();
            String id = tour.get("uniqueId").getAsString();
            if (isRequested(tour, action) && find(list, "uniqueId", id) == null)
            {
                JsonObject item = new JsonObject();
                item.addProperty("uniqueId", id);
                item.addProperty("description", tour.get("name").getAsString());
                list.add(item);
                added = id;
            }
        }
        mService.notifyClients(StatusNotification.Type.NEW_TOUR, added);
    }

    private static boolean isRequested(JsonObject tour, DriverAction action)
    {
        if (!tour.has("number"))
        {
            return false;
        }
        switch (String.valueOf(action.getValue1()))
        {
            case "TOUR_REQ_ALL":
                return true;
            case "TOUR_REQ_MINE":
                return tour.has("driverId") && tour.get("driverId").getAsString().equals(action.getUniqueIdDriver());
            case "TOUR_REQ_BY_NO":
                return tour.get("number").getAsString().equals(action.getValue2());
            default:
                return false;
        }
    }

    /**
     * A problem photo of a task (id; value2: the file), or of a stop (value1 "Stop"), is kept with
     * it and answered with where it is kept (TaskPictureResponse, StopPictureResponse).
     */
    private void picture(DriverAction action)
    {
        JsonObject stopTour = "Stop".equals(action.getValue1()) ? tourWithStop(action.getId()) : null;
        if (stopTour != null)
        {
            JsonObject stop = find(stopTour.getAsJsonArray("stops"), "uniqueId", action.getId());
            if (!stop.has("pictures"))
            {
                stop.add("pictures", new JsonArray());
            }
            stop.getAsJsonArray("pictures").add(action.getValue2());
            mService.reply(model(pictureResponse("stopID", action), StopPictureResponse.class));
            return;
        }
        for (JsonElement tour : mTours)
        {
            for (JsonElement stop : tour.getAsJsonObject().getAsJsonArray("stops"))
            {
                JsonArray tasks = stop.getAsJsonObject().getAsJsonArray("tasks");
                JsonObject task = tasks != null ? find(tasks, "uniqueId", action.getId()) : null;
                if (task != null)
                {
                    if (!task.has("pictures"))
                    {
                        task.add("pictures", new JsonArray());
                    }
                    task.getAsJsonArray("pictures").add(action.getValue2());
                    mService.reply(model(pictureResponse("taskID", action), TaskPictureResponse.class));
                    mService.notifyClients(StatusNotification.Type.TASK_UPDATED, action.getId());
                    return;
                }
            }
        }
    }

    /**
     * The answer to an uploaded picture: its task or stop (idMember) and where it is kept.
     */
    private static JsonObject pictureResponse(String idMember, DriverAction action)
    {
        JsonObject response = new JsonObject();
        response.addProperty(idMember, action.getId());
        response.addProperty("pictureURL", "file://" + action.getValue2());
        return response;
    }

    void announce(JsonObject tour)
    {
        String id = tour.get("uniqueId").getAsString();
        boolean actual = false;
        for (JsonElement login : session().mLogins)
        {
            JsonObject driver = login.getAsJsonObject().getAsJsonObject("driver");
            actual |= driver.has("actualTourId") && driver.get("actualTourId").getAsString().equals(id);
        }
        mService.notifyClients(actual ? StatusNotification.Type.ACTUAL_TOUR_CHANGED
                : StatusNotification.Type.TOUR_OTHER_THEN_ACTUAL_TOUR_CHANGED, id);
    }
}
