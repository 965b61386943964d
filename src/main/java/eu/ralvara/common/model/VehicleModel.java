/*
 * Holds the values read from the device next to the user's pending choices for the vehicle
 * adapter. init resets every field, setting d8ValuesBox to NA and offering all D8 values. getCopy
 * returns an independent copy with its own offer list, so editing one list leaves the other
 * untouched.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Vehicle adapter part of the device config (tachograph D8 line, tachograph download, FMS data).
 * The *Box values are the ones read from the device; the others hold a pending user change
 * (null = unchanged). tcoD8List lists the D8 values offered to the user.
 */
public class VehicleModel implements Serializable {

    public enum VehicleD8Values {
        NA,
        AUS,
        AN,
        AN_STONERIDGE,
        MANUELLE_FAHRERANMELDUNG
    }

    /**
     * All fields start null; before init there is neither a device value nor an offer list.
     */
    public VehicleD8Values d8Values = null;
    public VehicleD8Values d8ValuesBox = null;
    public ArrayList<VehicleD8Values> tcoD8List = null;
    public Boolean dlValuesBox = null;
    public Boolean tcoDownload = null;
    public Boolean fmsDataBox = null;
    public Boolean fmsData = null;

    public void init() {
        d8Values = null;
        d8ValuesBox = VehicleD8Values.NA;
        // Every enum constant in declaration order; the ArrayList wrapper matters because
        // Arrays.asList alone is fixed-size and throws on add or remove.
        tcoD8List = new ArrayList<>(Arrays.asList(VehicleD8Values.values()));
        dlValuesBox = null;
        tcoDownload = null;
        fmsDataBox = null;
        fmsData = null;
    }

    public VehicleModel getCopy() {
        VehicleModel copy = new VehicleModel();
        copy.d8Values = d8Values;
        copy.d8ValuesBox = d8ValuesBox;
        copy.tcoD8List = (tcoD8List != null) ? new ArrayList<>(tcoD8List) : null;
        copy.dlValuesBox = dlValuesBox;
        copy.tcoDownload = tcoDownload;
        copy.fmsDataBox = fmsDataBox;
        copy.fmsData = fmsData;
        return copy;
    }
}
