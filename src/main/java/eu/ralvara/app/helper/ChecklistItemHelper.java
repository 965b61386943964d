/*
 * Static checks used when showing and completing checklists.
 */
package eu.ralvara.app.helper;

import android.text.TextUtils;
import android.view.View;

import eu.ralvara.common.model.ChecklistItem;

import java.util.List;

import static eu.ralvara.common.helper.Common.nonNullIterable;

/**
 * Rules over checklist items: a compulsory item is valid once it holds a value, a checkbox
 * (BOOLEAN) only when it is ticked; a line separates the groups of a checklist.
 */
public class ChecklistItemHelper {

    /**
     * A null or empty list has no invalid item.
     */
    public static boolean areAllCompulsoryItemsValid(List<ChecklistItem> checklist) {
        // nonNullIterable lets a null list pass as an empty one; the loop stops at the first
        // compulsory item that is not valid.
        for (ChecklistItem item : nonNullIterable(checklist)) {
            if (item.isCompulsory() && !isValid(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A line separates the groups of a checklist: it shows above the first item of a group (an
     * item whose group id differs from the item before it). The first item is passed as its own
     * predecessor and gets none.
     */
    public static int getSeparatorVisibility(ChecklistItem ci, ChecklistItem prev) {
        // Neither argument may be null, as both are dereferenced.
        return ci.getGroupId() != prev.getGroupId() ? View.VISIBLE : View.GONE;
    }

    private static boolean isValid(ChecklistItem item) {
        if (item.getValueType() == ChecklistItem.ValueType.BOOLEAN) {
            // parseBoolean is true only for "true" in any letter case; "yes", "1", an empty value
            // or a null value all leave a checkbox invalid.
            return Boolean.parseBoolean(item.getValue());
        }
        // Any other type is valid with at least one character, even a single space.
        return !TextUtils.isEmpty(item.getValue());
    }
}
