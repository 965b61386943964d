package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Reply marker: the connected OBU does not support the temperature recorder calibration.
 * Must not extend GWProTempRecCalibration, which the reply routing tests first.
 */
public class GWProTempRecCalibrationNotSupported implements Serializable {
}
