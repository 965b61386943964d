/*
 * Container for a device's configuration: its type and state enums and four sub-models for
 * temperature loggers, the vehicle adapter, the header and digital inputs. init creates any
 * missing sub-model, and getCopy deep-copies the present ones through their own getCopy methods.
 */
package eu.ralvara.common.model;

import eu.ralvara.common.model.boxconfig.tct.HeaderModel;

import java.io.Serializable;

public class DeviceConfig implements Serializable {

    public enum Type {
        UNDEFINED,
        TCTRUCK,
    }

    public enum State {
        UNDEFINED,
        READ,
        CHANGED,
        CHANGED_REQ_REBOOT,
        WRITING,
        WRITING_REQ_REBOOT,
        REBOOTING
    }

    public enum ConfigurableParams {
        UNDEFINED,
        TEMP_LOGGER_1,
        TEMP_LOGGER_2,
        TEMP_USE_DIGINS,
        VEH_DRIVERID,
        VEH_USE_TCO8,
        VEH_USE_TCORDL,
        VERH_USE_FMS,
        DIGIN_1,
        DIGIN_2,
        DIGIN_3,
        DIGIN_4
    }

    public enum Cmd {
        UNDEFINED,
        CONFIRM_IMEI,
        CHANGE,
        DOITNOW
    }


    // Current type of configuration state
    public State state;

    // Current type of device config
    public Type type;

    // Current temperaturelogger config
    public DeviceConfigTemper devConfigTemper = null;

    // Current vehicle adapter config (CAN bus)
    public VehicleModel devConfigVehicle = null;

    // Current device header (device type and version, device ID, channel definition)
    public HeaderModel devConfigHeader = null;

    // Current digital inputs
    public DeviceConfigDigIn devConfigDigIn = null;

    /**
     * Fills only null sub-models, so it can be called repeatedly and leaves existing ones
     * untouched. state and type are not set here and stay null until assigned.
     */
    public void init() {
        if (devConfigTemper == null) {
            devConfigTemper = new DeviceConfigTemper();
            devConfigTemper.init();
        }

        if (devConfigVehicle == null) {
            devConfigVehicle = new VehicleModel();
            devConfigVehicle.init();
        }

        if (devConfigHeader == null) {
            // The header is built directly from its constructor with no init call, unlike the
            // other three sub-models.
            devConfigHeader = new HeaderModel(null, null, -1,-1);
        }

        if (devConfigDigIn == null) {
            devConfigDigIn = new DeviceConfigDigIn();
            devConfigDigIn.init();
        }
    }

    public DeviceConfig getCopy() {
        DeviceConfig cfg = new DeviceConfig();
        // Enum values are shared as they are, and each null sub-model stays null in the copy.
        cfg.type = this.type;
        cfg.state = this.state;
        cfg.devConfigHeader = (devConfigHeader != null) ? devConfigHeader.getCopy() : null;
        cfg.devConfigTemper = (devConfigTemper != null) ? devConfigTemper.getCopy() : null;
        cfg.devConfigVehicle = (devConfigVehicle != null) ? devConfigVehicle.getCopy() : null;
        cfg.devConfigDigIn = (devConfigDigIn != null) ? devConfigDigIn.getCopy() : null;
        return cfg;
    }
}
