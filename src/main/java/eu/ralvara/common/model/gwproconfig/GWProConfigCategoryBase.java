/*
 * Provides shared state and defaults for the GW Pro config categories. A subclass's init(other,
 * obu) copies state from another instance, and RS232Config.getCopy() is built on that. The
 * defaults of applyParamChange, isConfigCompleteSubItmes and requiresSignalUpdates return false,
 * true and false, so a subclass overrides only those it needs. getMaxLenCommentText() reads the
 * limit from the capabilities of the device type.
 */
package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.helper.OBUHelper;
import eu.ralvara.common.model.OBU;

import java.io.Serializable;

/**
 * Base of the GW Pro config categories. isActivated: whether the category is switched on; null
 * means not read and not edited. mObu is the device the category belongs to.
 */
public abstract class GWProConfigCategoryBase implements Serializable {

    protected Boolean isActivated = null;
    protected OBU mObu = null;

    /**
     * Takes over the activation of other (null other: not set) and the device.
     */
    public void init(GWProConfigCategoryBase other, OBU obu) {
        mObu = obu;
        isActivated = (other != null) ? other.isActivated : null;
    }

    public void clearValues() {
        isActivated = null;
    }

    public Boolean isActivated() {
        return isActivated;
    }

    /**
     * Applies a user edit of the given field; true if the field belongs to this category.
     */
    public boolean applyParamChange(String key, String value) {
        return false;
    }

    /**
     * True if other holds an edit of a sub-item that differs from this category.
     */
    public abstract boolean isChangeDetectedSubItems(GWProConfigCategoryBase other);

    public boolean isConfigCompleteSubItmes(GWProConfigCategoryBase other) {
        return true;
    }

    public boolean requiresSignalUpdates() {
        return false;
    }

    public OBU.OBUType getObuType() {
        // With no device set there is no type, and getMaxLenCommentText then passes null on to
        // OBUHelper.
        return (mObu != null) ? mObu.getType() : null;
    }

    /**
     * True if other's activation differs from this one's (null counts as a value of its own).
     */
    public boolean hasCategoryActiveValueChanged(GWProConfigCategoryBase other) {
        if (other == null) {
            return false;
        }
        // For example, null against TRUE is a change and null against null is not, while FALSE
        // against null is a change because equals(null) is false.
        return (isActivated == null) ? (other.isActivated != null) : !isActivated.equals(other.isActivated);
    }

    /**
     * Longest comment the device of this category accepts.
     */
    public int getMaxLenCommentText() {
        return OBUHelper.getCapabilities(getObuType()).getCommentMaxLength();
    }

    /**
     * Cuts the text to at most maxLen characters; null stays null.
     */
    public static String cutString(String text, int maxLen) {
        // A negative maxLen returns the text unchanged; "abcdef" with maxLen 4 gives "abcd".
        if (text != null && maxLen >= 0 && text.length() > maxLen) {
            return text.substring(0, maxLen);
        }
        return text;
    }
}
