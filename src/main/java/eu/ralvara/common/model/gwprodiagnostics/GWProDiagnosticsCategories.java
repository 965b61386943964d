/*
 * Static helpers and enums for the GW Pro diagnostics categories. getInitState() works out a
 * category's check state from its previous state and its activation. copySignalsList() and
 * buildCategorySignalsList() build new lists of signal copies, so changes to those lists do not
 * reach the source.
 */
package eu.ralvara.common.model.gwprodiagnostics;

import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBUSignal;

import java.util.ArrayList;

/**
 * Names and helpers shared by the GW Pro diagnostics categories: the check state of a category,
 * the groups, the fields a user can edit, and the signal lists a category shows.
 */
public class GWProDiagnosticsCategories {

    /**
     * TODO: to be checked by the user, OK / NOK: checked with that result, NOT_ACTIVATED: the
     * category is switched off on the OBU and not checked.
     */
    public enum CategoryState {
        TODO,
        OK,
        NOK,
        NOT_ACTIVATED
    }

    public enum DiagnosticsCategories {
        GROUP_ALL,
        GROUP_RS232
    }

    public enum UserInputFields {
        STATUS,
        COMMENT,
        TOGGLE_COOLUNIT
    }

    /**
     * State of a category after its config was read: an activated category keeps a check result
     * it already has and is TODO otherwise; a category not activated is NOT_ACTIVATED.
     */
    public static CategoryState getInitState(CategoryState state, Boolean isActivated) {
        // Both FALSE and null count as not activated; for example, (OK, null) gives NOT_ACTIVATED.
        if (!Boolean.TRUE.equals(isActivated)) {
            return CategoryState.NOT_ACTIVATED;
        }
        if (state == null || state == CategoryState.NOT_ACTIVATED) {
            return CategoryState.TODO;
        }
        return state;
    }

    /**
     * A list of copies of the signals; null stays null.
     */
    public static ArrayList<OBUSignal> copySignalsList(ArrayList<OBUSignal> signals) {
        if (signals == null) {
            return null;
        }
        ArrayList<OBUSignal> copy = new ArrayList<>(signals.size());
        for (OBUSignal s : signals) {
            // Null entries are kept as null, so the copy has the same size and order as the
            // source.
            copy.add(s != null ? s.getCopy() : null);
        }
        return copy;
    }

    /**
     * Copies of the named signals in the order of the names; names the OBU does not send are left
     * out.
     */
    public static ArrayList<OBUSignal> buildCategorySignalsList(String[] signalNames, GWProSignals signals) {
        ArrayList<OBUSignal> list = new ArrayList<>();
        if (signalNames != null && signals != null) {
            for (String name : signalNames) {
                // The second argument is passed as null. A name that getSignal does not resolve
                // returns null and is skipped.
                OBUSignal s = signals.getSignal(name, null);
                if (s != null) {
                    list.add(s.getCopy());
                }
            }
        }
        return list;
    }
}
