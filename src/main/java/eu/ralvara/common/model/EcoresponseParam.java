/*
 * Holds one eco parameter and flattens its detail rows into a plain Number table for code that
 * does not know DetailRow.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One evaluated eco parameter: its value, its status code and its detail rows.
 */
public class EcoresponseParam implements Serializable {

    /**
     * One detail row: actual value, target value and the status code of the actual value.
     */
    public static class DetailRow implements Serializable {
        private Double actual;
        private Double target;
        private Integer status;
    }

    private Double value;
    private Integer status;
    private ArrayList<DetailRow> detailRows;

    public Double getValue() {
        return value;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * The detail rows as {actual (Double), target (Double), status (Integer)}, or null without
     * rows.
     */
    public Number[][] getDetailTable() {
        if (detailRows == null) {
            return null;
        }
        // One table row per detail row, in the same order; an empty list gives a zero-length
        // table, and only a missing list gives null.
        Number[][] table = new Number[detailRows.size()][];
        for (int i = 0; i < detailRows.size(); i++) {
            DetailRow row = detailRows.get(i);
            // Fixed column order actual, target, status; a null field stays a null cell, e.g. a
            // row with actual 7.5, no target and status 2 gives {7.5, null, 2}.
            table[i] = new Number[] { row.actual, row.target, row.status };
        }
        return table;
    }
}
