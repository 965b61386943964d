/*
 * Reads on/off switches from one driver's config list. Every public getter passes its item name to
 * isEnabled, which scans the list and parses the first match. The Driver is held by reference and
 * its list is read on every call, so nothing is cached here and each answer reflects what
 * getConfig() returns at that moment. A null driver is allowed and makes every getter return
 * false.
 */
package eu.ralvara.app.helper;

import eu.ralvara.common.model.ConfigItem;
import eu.ralvara.common.model.Driver;

/**
 * The feature flags of a driver. Each flag is the driver's config item of the same name, "true"
 * or "false"; without a driver, config or item the flag is off.
 */
public class ConfigHelper
{
    /**
     * May be null; it is set once in the constructor and never replaced.
     */
    private final Driver mDriver;

    public ConfigHelper(Driver driver)
    {
        mDriver = driver;
    }

    /**
     * Scans in list order and returns at the first item whose name equals the argument exactly,
     * letter case included, so a later duplicate is ignored. parseBoolean is true only for "true"
     * in any case: "TRUE" turns a flag on, while "1", "yes", an empty value or a null value leave
     * it off. An item with a null name never matches, because equals is called on the argument.
     */
    private boolean isEnabled(String name)
    {
        if (mDriver != null && mDriver.getConfig() != null)
        {
            for (ConfigItem item : mDriver.getConfig())
            {
                if (name.equals(item.getName()))
                {
                    return Boolean.parseBoolean(item.getValue());
                }
            }
        }
        return false;
    }

    /**
     * Each getter is one linear lookup, so a caller checking several flags walks the list once per
     * flag.
     */
    public boolean areTemperatureRangesAvailable()
    {
        // The item name is the getter's own name, and an item must carry exactly this spelling to
        // count.
        return isEnabled("areTemperatureRangesAvailable");
    }

    public boolean barcodeEnabled()
    {
        return isEnabled("barcodeEnabled");
    }

    public boolean checkConnectionForCpikNavi()
    {
        return isEnabled("checkConnectionForCpikNavi");
    }

    public boolean enableZoomedViewToggle()
    {
        return isEnabled("enableZoomedViewToggle");
    }

    public boolean hasHardwareScanner()
    {
        return isEnabled("hasHardwareScanner");
    }

    public boolean hideLanguageSelection()
    {
        return isEnabled("hideLanguageSelection");
    }

    public boolean hideNaviSidebar()
    {
        return isEnabled("hideNaviSidebar");
    }

    public boolean isAdvancedSettingsEnabled()
    {
        return isEnabled("isAdvancedSettingsEnabled");
    }

    public boolean isBleDataConnectionEnabled()
    {
        return isEnabled("isBleDataConnectionEnabled");
    }

    public boolean isConfigPWRequired()
    {
        return isEnabled("isConfigPWRequired");
    }

    public boolean isDefaultStartOnBootDisabled()
    {
        return isEnabled("isDefaultStartOnBootDisabled");
    }

    public boolean isDemoToggleEnabled()
    {
        return isEnabled("isDemoToggleEnabled");
    }

    public boolean isDeviceConfigEnabled()
    {
        return isEnabled("isDeviceConfigEnabled");
    }

    public boolean isDriverIdFromTruckEnabled()
    {
        return isEnabled("isDriverIdFromTruckEnabled");
    }

    public boolean isDriverLicenceCheckEnabled()
    {
        return isEnabled("isDriverLicenceCheckEnabled");
    }

    public boolean isDrivingTimeSlEnabled()
    {
        return isEnabled("isDrivingTimeSlEnabled");
    }

    public boolean isDrivingTimesEnabled()
    {
        return isEnabled("isDrivingTimesEnabled");
    }

    public boolean isFleetboardHardware()
    {
        return isEnabled("isFleetboardHardware");
    }

    public boolean isMessagingEnabled()
    {
        return isEnabled("isMessagingEnabled");
    }

    public boolean isMilockEnabled()
    {
        return isEnabled("isMilockEnabled");
    }

    public boolean isObuConfigActive()
    {
        return isEnabled("isObuConfigActive");
    }

    public boolean isObuDiagActive()
    {
        return isEnabled("isObuDiagActive");
    }

    public boolean isPersonilazationOptionsEnabled()
    {
        // Matched with this spelling exactly; an item spelled any other way leaves the flag off.
        return isEnabled("isPersonilazationOptionsEnabled");
    }

    public boolean isPoiMgrEnabled()
    {
        return isEnabled("isPoiMgrEnabled");
    }

    public boolean isScanCtrlMissing()
    {
        return isEnabled("isScanCtrlMissing");
    }

    public boolean isTempRecCalibrationActive()
    {
        return isEnabled("isTempRecCalibrationActive");
    }

    public boolean isTemperatureSurveillanceEnabled()
    {
        return isEnabled("isTemperatureSurveillanceEnabled");
    }

    public boolean isTrailerCouplingEnabled()
    {
        return isEnabled("isTrailerCouplingEnabled");
    }

    public boolean isTrailerScanEnabled()
    {
        return isEnabled("isTrailerScanEnabled");
    }

    public boolean isTruckCouplingEnabled()
    {
        return isEnabled("isTruckCouplingEnabled");
    }

    public boolean isVehicleCouplingEnabled()
    {
        return isEnabled("isVehicleCouplingEnabled");
    }

    public boolean navigationEnabled()
    {
        return isEnabled("navigationEnabled");
    }

    public boolean scanWifiEnabledPreferences()
    {
        return isEnabled("scanWifiEnabledPreferences");
    }

    public boolean scanWifiEnabledQuickLaunch()
    {
        return isEnabled("scanWifiEnabledQuickLaunch");
    }

    public boolean setConnectionParamsInSettings()
    {
        return isEnabled("setConnectionParamsInSettings");
    }

    public boolean showAlarmsActionButton()
    {
        return isEnabled("showAlarmsActionButton");
    }

    public boolean showCompactTemperatureViewByDefault()
    {
        // This flag and showZoomedTemperatureViewByDefault are read independently, and nothing
        // here keeps both from being on.
        return isEnabled("showCompactTemperatureViewByDefault");
    }

    public boolean showMessagesActionButton()
    {
        return isEnabled("showMessagesActionButton");
    }

    public boolean showNaviActionButton()
    {
        return isEnabled("showNaviActionButton");
    }

    public boolean showNFCLoginByDefault()
    {
        return isEnabled("showNFCLoginByDefault");
    }

    public boolean showZoomedTemperatureViewByDefault()
    {
        return isEnabled("showZoomedTemperatureViewByDefault");
    }

    public boolean stopSequenceFixed()
    {
        return isEnabled("stopSequenceFixed");
    }

    public boolean trailersEnabled()
    {
        return isEnabled("trailersEnabled");
    }

    public boolean useSvrNaviReq()
    {
        return isEnabled("useSvrNaviReq");
    }

    public boolean useTitlebarWorkstateTheme()
    {
        return isEnabled("useTitlebarWorkstateTheme");
    }

    public boolean viewAlarmsEnabled()
    {
        return isEnabled("viewAlarmsEnabled");
    }

    public boolean viewEcoAssistEnabled()
    {
        return isEnabled("viewEcoAssistEnabled");
    }

    public boolean viewIGurtEnabled()
    {
        return isEnabled("viewIGurtEnabled");
    }

    public boolean viewSysNotificationsEnabled()
    {
        return isEnabled("viewSysNotificationsEnabled");
    }

    public boolean viewTailLiftEnabled()
    {
        return isEnabled("viewTailLiftEnabled");
    }

    public boolean viewTempMonitorActBtnEnabled()
    {
        return isEnabled("viewTempMonitorActBtnEnabled");
    }

    public boolean viewTourSelectActBtnEnabled()
    {
        return isEnabled("viewTourSelectActBtnEnabled");
    }

    public boolean viewToursEnabled()
    {
        return isEnabled("viewToursEnabled");
    }

    public boolean viewTrailerActBtnEnabled()
    {
        return isEnabled("viewTrailerActBtnEnabled");
    }

    public boolean viewTrailerSelectBtnEnabled()
    {
        return isEnabled("viewTrailerSelectBtnEnabled");
    }

    public boolean workstateViewEnabled()
    {
        return isEnabled("workstateViewEnabled");
    }
}
