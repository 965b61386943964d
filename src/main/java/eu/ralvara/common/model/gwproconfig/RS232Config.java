/*
 * Config category for one RS232 port, built on GWProConfigCategoryBase. The index is fixed at
 * construction. init(other, obu) takes activation, type and product from other, and getCopy()
 * builds a new port with the same index and runs init with this as the source and the same OBU.
 * clearValues(group) resets activation, type and product only for the groups that concern this
 * port.
 */
package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.model.OBU;

/**
 * One RS232 port (index 1 or 2) of the OBU: what kind of device is connected (type) and which
 * product it is.
 */
public class RS232Config extends GWProConfigCategoryBase {

    public enum rs232_type {
        NONE,
        COOLING_SYSTEM,
        LOCK_SYSTEM
    }

    public enum rs232_product {
        NONE,
        IBOX,
        DATATRAC,
        MB_TU85_100,
        MBTDJS,
        MBTDJS_EL,
        MB_TEJ100,
        TRS,
        TFV150,
        TE30,
        TRANSP_ELB_LOCK
    }

    private int index;
    private rs232_type type;
    private rs232_product product;

    public RS232Config(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public rs232_type getType() {
        return type;
    }

    public rs232_product getProduct() {
        return product;
    }

    /**
     * Takes over activation, type and product of other; a null other clears them.
     */
    public void init(RS232Config other, OBU obu) {
        super.init(other, obu);
        type = (other != null) ? other.getType() : null;
        product = (other != null) ? other.getProduct() : null;
    }

    public RS232Config getCopy() {
        RS232Config copy = new RS232Config(index);
        // Passing this copies activation, type and product in one step; enum values need no deeper
        // copy.
        copy.init(this, mObu);
        return copy;
    }

    /**
     * A null or empty group, GROUP_RS232 or GROUP_ALL clears this port; any other group leaves it.
     */
    public void clearValues(String group) {
        if (group == null || group.length() == 0
                || GWProConfigCategories.UserInputFields.GROUP_RS232.toString().equals(group)
                || GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(group)) {
            super.clearValues();
            type = null;
            product = null;
        }
    }

    /**
     * A type or product set in other that differs from this port is a change.
     */
    @Override
    public boolean isChangeDetectedSubItems(GWProConfigCategoryBase other) {
        // other must be a non-null RS232Config. Any other class makes the cast throw
        // ClassCastException, and a null other throws when its type is read.
        RS232Config otherRs232 = (RS232Config) other;
        // A null type or product in other means not edited and never counts. For example, other
        // type LOCK_SYSTEM against this NONE is a change.
        return (otherRs232.getType() != null && otherRs232.getType() != type)
                || (otherRs232.getProduct() != null && otherRs232.getProduct() != product);
    }
}
