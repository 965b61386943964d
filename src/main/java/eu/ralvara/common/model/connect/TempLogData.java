/*
 * Collects the raw parts of a temperature log as they arrive and parses them on demand.
 * addMoreData() stores a copy of each non-null part, so later changes to the caller's array do not
 * reach the log. getMoreDataFlag() looks only at the last part. getEntries() parses every stored
 * part again on each call, and getLastEventTimestamp() builds on that list.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The temperature log read from the OBU over BLE, as received in one or more parts.
 *
 * Each part starts with a flag byte (bit 0 set: more parts follow), then records, each led by its
 * type byte; numbers are big-endian, timestamps in seconds:
 * - 0x01 temperature record: timestamp (4), config id (1), count n (1, at most 8), n states (1
 *   each), n values (2 each, unsigned);
 * - 0x00 event record: timestamp (4), event code (1), event state (1), event data (4).
 * Reading a part stops at an unknown or cut-off record.
 */
public class TempLogData implements Serializable {

    private static final int TYPE_EVENT = 0x00;
    private static final int TYPE_TEMPREC = 0x01;

    private ArrayList<byte[]> parts = new ArrayList<>();

    public TempLogData(byte[] firstPart) {
        addMoreData(firstPart);
    }

    public void addMoreData(byte[] part) {
        if (part != null) {
            parts.add(part.clone());
        }
    }

    /**
     * True if the last part received says that more parts follow.
     */
    public boolean getMoreDataFlag() {
        if (parts.isEmpty()) {
            return false;
        }
        byte[] last = parts.get(parts.size() - 1);
        // An empty part counts as having no flag set.
        return last.length > 0 && (last[0] & 0x01) != 0;
    }

    /**
     * Timestamp (seconds) of the last event record received, null when there is none. The rest of
     * the log is requested from there on.
     */
    public Long getLastEventTimestamp() {
        Long ts = null;
        for (TempLogEntry e : getEntries()) {
            if (e.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {
                ts = e.getTimestamp();
            }
        }
        return ts;
    }

    /**
     * All records of all parts, in the order received.
     */
    public ArrayList<TempLogEntry> getEntries() {
        ArrayList<TempLogEntry> entries = new ArrayList<>();
        for (byte[] part : parts) {
            // Index 0 holds the flag byte, so records start at index 1.
            int pos = 1;
            while (pos < part.length) {
                int type = part[pos] & 0xff;
                // A temperature record needs 7 bytes before its states and values can be sized.
                if (type == TYPE_TEMPREC && pos + 7 <= part.length) {
                    long ts = u32(part, pos + 1);
                    int configId = part[pos + 5] & 0xff;
                    int n = part[pos + 6] & 0xff;
                    int end = pos + 7 + n * 3;
                    // With n = 2 starting at pos 1, the record ends at 1 + 7 + 6 = 14. A count
                    // over 8, or a record that runs past the end of the part, stops this part.
                    if (n > 8 || end > part.length) {
                        break;
                    }
                    byte[] states = new byte[n];
                    int[] values = new int[n];
                    for (int k = 0; k < n; k++) {
                        states[k] = part[pos + 7 + k];
                        // The values follow all n state bytes; value k is the big-endian pair at
                        // pos + 7 + n + 2k.
                        values[k] = ((part[pos + 7 + n + 2 * k] & 0xff) << 8) | (part[pos + 8 + n + 2 * k] & 0xff);
                    }
                    entries.add(new TempLogEntry(ts, (byte) TYPE_TEMPREC, configId, states, values));
                    pos = end;
                } else if (type == TYPE_EVENT && pos + 11 <= part.length) {
                    long ts = u32(part, pos + 1);
                    byte[] data = new byte[]{part[pos + 7], part[pos + 8], part[pos + 9], part[pos + 10]};
                    entries.add(new TempLogEntry(ts, (byte) TYPE_EVENT, part[pos + 5], part[pos + 6], data));
                    pos += 11;
                } else {
                    // break leaves only the inner loop, so the next part is still read.
                    break;
                }
            }
        }
        return entries;
    }

    public TempLogData getCopy() {
        // A null first part adds nothing, so the copy starts empty and then gets its own copy of
        // each part.
        TempLogData copy = new TempLogData(null);
        for (byte[] part : parts) {
            copy.addMoreData(part);
        }
        return copy;
    }

    private static long u32(byte[] b, int pos) {
        // The first byte is widened to long before the shift, so a byte of 0x80 or more does not
        // make the result negative.
        return ((long) (b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }
}
