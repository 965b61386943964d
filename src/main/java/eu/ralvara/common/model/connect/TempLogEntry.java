/*
 * Stores one temperature-log record as either an event, with a code, a state and data bytes, or a
 * temperature record, with a config id and parallel state and value arrays. The type byte selects
 * the kind: getEntryType and toString both read 0x00 as an event and 0x01 as a temperature record.
 * Each constructor copies the arrays it is given, and the two shorter constructors leave the other
 * kind's fields at zero or null. toString renders the record as one text line using shared static
 * formatters.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class TempLogEntry implements Serializable
{
    private byte 	type = 0x00;
    private long 	timestamp = 0;

    private int 	configId = 0;

    private byte[]    states = null;
    private int[]     values = null;

    private byte eventCode = 0x00;
    private byte eventState = 0x00;
    private byte[] eventData = null;

    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    /**
     * The explicit positive and negative subpatterns give every value a sign, and the US symbols
     * make the decimal separator a dot; with the HALF_UP rounding set below, 25.25 prints as
     * "+25.3 °C".
     */
    private static final DecimalFormat decf = new DecimalFormat("+0.0 \u00b0C;-0.0 \u00b0C", symbols);
    static {
        decf.setRoundingMode(RoundingMode.HALF_UP);
    }
    /**
     * Formats dates as day.month.year with 24-hour time, in the JVM default time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public enum TempLogEntryType
    {
        UNKNOWN,
        EVENT,
        TEMPREC
    }

    public TempLogEntry(long timestamp, byte type, int configId, byte[] states, int[] values, byte eventCode, byte eventState, byte[] eventData)
    {
        this.timestamp = timestamp;
        this.type = type;
        this.configId = configId;
        this.states = states != null ? Arrays.copyOf(states, states.length) : null;
        this.values = values != null ? Arrays.copyOf(values, values.length) : null;
        this.eventCode = eventCode;
        this.eventState = eventState;
        this.eventData = eventData != null ? Arrays.copyOf(eventData, eventData.length) : null;
    }

    // constructor for normal temperature records
    public TempLogEntry(long timestamp, byte type, int configId, byte[] states, int[] values)
    {
        this.timestamp = timestamp;
        this.type = type;
        this.configId = configId;
        this.states = states != null ? Arrays.copyOf(states, states.length) : null;
        this.values = values != null ? Arrays.copyOf(values, values.length) : null;
    }

    // constructor for event records
    public TempLogEntry(long timestamp, byte type, byte eventCode, byte eventState, byte[] eventData)
    {
        this.timestamp = timestamp;
        this.type = type;
        this.eventCode = eventCode;
        this.eventState = eventState;
        this.eventData = eventData != null ? Arrays.copyOf(eventData, eventData.length) : null;
    }

    /**
     * Compares every field, and compares arrays by content through Arrays.equals, so two entries
     * built from equal arrays match even though each holds its own copy.
     */
    public boolean equals(TempLogEntry tl) {
        return timestamp == tl.getTimestamp()
            && type == tl.getType()
            && configId == tl.getConfigId()
            && Arrays.equals(states, tl.getStates())
            && Arrays.equals(values, tl.getValues())
            && eventCode == tl.getEventCode()
            && eventState == tl.getEventState()
            && Arrays.equals(eventData, tl.getEventData())
            ;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public byte getType()
    {
        return type;
    }

    public TempLogEntryType getEntryType()
    {
        // Any type byte other than 0x00 or 0x01 maps to UNKNOWN.
        if(this.type == 0x00)
        {
            return TempLogEntryType.EVENT;
        }
        else if (type == 0x01)
        {
            return TempLogEntryType.TEMPREC;
        }
        else
        {
            return TempLogEntryType.UNKNOWN;
        }
    }

    public byte getEventCode()
    {
        return this.eventCode;
    }

    public byte getEventState()
    {
        return this.eventState;
    }

    public byte[] getEventData()
    {
        return this.eventData;
    }

    public int getConfigId()
    {
        return this.configId;
    }

    public byte[] getStates()
    {
        return this.states;
    }

    public int[] getValues()
    {
        return this.values;
    }


    @Override
    public String toString()
    {
        // An event line prints the first four bytes of eventData as hex pairs, so eventData must
        // hold at least four bytes whenever the type is 0x00.
        if(this.type == 0x00)
        {
            // event record
            return "ED c:"+ eventCode +" s:"+ eventState +" d:["+String.format("%02X %02X %02X %02X",
                    eventData[0],eventData[1],eventData[2],eventData[3])+"] ts:"+sdf.format(new Date(timestamp * 1000L));
        }
        else if ( this.type == 0x01)
        {
            // temperature records
            String ret = "RD c:"+this.configId;
            // The per-sensor part is appended only when both arrays exist, have equal length and
            // hold one to eight entries; otherwise the line carries just the config id and the
            // timestamp.
            if(this.states != null && this.values != null && states.length > 0 && states.length <= 8 && values.length == states.length)
            {
                for(int k=0;k<states.length;k++)
                {
                    String tmp = "-";
                    // A value is converted only when its state is 0x01 or 0x02, and "-" is printed
                    // otherwise; the conversion divides by ten and subtracts 60, e.g. 853 gives
                    // 85.3 - 60.0 = 25.3, printed as "+25.3 °C".
                    if (this.states[k] == 0x01 || this.states[k] == 0x02)
                    {
                        tmp = decf.format(this.values[k] / 10.0 - 60.0);
                    }
                    ret += " s"+k+":"+this.states[k]+" v"+k+":"+tmp;
                }
            }
            // The timestamp is taken as seconds and multiplied by 1000, because Date expects
            // milliseconds.
            ret += " ts:"+sdf.format(new Date(timestamp * 1000L));
            return ret;
        }
        else
        {
            // Any other type byte yields the fixed text "Error".
            return "Error";
        }
    }
}
