/*
 * Serializable model of one checklist entry: an id, a display number and name, a ValueType that
 * says how the string value and optional second value are read, and a compulsory flag. It also
 * holds an optional sort order, reference id, entry limit and group. Instances come from the two
 * static factories or the implicit no-arg constructor, and plain setters fill in the rest. No
 * method checks that the value matches valueType.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class ChecklistItem implements Serializable
{

    /**
     * Fixed serialization version. Changing it makes items serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 9L;

    /**
     * Java serialization writes enum constants by name, so renaming one breaks previously stored
     * items, while reordering constants does not.
     */
    public enum ValueType {
        BOOLEAN,
        INTEGER,
        DOUBLE,
        STRING,
        QUANTITY_ACTUAL,
        DROPDOWN,
        BARCODE,
        PICTURE ,
		SIGNATURE, // base64 encoded image of tbe signature
        DATE_TIME, // ISO 8601 Date/Time ( YYYY-MM-DD HH:MM:SSZ
        LHM_UP_DWN, // Value is an integer: 0 -> Up / 1-> Down switch state
        STRING_ML, // Value is a string (Multiline Input)
        LECLERC_VEHICLE_NR,
        DATE_PICKER  // Value is stored in the dd.MM.yyyy hh:mm format

    }

    private String uniqueId;
    private int number;
    private String name; // Name used to display to the user
    private ValueType valueType;
    // String representation of the value, even if valueType != STRING
    private String value;
    private String value2; // Use if more than 1 value needs to be stored
    private boolean compulsory;
    /**
     * Boxed so it can be null. Neither factory sets it, so it stays null until setSortOrder is
     * called.
     */
    private Integer sortOrder;

    /**
     * Starts null, and both factories set it to null again explicitly, so a reference id exists
     * only after setRefId.
     */
    private String strRefId = null;
    /**
     * Defaults to 0, and neither factory changes it.
     */
    private int maxEntries = 0;
    /**
     * Defaults to 0 when it is never set, and neither factory assigns it.
     */
    private int groupId;

    /**
     * Same steps as createInstance except that value2 is never set and stays null. sortOrder,
     * maxEntries and groupId keep their defaults.
     */
    public static ChecklistItem createDummy(String id, int number, String name, ValueType type, String value, boolean compulsory)
    {
        ChecklistItem newItem = new ChecklistItem();
        newItem.setUniqueId(id);
        newItem.setNumber(number);
        newItem.setName(name);
        newItem.setValueType(type);
        newItem.setValue(value);
        newItem.setCompulsory(compulsory);
        newItem.setRefId(null);
        return newItem;
    }

    /**
     * Sets every field createDummy sets plus value2. sortOrder stays null, and maxEntries and
     * groupId stay 0 until their setters are called.
     */
    public static ChecklistItem createInstance(String id, int number, String name, ValueType type, String value,boolean compulsory, String value2)
    {
        ChecklistItem newItem = new ChecklistItem();
        newItem.setUniqueId(id);
        newItem.setNumber(number);
        newItem.setName(name);
        newItem.setValueType(type);
        newItem.setValue(value);
        newItem.setValue2(value2);
        newItem.setCompulsory(compulsory);
        newItem.setRefId(null);
        return newItem;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getRefId() {
        return strRefId;
    }

    public void setRefId(String refId) {
        this.strRefId = refId;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}
