/*
 * Translates an eco status code into the drawable and colour resource ids used by the eco screens.
 * A drawable id of 0 means none.
 */
package eu.ralvara.app.fragment;

import eu.ralvara.app.R;

/**
 * Maps an eco status code to the traffic-light icon and colour of the eco screens: 1 good (green),
 * 2 average (yellow), 3 poor (red). Any other code, or none, shows no icon and the default text
 * colour.
 */
public class EcoWidgetBuilder {

    private static final int STATUS_GOOD = 1;
    private static final int STATUS_AVERAGE = 2;
    private static final int STATUS_POOR = 3;

    /**
     * Null and unknown codes return 0, which is not a resource id, so no drawable is shown.
     */
    public static int getResIdForEcoStatus(Integer status) {
        if (status == null) {
            return 0;
        }
        // Null was handled above, so the switch unboxes a real value.
        switch (status) {
            case STATUS_GOOD:
                return R.drawable.background_eco_state_green;
            case STATUS_AVERAGE:
                return R.drawable.background_eco_state_yellow;
            case STATUS_POOR:
                return R.drawable.background_eco_state_red;
            default:
                return 0;
        }
    }

    /**
     * Unlike the drawable mapping, this method never returns 0: null and unknown codes fall back
     * to text_default, so a code of 4 gives text_default.
     */
    public static int getResColorIdForEcoStatus(Integer status) {
        if (status == null) {
            return R.color.text_default;
        }
        switch (status) {
            case STATUS_GOOD:
                return R.color.eco_state_green;
            case STATUS_AVERAGE:
                return R.color.eco_state_yellow;
            case STATUS_POOR:
                return R.color.eco_state_red;
            default:
                return R.color.text_default;
        }
    }
}
