/*
 * Builds the WorkStateHelper subclass for the current state. It reads the logged-in driver's
 * driving time data from the application singleton and takes either the on-board unit's or the
 * tachograph's work status code. It then maps that code through WORK_STATE to choose the subclass.
 */
package eu.ralvara.app.helper;

import android.content.Context;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DrivingTime;

/**
 * Creates the WorkStateHelper for the current work state of the logged-in driver.
 */
public class WorkStateHelperFactory {

    /**
     * @param useObuWorkStatus true takes the state the on-board unit reports (the live state,
     *                         for titles and theme colours) when it is known; false takes the
     *                         tachograph's state, which the timer values are based on.
     */
    public static WorkStateHelper createWorkStateHelper(Context context, boolean useObuWorkStatus) {
        Driver driver = Application.getInstance().getDriver();
        // Stays null when there is no driver or no driving time data; getWorkState turns that into
        // UNDEFINED, so an undefined helper is built, possibly with a null driver.
        Integer workStatus = null;
        if (driver != null && driver.getDrivingTimeData() != null) {
            DrivingTime drivingTime = driver.getDrivingTimeData();
            // The OBU value is used only when it is requested and non-null; otherwise the TCO
            // status is taken, which may itself be null.
            workStatus = useObuWorkStatus && drivingTime.getOBUWorkStatus() != null ?
                    drivingTime.getOBUWorkStatus() : drivingTime.getTCOWorkStatus();
        }

        switch (WorkStateHelper.WORK_STATE.getWorkState(workStatus)) {
            case NOT_WORKING:
                return new WorkStateHelperNotWorking(context, driver);
            case WORKING:
                return new WorkStateHelperWorking(context, driver);
            case PAUSE:
                return new WorkStateHelperPausing(context, driver);
            case DRIVING:
                return new WorkStateHelperDriving(context, driver);
            default:
                return new WorkStateHelperUndefined(context, driver);
        }
    }
}
