/*
 * Adds which tire is affected and how its pressure deviated from the target; only the alarm type
 * has a setter, and the tire and pressure values are read-only here.
 */
package eu.ralvara.common.model;

/**
 * A tire pressure alarm of one tire: axle (0 = spare wheel), position on the axle, measured and
 * target pressure (bar).
 */
public class TccTpmsAlarmData extends TccAlarmData {

    public enum tpmsAlarmType {
        UNKOWN,
        PRESSURE_HIGH,
        PRESSURE_LOW
    }

    /**
     * The field shares its name with the enum type; Java keeps them apart by context, so
     * declarations such as the setter's parameter still name the type.
     */
    private tpmsAlarmType tpmsAlarmType;
    /**
     * Boxed values: axle, position and both pressures may be null and need a check before unboxing
     * or arithmetic.
     */
    private Integer axle;
    private Integer position;
    private Double pressure;
    private Double targetPressure;

    public tpmsAlarmType getTpmsAlarmType() {
        return tpmsAlarmType;
    }

    public void setTpmsAlarmType(tpmsAlarmType tpmsAlarmType) {
        this.tpmsAlarmType = tpmsAlarmType;
    }

    public Integer getAxle() {
        return axle;
    }

    public Integer getPosition() {
        return position;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getTargetPressure() {
        return targetPressure;
    }
}
