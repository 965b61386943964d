package eu.ralvara.common.model.gwprodiagnostics;

import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUSignal;
import eu.ralvara.common.model.gwproconfig.RS232Config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("serial")
public class RS232Diagnostics extends RS232Config
{
  /**
   * Signal names shown for the category when the device index is 1; the last entry is also the
   * signal whose value updateSignalsFromObu hands to the cool unit decoder.
   */
  public static String[] signalNamesReader1 = new String[]
  {
      "int_Temp1", 
      "int_Temp2", 
      "int_Temp3", 
      "int_Temp4", 
      "int_ValueTemperatureSensor5", 
      "int_ValueTemperatureSensor6", 
      "int_ValueTemperDigin1", 
      "int_ValueTemperDigin2", 
      "int_ValueTemperDigin3", 
      "int_ValueTemperDigin4", 
      "int_TemperatureVector_Tx"
  };
  /**
   * Counterpart of signalNamesReader1, used for every index other than 1; its last entry is the
   * temperature vector read for that device.
   */
  public static String[] signalNamesReader2 = new String[] 
  {
      "int_Temp1_2", 
      "int_Temp2_2", 
      "int_Temp3_2", 
      "int_Temp4_2", 
      "int_ValueTemperatureSens5_2", 
      "int_ValueTemperatureSens6_2", 
      "int_ValueTemperDigin1_2", 
      "int_ValueTemperDigin2_2", 
      "int_ValueTemperDigin3_2", 
      "int_ValueTemperDigin4_2", 
      "int_TemperatureVector_Tx_2"
  };
  
  /**
   * Signals shown for this category; updateSignalsFromObu rebuilds the list, and init takes it
   * through copySignalsList instead of sharing the source reference.
   */
  private ArrayList<OBUSignal> signals2Display =  null;
  private GWProDiagnosticsCategories.CategoryState state;
  private String comment;
  private Date signalTimestamp = null;
  private Long totalEngineHours;
  /**
   * Return air and set point temperatures in kelvin as stored by the decoders; a slot is null when
   * that zone or unit gave no valid reading, and the whole array is null when nothing was decoded.
   */
  private Float returnAir[];
  private Float setPoint[]; 
  /**
   * Fuel level in percent, or one of the negative FUEL_LEVEL_CARRIER_* markers set by the Carrier
   * decoder; null when not reported or rejected.
   */
  private Integer fuelLevel;
  /**
   * Cool unit activity as decoded by parseAed45; the requested flag below is only set from the GUI
   * through applyDiagnosticsUiChange and is not derived from decoded data here.
   */
  private Boolean bCoolUnitActive;
  private Boolean bCoolUnitActiveRequested;
  /**
   * Raw advanced-controller flag written by parseCarrierAed15; isCarrierAdvancedController exposes
   * it only for cooling system devices of product DATATRAC.
   */
  private Boolean carrierAdvancedControllerFlag;
  
  /**
   * Negative markers stored by parseCarrierAed15 when the fuel byte has bit 7 clear: bit 0 clear
   * gives OK (-1) and bit 0 set gives NOK (-2). Because they are negative, they cannot collide
   * with a 0..100 percentage.
   */
  public static int FUEL_LEVEL_CARRIER_OK           = -1;
  public static int FUEL_LEVEL_CARRIER_NOK          = -2;

  ////////////////////////////////////////////////////////////////////////////////////////////////
  public RS232Diagnostics(int index)
  {
    // The index also selects the signal set in updateSignalsFromObu: 1 uses the reader 1 names and
    // temperature vector, and any other value uses the reader 2 set.
    super(index);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  public void setSignalTimestamp(Date timestamp)
  {
    this.signalTimestamp = timestamp;
  }
  
  public Date getSignalTimestamp()
  {
    return this.signalTimestamp;
  }
  
  public ArrayList<OBUSignal> getCategorySignals()
  {
    return signals2Display;
  }
  
  public void setCategorySignals(ArrayList<OBUSignal> signals)
  {
    this.signals2Display = signals;
  }
  
  public void setState(GWProDiagnosticsCategories.CategoryState newState)
  {
    this.state = newState;
  }
  
  public GWProDiagnosticsCategories.CategoryState getState()
  {
    return state;
  }
  
  public String getComment()
  {
    return this.comment;
  }

  public void setComment(String text)
  {
    // The text is passed through cutString with the limit from getMaxLenCommentText() before it is
    // stored; init copies a source comment directly without this step.
    this.comment = cutString(text, getMaxLenCommentText());
  }
  
  /**
   * Get current reading of total engine hours for the RS232 device.
   */
  public Long getTotalEngineHours()
  {
    return totalEngineHours;
  }

  /**
   * Set current reading of total engine hours for the RS232 device.
   */
  public void setTotalEngineHours(Long totalEngineHours)
  {
    this.totalEngineHours = totalEngineHours;
  }
  
  /**
   * Get current reading of cool unit return air temperatures.
   */
  public Float[] getReturnAirValues()
  {
    return returnAir;
  }

  /**
   * Set current reading of cool unit return air temperatures.
   */
  public void setReturnAirValues(Float[] returnAir)
  {
    this.returnAir = returnAir;
  }
  
  /**
   * Get current reading of cool unit set point temperatures.
   */
  public Float[] getSetPointValues()
  {
    return setPoint;
  }

  /**
   * Set current reading of cool unit set point temperatures.
   */
  public void setSetPointValues(Float[] setPoint)
  {
    this.setPoint = setPoint;
  }  
  
  public Integer getFuelLevel()
  {
    return fuelLevel;
  }

  public void setFuelLevel(Integer fuelLevel)
  {
    this.fuelLevel = fuelLevel;
  } 

  public Boolean isCoolUnitActive()
  {
    return bCoolUnitActive;
  }

  public void setCoolUnitActive(Boolean bCoolUnitActive)
  {
    this.bCoolUnitActive = bCoolUnitActive;
  }

  public Boolean isCoolUnitActiveRequested()
  {
    return bCoolUnitActiveRequested;
  }

  public void setCoolUnitActiveRequested(Boolean bValue)
  {
    this.bCoolUnitActiveRequested = bValue;
  }

  public Boolean getCarrierAdvancedControllerFlag()
  {
    return carrierAdvancedControllerFlag;
  }

  public void setCarrierAdvancedControllerFlag(Boolean carrierAdvancedControllerFlag)
  {
    this.carrierAdvancedControllerFlag = carrierAdvancedControllerFlag;
  }
  /**
   * Getter for DataTrac Advanced Controller type flag.
   * @return Carrier DataTrac controller is identified as advanced controller. Otherwise null is set - not known.
   */
  public Boolean isCarrierAdvancedController()
  {
    // Both conditions must hold, so a stored flag is not reported once the type or product is
    // something else. The flag itself is still null if no Carrier frame has been decoded yet.
    if ((getType() == RS232Config.rs232_type.COOLING_SYSTEM) && (getProduct() == RS232Config.rs232_product.DATATRAC))
      return carrierAdvancedControllerFlag;
    
    /* return NULL if controller type is not known, or controller is not datatrac connected. */
    return null;
  }
  
  
  ////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public RS232Diagnostics getCopy()
  {
    // The copy is filled through init, which copies the signal list via copySignalsList and clones
    // the temperature arrays, so the two objects do not share those arrays; mObu is passed on as
    // it is.
    RS232Diagnostics ret = new RS232Diagnostics(this.getIndex());
    ret.init(this, mObu);    
    return ret;
  }
  
  public void setConfigFromObuConfig(RS232Config rs232, OBU obu)
  {
    if (rs232 != null)
    {
      if ((this.hasCategoryActiveValueChanged(rs232) == false) &&
          ((this.state != null) && (this.state != GWProDiagnosticsCategories.CategoryState.TODO)))
      {
        /* Values are only taken over if the category activation changed
         * or the state is still 'to do'.
         */
        return;
      }
      
      // This check runs before super.init(...), so it still compares against the configuration
      // held before this update. Clearing the state lets getInitState start afresh for the new
      // activation.
      if (this.hasCategoryActiveValueChanged(rs232))
      {
        this.state = null;               
      }
      super.init(rs232, obu);
      // getInitState receives the possibly cleared state and the activation value now held in
      // isActivated, and its result becomes the state used after the update.
      this.state = GWProDiagnosticsCategories.getInitState(this.state, this.isActivated);
    }
  }

  public void init(RS232Diagnostics src, OBU obu)
  {
    // super.init runs first and is called even for a null source. Afterwards, either every
    // diagnostics field is copied from src or all of them are reset to null.
    super.init(src, obu);
    if (src != null)
    {
      this.state = src.getState();
      this.comment = src.getComment();
      this.signals2Display = GWProDiagnosticsCategories.copySignalsList(src.getCategorySignals());
      this.signalTimestamp = src.getSignalTimestamp();
      this.totalEngineHours = src.getTotalEngineHours();
      this.fuelLevel = src.getFuelLevel();
      this.bCoolUnitActive = src.isCoolUnitActive();
      this.bCoolUnitActiveRequested = src.isCoolUnitActiveRequested();
      this.carrierAdvancedControllerFlag = src.getCarrierAdvancedControllerFlag();
      // The arrays are reset before the null check, so a source without readings leaves this
      // object without them too. Otherwise, a clone gives this object its own array.
      this.returnAir = null;
      Float[] srcTemp = src.getReturnAirValues();
      if (srcTemp != null)
      {
        this.returnAir = srcTemp.clone();
      }
      this.setPoint = null;
      srcTemp = src.getSetPointValues();
      if (srcTemp != null)
      {
        this.setPoint = srcTemp.clone();
      }
    }
    else
    {
      this.state = null;
      this.comment = null;
      this.signals2Display = null;
      this.signalTimestamp = null;
      this.totalEngineHours = null;
      this.fuelLevel = null;
      this.bCoolUnitActive = null;
      this.bCoolUnitActiveRequested = null;
      this.returnAir = null;
      this.setPoint = null;
      this.carrierAdvancedControllerFlag = null;
    }    
  }
  
  @Override
  public void clearValues(String groupID)
  {
    /* In case there is no group ID or 'GROUP_RS232' group to what 
     * current RS232 instance is included we clear values.
     */
    if ((groupID == null) ||
        (groupID.length() == 0) ||
        (GWProDiagnosticsCategories.DiagnosticsCategories.GROUP_RS232.toString().equals(groupID)))
    {
      // Only a null or empty group ID, or the GROUP_RS232 group, clears anything; any other group
      // leaves this instance untouched. Besides the inherited values, only state, comment,
      // displayed signals and timestamp are reset; decoded readings such as set points and fuel
      // level keep their last values.
      super.clearValues(groupID);
      this.state = null;
      this.comment = null;
      this.signals2Display = null;
      this.signalTimestamp = null;
    }
  }

  /*
   * This method handles Diagnostics GUI changes.  If item was applied, true is returned otherwise false.
   */
  public boolean applyDiagnosticsUiChange(GWProDiagnosticsCategories.UserInputFields name, String value)
  {
    // Returns true only when the input was taken over; a null field name, a field not handled
    // below, or an unparsable status all give false.
    if (name == null)
      return false;
    
    switch (name)
    {
    case STATUS:
      GWProDiagnosticsCategories.CategoryState state = null;
      try
      {
        // valueOf throws for a null or unknown name; the catch then breaks out of the switch to
        // the final return false, leaving the state unchanged.
        state = GWProDiagnosticsCategories.CategoryState.valueOf(value);
      }
      catch (Exception e)
      {
        break;
      }
      setState(state);
      return true;
    case COMMENT:
      setComment(value);
      return true;
    case TOGGLE_COOLUNIT:
      // Only the exact strings "enable" and "disable" change the request; any other value still
      // returns true but leaves the requested flag as it was.
      if ("enable".equals(value))
      {
        setCoolUnitActiveRequested(Boolean.TRUE);
      }
      else if ("disable".equals(value))
      {
        setCoolUnitActiveRequested(Boolean.FALSE);
      }
      return true;
    default:
      return false;
    }
    return false;
  }
  
  //////////////////////////////////////////////////////////////////////////
  public void updateSignalsFromObu(GWProSignals obuSignals)
  {
    if ((obuSignals != null) &&
        (Boolean.FALSE.equals(obuSignals.getDataFailure())) &&
        (state == GWProDiagnosticsCategories.CategoryState.TODO))
    {
      signalTimestamp = obuSignals.getTimestamp();
      
      // Index 1 reads the reader 1 signals and every other index the reader 2 signals; both
      // branches feed the same door lock signal.
      if (this.getIndex() == 1)
      {
        setCategorySignals(GWProDiagnosticsCategories.buildCategorySignalsList(RS232Diagnostics.signalNamesReader1, obuSignals));        
        // Each decoder checks the configured type first (cooling system or lock system), so at
        // most one of the two calls changes the readings.
        parseCoolUnitData(obuSignals.getSignal("int_TemperatureVector_Tx", null));
        parseDoorLockData(obuSignals.getSignal("arr_ELB_ICMState", null));
      }
      else
      {
        setCategorySignals(GWProDiagnosticsCategories.buildCategorySignalsList(RS232Diagnostics.signalNamesReader2, obuSignals)); 
        parseCoolUnitData(obuSignals.getSignal("int_TemperatureVector_Tx_2", null));
        parseDoorLockData(obuSignals.getSignal("arr_ELB_ICMState", null));
      }
    }
  }
  
  //////////////////////////////////////////////////////////////////////////
  
  private void parseCoolUnitData(OBUSignal temperatureSignal)
  {
    try
    {
      // Parse temperature vector only for cooling system.
      if ((getType() != rs232_type.COOLING_SYSTEM) || (temperatureSignal == null) || (temperatureSignal.getValue() == null))
        return;

      // The product selects the frame decoder. parseAed45 receives a product ID (1..4, 6 or 7)
      // that must match byte 1 of the frame and that also picks the set point range in
      // isSetpointValid. Products not listed leave the previous readings untouched, because only
      // the decoders clear them.
      switch (getProduct())
      {
        case IBOX:
          parseIboxAed11(temperatureSignal.getValue());
          break;
        case DATATRAC:
          parseCarrierAed15(temperatureSignal.getValue());
          break;
        case MB_TU85_100:                 ///< Multitemp series (TU85, TU100)
          parseAed45(1, temperatureSignal.getValue());
          break;
        case MBTDJS:                ///< Multitemp series TDJS
          parseAed45(2, temperatureSignal.getValue());
          break;
        case MBTDJS_EL:             ///< Multitemp series TDJS-EL
          parseAed45(3, temperatureSignal.getValue());
          break;
        case MB_TEJ100:               ///< Multitemp series TE J100
          parseAed45(4, temperatureSignal.getValue());
          break;
        case TRS:                   ///< Singletemp serie (TRS)
          parseAed45TRS(temperatureSignal.getValue());
          break;
        case TFV150:                ///< TFV150 serie
          parseAed45(6, temperatureSignal.getValue());
          break;
        case TE30:                  ///< TE30 serie
          parseAed45(7, temperatureSignal.getValue());
          break;
        default:
          break;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  //////////////////////////////////////////////////////////////////////////

  private void parseDoorLockData(OBUSignal doorInfoSignal)
  {
    try
    {
      // Parse door lock data only for lock system.
      if ((getType() != rs232_type.LOCK_SYSTEM) || (doorInfoSignal == null) || (doorInfoSignal.getValue() == null))
        return;

      // Only TRANSP_ELB_LOCK is handled, and parseAed19 merely clears the cool unit readings.
      switch (getProduct())
      {
        case TRANSP_ELB_LOCK:
          parseAed19(doorInfoSignal.getValue());
          break;
        default:
          break;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  //////////////////////////////////////////////////////////////////////////

  private byte[] getByteArray(String inputHex, int offset, int length)
  {
    // Reads length bytes from the given byte offset, using the same layout as getU8Value. Returns
    // null for null input, a length below 1, or a failure on the first byte. If a later byte
    // fails, only the bytes read so far are returned; for example, asking for 11 bytes when 5
    // remain gives a 5-byte array.
    byte[] ret = null;
    int count = 0;

    if ((inputHex != null) && (length > 0))
    {
      try
      {
        byte[] tempRet = new byte[length];

        for (int i = 0; i < length; i++)
        {
          try
          {
            // Each byte takes three characters (two hex digits and a separator) after a
            // two-character lead-in, so byte 0 sits at characters 2..3, byte 1 at 5..6, and so on.
            int pos = (offset + i) * 3 + 2;
            int val = (byte) (Integer.parseInt(inputHex.substring(pos, pos + 2), 16) & 0xff);
            tempRet[i] = (byte) val;
          }
          catch (Exception e)
          {
            // Return the bytes parsed so far
            if (count > 0)
            {
              ret = new byte[count];
              for (int j = 0; j < count; j++)
              {
                ret[j] = tempRet[j];
              }
            }
            return ret;
          }
          // count grows only after a successful parse, so it equals the number of valid bytes in
          // tempRet when the catch copies them.
          count++;
        }
        ret = tempRet;
      }
      catch (Exception e)
      {
      }
    }

    return ret;
  }

  //////////////////////////////////////////////////////////////////////////

  private Integer getU8Value(String inputHex, int offset)
  {
    if (inputHex != null)
    {
      // Gives the byte at the offset as 0..255, for example "A0" gives 160. Null input, or an
      // offset past the end of the string, gives null.
      int pos = offset * 3 + 2;
      int val;
      try
      {
        val = Integer.parseInt(inputHex.substring(pos, pos + 2), 16);
      }
      catch (Exception e)
      {
        return null;
      }
      return val;
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////

  private Integer getS8Value(String inputHex, int offset)
  {
    if (inputHex != null)
    {
      int pos = offset * 3 + 2;
      int val;
      try
      {
        val = Integer.parseInt(inputHex.substring(pos, pos + 2), 16);

        // Sign extension for 8 bits: "F0" is 240 with bit 7 set, so the upper 24 bits are filled
        // and the result is -16.
        if ((val & 0x80) == 0x80)
        {
          val |= 0xFFFFFF00;
        }
      }
      catch (Exception e)
      {
        return null;
      }
      return val;
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////

  private Integer getU16Value(String inputHex, int offset, boolean isBigEndian)
  {
    if (inputHex != null)
    {
      // Two bytes span five characters, such as "12 34"; removing the space leaves four hex digits
      // with the byte at offset first.
      int pos = offset * 3 + 2;
      int val;
      try
      {
        String str = inputHex.substring(pos, pos + 5).replace(" ", "");

        // With the flag true the two bytes are swapped, so the byte at offset+1 becomes the high
        // byte: "34 12" reads as 0x1234 = 4660. With the flag false, the same text reads as
        // 0x3412.
        if (isBigEndian)
          str = str.substring(2, 4) + str.substring(0, 2);

        val = Integer.parseInt(str, 16);
      }
      catch (Exception e)
      {
        return null;
      }
      return val;
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////

  private Integer getS16Value(String inputHex, int offset, boolean isBigEndian)
  {
    if (inputHex != null)
    {
      int pos = offset * 3 + 2;
      int val;
      try
      {
        String str = inputHex.substring(pos, pos + 5).replace(" ", "");

        if (isBigEndian)
          str = str.substring(2, 4) + str.substring(0, 2);

        val = Integer.parseInt(str, 16);

        // Sign extension for 16 bits, applied after the optional swap: 0xFFFE becomes -2, while
        // 0x7FFF stays 32767.
        if ((val & 0x8000) == 0x8000)
        {
          val |= 0xFFFF0000;
        }
      }
      catch (Exception e)
      {
        return null;
      }
      return val;
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////

  private Long getU32Value(String inputHex, int offset, boolean isBigEndian)
  {
    if (inputHex != null)
    {
      int pos = offset * 3 + 2;
      // Four bytes span 3*3+2 = 11 characters, such as "11 22 33 44", which leaves eight hex
      // digits once the spaces are removed.
      int sz = 3 * 3 + 2;
      long val;
      try
      {
        String str = inputHex.substring(pos, pos + sz).replace(" ", "");

        // With the flag true the byte order is reversed, so "10 27 00 00" reads as 0x00002710 =
        // 10000. A long is used so that values with the top bit set stay positive.
        if (isBigEndian)
          str = str.substring(6, 8) + str.substring(4, 6) + str.substring(2, 4) + str.substring(0, 2);

        val = Long.parseLong(str, 16);
      }
      catch (Exception e)
      {
        return null;
      }
      return val;
    }
    return null;
  }

  //////////////////////////////////////////////////////////////////////////
  private Float temperatureIBox(Integer val)
  {
    if (val == null)
    {
      return null;
    }
    // The raw value is in 0.1 °F; adding 459.67 gives degrees Rankine, and multiplying by 5/9
    // gives kelvin. Example: 320 is 32.0 °F, which is 491.67 °R and 273.15 K.
    Double valueFCurrent = ((0.1 * val) + 459.67);  // values in 0.1 F resolution
    Double valueKCurrent = valueFCurrent * 5.0 / 9.0;

    // Readings outside about 233.15..343.15 K, that is -40..70 °C, are treated as invalid and
    // become null.
    if ((valueKCurrent < 233.14999999999998) || (valueKCurrent > 343.15))
    {
      // Out of valid range - reject
      return null;
    }
    return valueKCurrent.floatValue();
  }

  private void parseIboxAed11(String value)
  {
    try
    {
      // Decodes an IBOX frame. The readings are cleared first, so a frame of another unit type, or
      // one that throws part way through, leaves them null apart from those already set before the
      // failure.
      setSetPointValues(null);
      setReturnAirValues(null);
      setFuelLevel(null);
      setTotalEngineHours(null);

      Integer unitType = getU8Value(value, 0);
      // Byte 0 must be 0x0B or 0x4B. A missing byte gives null, and unboxing it throws, which
      // lands in the catch with all readings still cleared.
      if ((unitType != 0x0B) && (unitType != 0x4B))
        return;

      // Byte 1 counts half-percent steps, and the result is truncated: 150 gives 75 %, 201 gives
      // 100 %, and 203 gives 101, which is rejected. Raw 0 or 1 give 0 and are rejected as well.
      int fuel = (int) (getU8Value(value, 1) * 0.5f);
      if ((fuel <= 0) || (fuel > 100))
      {
        setFuelLevel(null);
      }
      else
      {
        setFuelLevel(fuel);
      }

      // Engine hours come from bytes 4..7 in units of 0.05 h, so 20000 gives 1000 h. Zero, any raw
      // value that rounds to 32767 h (such as 655340), and raw values of 2,000,000 or more are
      // rejected.
      Long engineHours = getU32Value(value, 4, true);
      if ((engineHours == 0) || (Math.round(engineHours * 0.05) == 32767) || (engineHours >= 2000000))
      {
        setTotalEngineHours(null);
      }
      else
      {
        setTotalEngineHours((long) (engineHours * 0.05));
      }

      Integer gen = getU8Value(value, 12); // bit 7 = RCN1, bit 5 = BPM spmrc sync
      Integer stat2 = getU8Value(value, 13);

      // Only the first two of the six slots are used; the measured values at offsets 14 and 18
      // become the two return air readings.
      Integer rcn[] = new Integer[]
      {
          getU16Value(value, 14, true),   // Measured supply air 1
          getU16Value(value, 18, true),   // Measured supply air 2
          null, 
          null, 
          null, 
          null
      };

      // Bit 7 of byte 12 validates the first reading and bit 7 of byte 13 the second; a cleared
      // bit discards the value even when its bytes are present.
      if ((gen & 0x80) == 0)
      {
        rcn[0] = null;
      }
      if ((stat2 & 0x80) == 0)
      {
        rcn[1] = null;
      }
      setReturnAirValues(new Float[] {temperatureIBox(rcn[0]), temperatureIBox(rcn[1])});

      // Set points come from offsets 36 and 38 and are gated by bit 5 of the same two status
      // bytes. They pass through temperatureIBox, so they share its 0.1 °F scale and its -40..70
      // °C window.
      Integer bpmsprmc[] = new Integer[]
      {
          getU16Value(value, 36, true),       // Set point supply air 1
          getU16Value(value, 38, true)        // Set point supply air 2
      };
      
      Integer rcs[] = new Integer[]
      {
          null, 
          null, 
          null, 
          null, 
          null, 
          null

      };
      rcs[0] = bpmsprmc[0];
      if ((gen & 0x20) == 0)
      {
        rcs[0] = null;
      }
      rcs[1] = bpmsprmc[1];
      if ((stat2 & 0x20) == 0)
      {
        rcs[1] = null;
      }
      
      setSetPointValues(new Float[] {temperatureIBox(rcs[0]), temperatureIBox(rcs[1])});
      
    }
    catch (Exception e)
    {
    }    
  }
  
  //////////////////////////////////////////////////////////////////////////
  
  private static float roundFloat(float value, int decimals)
  {
    // Rounds HALF_UP through BigDecimal to the given number of decimals, so 3.14159 with 2 gives
    // 3.14. The result goes back into a float and is only as exact as a float allows.
    BigDecimal decimal = BigDecimal.valueOf(value);
    decimal = decimal.setScale(decimals, RoundingMode.HALF_UP);
    return decimal.floatValue();
  }
  
  private void parseCarrierAed15(String value)
  {
    try
    {
      // Decodes a Carrier DATATRAC frame: byte 0 must be 0x0F or 0x4F, and bytes 2..3 hold a
      // 16-bit status set. Each set status bit announces an optional block, and the blocks follow
      // from byte 4 in ascending bit order. pos must advance past every announced block even when
      // its content is ignored, because each later block is located only by the sizes of the
      // earlier ones.
      setSetPointValues(null);
      setReturnAirValues(null);
      setFuelLevel(null);
      setTotalEngineHours(null);
            
      Integer unitType = getU8Value(value, 0);
      if ((unitType != 0x0F) && (unitType != 0x4F))
        return;

      Integer statusSet = getU16Value(value, 2, true);

      int statusFlags = 0;
      if (statusSet != null)
      {
        statusFlags = statusSet.intValue();
      }

      int pos = 4;

      int compressorOn = -1;
      Integer[] zoneState = new Integer[]
      { null, null, null };
      // Status bit 0x01 announces one compressor byte, three zone state bytes and two alarm bytes,
      // six bytes in all.
      if ((statusFlags & 0x01) == 0x01)
      {
        compressorOn = getU8Value(value, pos);
        pos++;
        
        // A compressor value of 6 ends decoding at once, with all readings cleared and the
        // advanced-controller flag left as it was.
        if (compressorOn == 6)
        {
          // it does not make any sense to continue parsing
          return;
        }

        for (int idx = 0; idx < 3; idx++)
        {
          zoneState[idx] = getU8Value(value, pos);
          pos++;
        }
        
        // alarm
        pos += 2;
      }

      // Bits 0x02 and 0x04 each announce a count byte followed by that many bytes, so a count of 5
      // moves pos by 6. A missing count byte moves pos by one only.
      if ((statusFlags & 0x02) == 0x02)
      {
        Integer cnt = getU8Value(value, pos);
        pos++;
        if (cnt != null)
        {
          pos += cnt;
        }
      }

      if ((statusFlags & 0x04) == 0x04)
      {
        Integer cnt = getU8Value(value, pos);
        pos++;
        if (cnt != null)
        {
          pos += cnt;
        }
      }

      if ((statusFlags & 0x08) == 0x08)
      {
        // initial current unit data
        pos += 11;
      }

      // Bit 0x10 carries an 11-byte version block. The controller counts as standard only when the
      // first 8 bytes read exactly STANDARD in ASCII; fewer than 8 readable bytes, or a decoding
      // error, keep the default of advanced.
      if ((statusFlags & 0x10) == 0x10)
      {
        // S-Bus version
        byte[] data = getByteArray(value, pos, 11);
        boolean hasAdvancedController = true;
        if ((data != null) && (data.length >= 8))
        {
          String s;
          try
          {
            s = new String(data, 0, 8, "US-ASCII");

            // If s == "STANDARD" then Carrier has standard controller
            hasAdvancedController = !"STANDARD".equals(s); 
          }
          catch (Exception e)
          {
          }          
        }
        setCarrierAdvancedControllerFlag(hasAdvancedController);
        pos += 11;
      }
      else
      {
        // Controller type not reported - assume advanced controller.
        setCarrierAdvancedControllerFlag(true);
      }

      if ((statusFlags & 0x20) == 0x20)
      {
        // Fuel input
        pos += 3;
      }

      Float[] setpointVal = null;
      // Bit 0x40 announces three signed 16-bit zone set points in 1/32 °C. The set point array
      // stays null when this bit is clear, and each zone slot stays null unless it passes the
      // checks below.
      if ((statusFlags & 0x40) == 0x40)
      {
        // Zone set point  3 x2 bytes 
        Integer[] setpointZone = new Integer[]
        {
            null, 
            null, 
            null
        };
        setpointVal = new Float[]
        {
            null, 
            null, 
            null
        };
        
        for (int idx = 0; idx < 3; idx++, pos += 2)
        {
          setpointZone[idx] = getS16Value(value, pos, true);
          // 0x7FFF in the low 16 bits marks a zone without a set point; pos still advances through
          // the loop header.
          if ((setpointZone[idx] == null) || ((setpointZone[idx].intValue() & 0xFFFF) == 0x7FFF))
            continue;
          
          // Zone states 1..4 accept the set point. Any other state drops it, including a state
          // never read because bit 0x01 was clear, except state 0 while the compressor byte is 1
          // or 3.
          if ((zoneState[idx] == null) || ((zoneState[idx] != 1) && (zoneState[idx] != 2) && (zoneState[idx] != 3) && (zoneState[idx] != 4)))
          {
            // Zones which are not in 'Cool' or 'Heat' state report no set point,
            // except in 'Null compartment' mode where the reported set point is valid.
            setpointVal[idx] = null;
            if ((zoneState[idx] == null) || !(zoneState[idx] == 0 && (compressorOn == 1 || compressorOn == 3)))
            {
              continue;
            }
          }
          // Converts to kelvin with two decimals: raw 160 is 160/32 = 5.0 °C, giving 278.15 K, and
          // raw -576 is -18.0 °C, giving 255.15 K.
          setpointVal[idx] = roundFloat((float) (setpointZone[idx].intValue() / 32.0 + 273.15), 2);
        }
      }
      
      // push it
      setSetPointValues(setpointVal);

      Float[] returnAirZone = null;

      // Bit 0x80 announces seven signed 16-bit values in 1/32 °C. Entries 1, 3 and 5 are taken as
      // the return air of zones 1..3, and the other entries are only skipped.
      if ((statusFlags & 0x80) == 0x80)
      {
        returnAirZone = new Float[]
        { null, null, null };

        // Supply , Return, Humidity 7 x S16
        Integer[] zoneTemp = new Integer[]
        { null, null, null, null, null, null, null };

        for (int idx = 0; idx < 7; idx++)
        {
          zoneTemp[idx] = getS16Value(value, pos, true);
          pos += 2;
        }

        Integer[] returnAir = new Integer[]
        { null, null, null };
        returnAir[0] = zoneTemp[1];
        returnAir[1] = zoneTemp[3];
        returnAir[2] = zoneTemp[5];

        for (int idx = 0; idx < 3; idx++)
        {
          if (returnAir[idx] != null)
          {
            // Rounding and the -50..50 °C window are applied in Celsius before 273.15 is added:
            // raw -320 gives -10.00 °C, stored as 263.15 K, while raw 1700 gives 53.13 °C and is
            // rejected.
            float valueC = roundFloat((float) (returnAir[idx].intValue() / 32.0), 2);
            if ((valueC < -50.0) || (valueC > 50.0))
            {
              // Out of valid range - reject
              returnAirZone[idx] = null;
            }
            else
            {
              returnAirZone[idx] = valueC + 273.15f;
            }
          }
          else
          {
            returnAirZone[idx] = null;
          }
        }
      }
      setReturnAirValues(returnAirZone);

      if ((statusFlags & 0x100) == 0x100)
      {
        // Suction , Discharge 3 x S16
        pos += 6;
      }

      Integer fuel = null;
      // Bit 0x200 announces a 6-byte block whose third byte holds the fuel information; a value of
      // 255 means no value.
      if ((statusFlags & 0x200) == 0x200)
      {
        // Fuel 3x16 bit
        fuel = getU8Value(value, pos + 2);  // skip 2 bytes
        // With bit 7 set, the low seven bits are the level, so 0xB2 gives 50. With bit 7 clear
        // only a status is known, and bit 0 chooses between FUEL_LEVEL_CARRIER_OK and
        // FUEL_LEVEL_CARRIER_NOK.
        if ((fuel == null) || (fuel.intValue() == 255))
        {
          fuel = null;
        } 
        else if ((fuel.intValue() & 0x80) != 0)
        {
          // bit 7 set, get bits 6-0
          fuel = fuel.intValue() & 0x7F;
        }
        else
        {
          fuel = ((fuel.intValue() & 0x1) == 0) ? FUEL_LEVEL_CARRIER_OK : FUEL_LEVEL_CARRIER_NOK ;
        }
                
        pos += 6;
      }
      setFuelLevel(fuel);
      
      Long totalHours = null;
      // Bit 0x400 announces total hours as a 32-bit value stored without scaling; when the bit is
      // clear, the hours are reset to null.
      if ((statusFlags & 0x400) == 0x400)
      {
        // Total hours
        totalHours = getU32Value(value, pos, true);        
      }
      setTotalEngineHours(totalHours);   
      
    }
    catch (Exception e)
    {
    }
  }
  
  public boolean isSetpointValid(float setpointVal, int productId)
  {
    // Shortcut with mode 0; the mode matters only for product 8, where 0 selects the -30..30 °C
    // range.
    return isSetpointValid(setpointVal, productId, 0);
  }
  
  private void parseAed19(String value)
  {
    try
    {
      // Nothing in the ELB lock frame is decoded here; the call only clears the cool unit
      // readings, so no earlier cooling values remain for a lock device.
      setSetPointValues(null);
      setReturnAirValues(null);
      setFuelLevel(null);
      setTotalEngineHours(null);
    }
    catch (Exception e)
    {
    }    
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////////////
  private void parseAed45(int productId, String value)
  {
    try
    {
      // Decodes the frame of the product given by productId: byte 0 must be 0x2D and byte 1 must
      // equal productId. Three unit blocks follow from byte 2, each opened by a flags byte. After
      // them come a 16-bit extended-info word and, for products 6 and 7 only, a 32-bit word
      // announcing further fields.
      setSetPointValues(null);
      setReturnAirValues(null);
      setFuelLevel(null);
      setTotalEngineHours(null);
      setCoolUnitActive(null);
      int i;
      Integer tempU8, tempS16;

      Boolean unitActive = null;
      Integer fuel = null;

      Integer productType = getU8Value(value, 0);
      Integer unitType = getU8Value(value, 1);

      if ((productType != 0x2D) || (unitType != productId))
      {
        // Not product we expect - drop
        return;
      }
      // Results are collected in these local arrays and stored only at the end, so an exception
      // part way through leaves them null from the initial clear. Total hours are the exception,
      // because they are stored as soon as they are read.
      Float setpointVal[] = new Float[]
      {
          null, 
          null, 
          null

      };
      Float returnAirVal[] = new Float[]
      {
          null, 
          null, 
          null

      };

      int pos = 2;

      tempU8 = getU8Value(value, pos);
      pos++;

      int bitSet = 0;
      if (tempU8 != null)
      {
        bitSet = tempU8.intValue();
      }

      // Flag 0x02 announces the set point as a signed 16-bit value in 0.5 °C steps. When the flag
      // is clear, tempS16 is set to null so that a value from an earlier step cannot be reused.
      if ((bitSet & 0x02) == 0x02)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        // Raw -36 gives -18.0 °C, which is inside product 1's -35..30 °C range and is stored as
        // 255.15 K; raw -80 (-40.0 °C) would be dropped.
        float tempFloat = tempS16.intValue() * 0.5f; // Real value = value*0.5
        if (isSetpointValid(tempFloat, productId))
        {
          setpointVal[0] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x04) == 0x04)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        // Flag 0x04 announces return air in 0.1 °C steps, accepted from -60 to 80 °C for every
        // product; raw 45 becomes 4.5 °C, which is 277.65 K.
        float tempFloat = tempS16.intValue() * 0.1f;
        if ((tempFloat >= -60.0f) && (tempFloat <= 80.0f))
        {
          returnAirVal[0] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x08) == 0x08)
      {
        // Humidity -- not needed
        pos += 2;
      }

      // Flag 0x10 announces an engine state byte; values 3..6 and 8 or above count as active,
      // while 0, 1, 2 and 7 count as inactive.
      if ((bitSet & 0x10) == 0x10)
      {
        tempU8 = getU8Value(value, pos);
        if ((tempU8 > 2) && (tempU8 != 7))
        {
          unitActive = Boolean.TRUE;
        }
        else
        {
          unitActive = Boolean.FALSE;
        }
        pos += 1;
      }

      // Second unit block, with the same layout as the first; its engine state is used only when
      // the first block supplied none, but pos advances in either case.
      tempU8 = getU8Value(value, pos);
      pos++;

      bitSet = 0;
      if (tempU8 != null)
      {
        bitSet = tempU8.intValue();
      }

      if ((bitSet & 0x02) == 0x02)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        float tempFloat = tempS16.intValue() * 0.5f; // Real value = value*0.5
        if (isSetpointValid(tempFloat, productId))
        {
          setpointVal[1] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x04) == 0x04)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        float tempFloat = tempS16.intValue() * 0.1f;
        if ((tempFloat >= -60.0f) && (tempFloat <= 80.0f))
        {
          returnAirVal[1] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x08) == 0x08)
      {
        // Humidity 2 -- not needed
        pos += 2;
      }

      if ((bitSet & 0x10) == 0x10)
      {
        if (unitActive == null)
        {
          // Engine state data is taken from the first unit that supplies it
          tempU8 = getU8Value(value, pos);
          if ((tempU8 > 2) && (tempU8 != 7))
          {
            unitActive = Boolean.TRUE;
          }
          else
          {
            unitActive = Boolean.FALSE;
          }
        }
        pos += 1;
      }

      // Third unit block; besides the fields of the first two, it may carry water temperature,
      // battery, and a defrost/evaporator/condenser group.
      tempU8 = getU8Value(value, pos);
      pos++;

      bitSet = 0;
      if (tempU8 != null)
      {
        bitSet = tempU8.intValue();
      }

      if ((bitSet & 0x02) == 0x02)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        float tempFloat = tempS16.intValue() * 0.5f;
        if (isSetpointValid(tempFloat, productId))
        {
          setpointVal[2] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x04) == 0x04)
      {
        tempS16 = getS16Value(value, pos, true);
        pos += 2;
      }
      else
      {
        tempS16 = null;
      }
      if (tempS16 != null)
      {
        float tempFloat = tempS16.intValue() * 0.1f;
        if ((tempFloat >= -60.0f) && (tempFloat <= 80.0f))
        {
          returnAirVal[2] = tempFloat + 273.15f;
        }
      }

      if ((bitSet & 0x08) == 0x08)
      {
        // Humidity 3 -- not needed
        pos += 2;
      }

      if ((bitSet & 0x10) == 0x10)
      {
        if (unitActive == null)
        {
          // Engine state data is taken from the first unit that supplies it
          tempU8 = getU8Value(value, pos);
          if ((tempU8 > 2) && (tempU8 != 7))
          {
            unitActive = Boolean.TRUE;
          }
          else
          {
            unitActive = Boolean.FALSE;
          }
        }
        pos += 1;
      }

      if ((bitSet & 0x20) == 0x20)
      {
        // water temp. -- not needed
        pos += 2;
      }

      if ((bitSet & 0x40) == 0x40)
      {
        // battery -- not needed
        pos += 4;
      }

      // Defrost, evaporator and condenser take 10 bytes, or 15 for products 6 and 7.
      if ((bitSet & 0x80) == 0x80)
      {
        // Defrost, Evaporator, Condenser
        pos += 10;
        if ((productId == 6) || (productId == 7))
        {
          pos += 5;
        }
      }

      // 16-bit extended-info flags; the Integer variable that held single bytes is reused for the
      // 16-bit value.
      tempU8 = getU16Value(value, pos, true); // ext. info bits
      pos += 2;

      bitSet = 0;
      if (tempU8 != null)
      {
        bitSet = tempU8.intValue();
      }

      // Flag 0x01 announces 30 four-byte hour counters, of which only the first is kept, followed
      // by 4 further bytes.
      if ((bitSet & 0x01) == 0x01)
      {
        Long[] totalHours = new Long[30];

        // total hours of unit 30 x 4 bytes, the first one is reported
        for (i = 0; i < 30; i++)
        {
          totalHours[i] = getU32Value(value, pos, true);
          pos += 4;
        }
        setTotalEngineHours(totalHours[0]);
        pos += 4;
      }
      else
      {
        setTotalEngineHours(null);
      }

      // The remaining flags only move pos past fields not used here: pressure data takes 92 bytes,
      // and the other sizes are as noted for each flag.
      if ((bitSet & 0x02) == 0x02)
      {
        // Pressure data
        pos += 88;
        pos += 4;
      }

      if ((bitSet & 0x04) == 0x04)
      {
        // Health status 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x08) == 0x08)
      {
        // Amb temp 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x10) == 0x10)
      {
        // humidity 1 byte
        pos += 1;
      }

      if ((bitSet & 0x20) == 0x20)
      {
        // unloader 1 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x40) == 0x40)
      {
        // unloader 2 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x80) == 0x80)
      {
        // unloader 3 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x100) == 0x100)
      {
        // SecNet slave address 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x200) == 0x200)
      {
        // Bus error 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x400) == 0x400)
      {
        // Bus info 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x800) == 0x800)
      {
        // Bus info 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x1000) == 0x1000)
      {
        // VDU Health 2 bytes
        pos += 2;
      }

      if ((bitSet & 0x2000) == 0x2000)
      {
        // Hangtag counter 1 byte
        pos += 1;
      }

      if ((bitSet & 0x4000) == 0x4000)
      {
        // ChecksumID 8 bytes
        pos += 8;
      }

      if ((bitSet & 0x8000) == 0x8000)
      {
        // UI checksum 5 bytes and UI checksumID 5 bytes
        pos += 10;
      }

      Long tempL;
      // Products 6 and 7 append a 32-bit flags word announcing more fields; return air read from
      // here only fills a zone that the unit blocks left empty.
      if ((productId == 6) || (productId == 7))
      {
        tempL = getU32Value(value, pos, true);
        pos += 4;

        if ((tempL.longValue() & 0x01) == 0x01)
        {
          // setpoint 2
          pos += 4;
        }
        
        if ((tempL.longValue() & 0x02) == 0x02)
        {
          // return 1
          if (returnAirVal[0] == null)
          {
            tempS16 = getS16Value(value, pos, true);
            if (tempS16 != null)
            {
              float tempFloat = tempS16.intValue() * 0.1f;
              if ((tempFloat >= -60.0f) && (tempFloat <= 80.0f))
              {
                returnAirVal[0] = tempFloat + 273.15f;
              }
            }
          }
          pos += 2;
        }

        if ((tempL.longValue() & 0x04) == 0x04)
        {
          // supply 1
          pos += 2;
        }


        if ((tempL.longValue() & 0x08) == 0x08)
        {
          // defrost
          pos += 2;
        }

        if ((tempL.longValue() & 0x10) == 0x10)
        {
          // evaporator
          pos += 2;
        }

        if ((tempL.longValue() & 0x20) == 0x20)
        {
          // ambient
          pos += 2;
        }

        if ((tempL.longValue() & 0x40) == 0x40)
        {
          // compressor suction 1
          pos += 2;
        }

        if ((tempL.longValue() & 0x80) == 0x80)
        {
          // Econo valve 1
          pos += 2;
        }

        if ((tempL.longValue() & 0x100) == 0x100)
        {
          // Plate heat 1
          pos += 2;
        }

        if ((tempL.longValue() & 0x200) == 0x200)
        {
          // exhaust gas 1
          pos += 2;
        }

        if ((tempL.longValue() & 0x400) == 0x400)
        {
          // exhaust gas bank B 1
          pos += 2;
        }

        if ((tempL.longValue() & 0x800) == 0x800)
        {
          // Bypass filter 1
          pos += 2;
        }

        // Flag 0x1000 announces fuel as a 16-bit value in 0.1 % steps. 0..1000 maps to 0..100 % by
        // truncation, so 755 gives 75, and anything above 1000 is rejected.
        if ((tempL.longValue() & 0x1000) == 0x1000)
        {
          // Fuel level
          tempU8 = getU16Value(value, pos, true);
          pos += 2;

          long fuelRaw = tempU8;
          if ((fuelRaw < 0) || (fuelRaw > 1000))
          {
            // out of bounds - reject
            fuel = null;
          }
          else
          {
            fuel = (int) (fuelRaw / 10.0);
          }
        }

        if ((tempL.longValue() & 0x2000) == 0x2000)
        {
          // Fuel level raw
          pos += 2;
        }

        if ((tempL.longValue() & 0x4000) == 0x4000)
        {
          // return 2
          if (returnAirVal[1] == null)
          {
            tempS16 = getS16Value(value, pos, true);
            if (tempS16 != null)
            {
              float tempFloat = tempS16.intValue() * 0.1f;
              if ((tempFloat >= -60.0f) && (tempFloat <= 80.0f))
              {
                returnAirVal[1] = tempFloat + 273.15f;
              }
            }
          }
          pos += 2;
        }

        if ((tempL.longValue() & 0x8000) == 0x8000)
        {
          // supply 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x10000) == 0x10000)
        {
          // Defrost 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x20000) == 0x20000)
        {
          // Evaporator 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x40000) == 0x40000)
        {
          // Ambient 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x80000) == 0x80000)
        {
          // Compressor suction 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x100000) == 0x100000)
        {
          // Econo valve 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x200000) == 0x200000)
        {
          // Plate heat 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x400000) == 0x400000)
        {
          // Exhaust gas 2
          pos += 2;
        }

        if ((tempL.longValue() & 0x800000) == 0x800000)
        {
          // Bypass filter 2
          pos += 1;
        }

        // Flag 0x1000000 announces a signed fuel byte in whole percent, used only when the 16-bit
        // fuel field gave no value; readings outside 0..100, such as -1, are ignored.
        if (((tempL.longValue() & 0x1000000) == 0x1000000) && (fuel == null))
        {
          tempU8 = getS8Value(value, pos);
          int fuelRaw = tempU8.intValue();

          if ((fuelRaw >= 0) && (fuelRaw <= 100))
          {
            fuel = fuelRaw;
          }
        }
      }
      
      // assign all final values
      setSetPointValues(setpointVal);
      setReturnAirValues(returnAirVal);
      setFuelLevel(fuel);
      setCoolUnitActive(unitActive);
      
    }
    catch (Exception e)
    {
    }
  }

  private void parseAed45TRS(String value)
  {
    try
    {
      // Decodes the TRS frame: byte 0 must be 0x2D, and byte 1 must be 0x05 (SiNiT) or 0x08 (NiT
      // XSR). Each of the three set points (supply, supply 1, return air) is read only when its
      // matching mode byte equals 1. The same mode flags later decide whether the matching return
      // air value is read.
      setSetPointValues(null);
      setReturnAirValues(null);
      setFuelLevel(null);
      setTotalEngineHours(null);
      setCoolUnitActive(null);
      Integer unitType;
      Integer productType;
      int tempMode = 0;
      boolean supplySetpoint = false;
      boolean sup1Setpoint = false;
      boolean returnAirSetpoint = false;

      Float setpoint[];
      Float returnAirTemp[];

      Integer tempU8;
      int bitSet;
      int pos = 2;

      Integer[] setpointVal;
      Integer[] returnAirVal;

      productType = getU8Value(value, 0);
      unitType = getU8Value(value, 1);

      if ((productType != 0x2D) || ((unitType != 0x05) && (unitType != 0x08)))
      { // not product  with RS 232 device we expect - drop
        return;
      }

      setpointVal = new Integer[]
      {
          null, 
          null, 
          null

      };
      returnAirVal = new Integer[]
      {
          null, 
          null, 
          null

      };
      setpoint = new Float[]
      {
          null, 
          null, 
          null

      };
      returnAirTemp = new Float[]
      {
          null, 
          null, 
          null

      };

      // Type 0x05 has one flags byte followed by optional fields in flag order; each value field
      // moves pos by two bytes even when its mode did not enable reading it. tempMode stays 0.
      if (unitType == 0x05)
      { // SiNiT
        tempU8 = getU8Value(value, pos);
        pos++;

        bitSet = 0;
        if (tempU8 != null)
        {
          bitSet = tempU8.intValue();
        }

        if ((bitSet & 0x01) == 0x01)
        { // MODE
          tempU8 = getU8Value(value, pos);
          pos++;
          if ((tempU8 != null) && (tempU8.intValue() == 0x01))
          {
            supplySetpoint = true;
          }
        }

        if ((bitSet & 0x02) == 0x02)
        { // SUP SET
          if (supplySetpoint)
          {
            setpointVal[0] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if ((bitSet & 0x04) == 0x04)
        { // SUP RET
          pos++;
        }

        if ((bitSet & 0x08) == 0x08)
        { // SUP 1 SET MODE
          tempU8 = getU8Value(value, pos);
          pos++;

          if ((tempU8 != null) && (tempU8.intValue() == 0x01))
          {
            sup1Setpoint = true;
          }
        }

        if ((bitSet & 0x10) == 0x10)
        { // SUP1 SET
          if (sup1Setpoint)
          {
            setpointVal[1] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if ((bitSet & 0x20) == 0x20)
        { // RET AIR SET MODE

          tempU8 = getU8Value(value, pos);
          pos++;

          if ((tempU8 != null) && (tempU8.intValue() == 0x01))
          {
            returnAirSetpoint = true;
          }
        }

        if ((bitSet & 0x40) == 0x40)
        { // RET AIR SET
          if (returnAirSetpoint)
          {
            setpointVal[2] = getS16Value(value, pos, true);
          }
          pos += 2;
        }
      }
      else
      { // NiT XSR
        // Type 0x08 starts with a mode byte: mode 1 uses the same layout as type 0x05, mode 2
        // (eCOOL) uses a 16-bit flag word, and any other mode reads no set points.
        tempU8 = getU8Value(value, pos);
        pos++;

        tempMode = tempU8.intValue();

        if (tempMode == 0x01)
        {
          tempU8 = getU8Value(value, pos);
          pos++;

          bitSet = 0;
          if (tempU8 != null)
          {
            bitSet = tempU8.intValue();
          }

          if ((bitSet & 0x01) == 0x01)
          { // MODE
            tempU8 = getU8Value(value, pos);
            pos++;
            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              supplySetpoint = true;
            }
          }

          if ((bitSet & 0x02) == 0x02)
          { // SUP SET
            if (supplySetpoint)
            {
              setpointVal[0] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

          if ((bitSet & 0x04) == 0x04)
          { // SUP RET
            pos++;
          }

          if ((bitSet & 0x08) == 0x08)
          { // SUP 1 SET MODE
            tempU8 = getU8Value(value, pos);
            pos++;

            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              sup1Setpoint = true;
            }
          }

          if ((bitSet & 0x10) == 0x10)
          { // SUP1 SET
            if (sup1Setpoint)
            {
              setpointVal[1] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

          if ((bitSet & 0x20) == 0x20)
          { // RET AIR SET MODE

            tempU8 = getU8Value(value, pos);
            pos++;

            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              returnAirSetpoint = true;
            }
          }

          if ((bitSet & 0x40) == 0x40)
          { // RET AIR SET
            if (returnAirSetpoint)
            {
              setpointVal[2] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

        }
        else if (tempMode == 0x02)
        { // eCOOL mode
          // In eCOOL mode all three mode bytes come before the three value fields, and three
          // further single-byte fields follow them.
          tempU8 = getU16Value(value, pos, true);
          pos += 2;

          bitSet = 0;
          if (tempU8 != null)
          {
            bitSet = tempU8.intValue();
          }

          if ((bitSet & 0x01) == 0x01)
          { // SUP SET MODE
            tempU8 = getU8Value(value, pos);
            pos++;
            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              supplySetpoint = true;
            }
          }

          if ((bitSet & 0x02) == 0x02)
          { // SUP 1 SET MODE
            tempU8 = getU8Value(value, pos);
            pos++;
            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              sup1Setpoint = true;
            }
          }

          if ((bitSet & 0x04) == 0x04)
          { // RET AIR SET MODE
            tempU8 = getU8Value(value, pos);
            pos++;
            if ((tempU8 != null) && (tempU8.intValue() == 0x01))
            {
              returnAirSetpoint = true;
            }
          }

          if ((bitSet & 0x08) == 0x08)
          { // SUP SET
            if (supplySetpoint)
            {
              setpointVal[0] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

          if ((bitSet & 0x10) == 0x10)
          { // SUP1 SET
            if (sup1Setpoint)
            {
              setpointVal[1] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

          if ((bitSet & 0x20) == 0x20)
          { // RET AIR SET
            if (returnAirSetpoint)
            {
              setpointVal[2] = getS16Value(value, pos, true);
            }
            pos += 2;
          }

          if ((bitSet & 0x40) == 0x40)
          {
            pos++;
          }

          if ((bitSet & 0x80) == 0x80)
          {
            pos++;
          }

          if ((bitSet & 0x100) == 0x100)
          {
            pos++;
          }
        }
      }

      // Push setpoints
      if (setpointVal[0] != null)
      {
        // Set points are in 0.1 °C steps and are checked against the range for the unit type and
        // mode: raw -180 gives -18.0 °C, which type 0x05 accepts (-50..100 °C), stored as 255.15
        // K.
        float tempFloat = setpointVal[0].intValue() * 0.1f; // Real value = value*0.1
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          setpoint[0] = tempFloat + 273.15f;
        }
      }

      if (setpointVal[1] != null)
      {
        float tempFloat = setpointVal[1].intValue() * 0.1f; // Real value = value*0.1
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          setpoint[1] = tempFloat + 273.15f;
        }
      }

      if (setpointVal[2] != null)
      {
        float tempFloat = setpointVal[2].intValue() * 0.1f; // Real value = value*0.1
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          setpoint[2] = tempFloat + 273.15f;
        }
      }
      // Set points are stored before the extended-info part is read, so they remain even if
      // decoding fails after this point.
      setSetPointValues(setpoint);

      // Get start position for return air / total hours
      Integer exInfoVal = getU16Value(value, pos, true);
      pos += 2;

      // Type 0x05, and type 0x08 in mode 1, share one extended-info layout, while type 0x08 in
      // eCOOL mode has a shorter one; type 0x08 in any other mode reads no return air.
      if ((unitType == 0x05) || ((unitType == 0x08) && (tempMode == 0x01)))
      {
        if ((exInfoVal & 0x01) == 0x01)
        {
          pos += 1;
        }

        // Flag 0x02 announces total hours as an unscaled 16-bit value, so they cannot exceed
        // 65535.
        if ((exInfoVal & 0x02) == 0x02)
        {
          // hours
          Integer tempU16 = getU16Value(value, pos, true);
          setTotalEngineHours((tempU16 != null) ? Long.valueOf(tempU16.longValue()) : null);
          pos += 2;
        }

        if ((exInfoVal & 0x04) == 0x04)
        {
          pos += 1;
        }

        if ((exInfoVal & 0x08) == 0x08)
        {
          pos += 1;
        }

        // Return air values are tied to the set point modes: zone 1 needs the supply mode, zone 2
        // the supply 1 mode, and zone 3 the return air mode.
        if ((exInfoVal & 0x10) == 0x10)
        {
          // RETURN AIR sensor
          if (supplySetpoint)
          {
            returnAirVal[0] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if ((exInfoVal & 0x20) == 0x20)
        {
          pos += 1;
        }

        if ((exInfoVal & 0x40) == 0x40)
        {
          pos += 2;
        }

        if ((exInfoVal & 0x80) == 0x80)
        {
          pos += 2;
        }

        if ((exInfoVal & 0x100) == 0x100)
        {
          if (sup1Setpoint)
          {
            returnAirVal[1] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if ((exInfoVal & 0x200) == 0x200)
        {
          pos += 2;
        }

        if ((exInfoVal & 0x400) == 0x400)
        {
          pos += 2;
        }

        // The last field is read without advancing pos, since nothing after it is used.
        if (((exInfoVal & 0x800) == 0x800) && returnAirSetpoint)
        {
          returnAirVal[2] = getS16Value(value, pos, true);
        }
      }
      else if ((unitType == 0x08) && (tempMode == 0x02))
      {
        if ((exInfoVal & 0x01) == 0x01)
        {
          if (supplySetpoint)
          {
            returnAirVal[0] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if ((exInfoVal & 0x02) == 0x02)
        {
          if (sup1Setpoint)
          {
            returnAirVal[1] = getS16Value(value, pos, true);
          }
          pos += 2;
        }

        if (((exInfoVal & 0x04) == 0x04) && returnAirSetpoint)
        {
          returnAirVal[2] = getS16Value(value, pos, true);
        }
      }

      if (returnAirVal[0] != null)
      {
        // Return air uses the same 0.1 °C scale and the same range check as the set points, rather
        // than the fixed -60..80 °C window used in parseAed45.
        float tempFloat = returnAirVal[0].intValue() * 0.1f;
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          returnAirTemp[0] = tempFloat + 273.15f;
        }
      }

      if (returnAirVal[1] != null)
      {
        float tempFloat = returnAirVal[1].intValue() * 0.1f;
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          returnAirTemp[1] = tempFloat + 273.15f;
        }
      }

      if (returnAirVal[2] != null)
      {
        float tempFloat = returnAirVal[2].intValue() * 0.1f;
        if (isSetpointValid(tempFloat, unitType.intValue(), tempMode))
        {
          returnAirTemp[2] = tempFloat + 273.15f;
        }
      }

      setReturnAirValues(returnAirTemp);
   
    }
    catch (Exception e)
    {
    }
  }

    public boolean isSetpointValid(float setpointVal, int productId, int mode)
    {
      // Checks a °C value against the inclusive range for a product ID. IDs 1..7 cover the values
      // passed by parseAed45 and the TRS unit types, 8 depends on the mode, and any other ID is
      // always invalid. Example: -32.0 fails for ID 2 (-30..60) and passes for ID 5 (-50..100).
      float real_min_sp = -50.0f;
      float real_max_sp = 100.0f; // real values for setpoint validation
      switch (productId)
      {
        case 0x01:
          real_min_sp = -35.0f;
          real_max_sp = 30.0f;
          break;
        case 0x02: // TDJS
          real_min_sp = -30.0f;
          real_max_sp = 60.0f;
          break;
        case 0x03: // TDJS-EL
          real_min_sp = -30.0f;
          real_max_sp = 30.0f;
          break;
        case 0x04: // TE J100
          real_min_sp = -30.0f;
          real_max_sp = 30.0f;
          break;
        case 0x05: // SiNiT device
          real_min_sp = -50.0f;
          real_max_sp = 100.0f;
          break;
        case 0x06: // TFV150 device
          real_min_sp = -30.0f;
          real_max_sp = 30.0f;
          break;
        case 0x07: // TE30 device
          real_min_sp = -30.0f;
          real_max_sp = 30.0f;
          break;
        // Unit type 0x08 allows -50..100 °C in mode 1 and -30..80 °C in eCOOL mode 2; any other
        // mode, including the 0 passed by the two-argument overload, allows -30..30 °C.
        case 0x08:
          if (mode == 0x01)
          {
            real_min_sp = -50.0f;
            real_max_sp = 100.0f;
          }
          else if (mode == 0x02)
          { // eCOOL mode
            real_min_sp = -30.0f;
            real_max_sp = 80.0f;
          }
          else
          {
            real_min_sp = -30.0f;
            real_max_sp = 30.0f;
          }
          break;
        default:
          return false;
      }
      return (setpointVal >= real_min_sp) && (setpointVal <= real_max_sp);
    }
}
