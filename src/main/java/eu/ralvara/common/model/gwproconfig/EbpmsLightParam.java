/*
 * Represents one EBPMS light setting as a value with a source and a write protection, either
 * decoded from a packed OBU number or set by a user edit. setValue marks a value as
 * user-configured or, for null, as a requested reset. isDefault, equals and getCopy are what
 * EBSConfig uses to decide whether a setting is configured, has changed, or must be copied.
 */
package eu.ralvara.common.model.gwproconfig;

public class EbpmsLightParam
{
    public enum ebpmsParamSource
    {
        CONFIGURED,
        EBS,
        DETECTED,
        DEFAULT
    }

    public enum ebpmsParamProtected
    {
        CONFIGURED,
        EBS,
        DETECTED,
        DEFAULT,
        ALL_ALLOWED
    }

    private ebpmsParamSource source;
    private ebpmsParamProtected writeProtect;
    private Integer value;
    private boolean resetRequested;

    /**
     * Decodes a decimal number: the low 16 bits hold the value, bits 24 to 27 the source and bits
     * 28 to 31 the write protection; bits 16 to 23 are not read. For example, "16777316"
     * (0x01000064) gives value 100, source EBS and protection CONFIGURED. Codes outside the listed
     * cases leave that field null, and a non-numeric string leaves every field null.
     */
    EbpmsLightParam(String byteParam)
    {
        source = null;
        writeProtect = null;
        value = null;
        resetRequested = false;

        if (byteParam != null && byteParam.length() > 0)
        {
            try
            {
                long param = Long.parseLong(byteParam);

                value = (int) (param & 0xFFFF);

                int s = (int) ((param >> 24) & 0xF);
                int p = (int) ((param >> 28) & 0xF);

                switch (s)
                {
                    case 1:
                        source = ebpmsParamSource.EBS;
                        break;
                    case 2:
                        source = ebpmsParamSource.DETECTED;
                        break;
                    case 4:
                        source = ebpmsParamSource.DEFAULT;
                        break;
                    case 0:
                        source = ebpmsParamSource.CONFIGURED;
                        break;
                    default:
                        source = null; // undefined
                }

                switch (p)
                {
                    case 1:
                        writeProtect = ebpmsParamProtected.EBS;
                        break;
                    case 2:
                        writeProtect = ebpmsParamProtected.DETECTED;
                        break;
                    case 4:
                        writeProtect = ebpmsParamProtected.DEFAULT;
                        break;
                    case 7:
                        writeProtect = ebpmsParamProtected.ALL_ALLOWED;
                        break;
                    case 0:
                        writeProtect = ebpmsParamProtected.CONFIGURED;
                        break;
                    default:
                        writeProtect = null; // undefined
                }

                // the raw value 0x74000000 carries no value
                if (param == 0x74000000L)
                {
                    value = null;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public EbpmsLightParam()
    {
        source = null;
        writeProtect = null;
        value = null;
        resetRequested = false;
    }

    /**
     * A non-null value is a user setting, so it clears any pending reset and sets CONFIGURED
     * source and protection. Null requests a reset and sets source and protection to DEFAULT and
     * ALL_ALLOWED.
     */
    public void setValue(Integer value)
    {
        this.value = value;

        if (value != null)
        {
            resetRequested = false;
            source = EbpmsLightParam.ebpmsParamSource.CONFIGURED;
            writeProtect = EbpmsLightParam.ebpmsParamProtected.CONFIGURED;
        }
        else
        {
            resetRequested = true;
            source = EbpmsLightParam.ebpmsParamSource.DEFAULT;
            writeProtect = EbpmsLightParam.ebpmsParamProtected.ALL_ALLOWED;
        }
    }

    /**
     * A value of 0 counts as unset but a pending reset does not, so a param after setValue(null)
     * is not default.
     */
    public boolean isDefault()
    {
        return (source == null||source == ebpmsParamSource.DEFAULT) &&
                (writeProtect == null||writeProtect == ebpmsParamProtected.ALL_ALLOWED) &&
                (value == null || value == 0) &&
                !resetRequested;
    }

    /**
     * Overloads Object.equals rather than overriding it, so it is used only where the argument's
     * static type is EbpmsLightParam. Values match when both are null or both hold the same int.
     */
    public boolean equals(EbpmsLightParam other)
    {
        return other != null &&
                other.getSource() == source &&
                other.getWriteProtect() == writeProtect &&
                (value != null || other.getValue() == null) &&
                (value == null || other.getValue() != null) &&
                (value == null || other.getValue().intValue() == value.intValue());
    }

    public ebpmsParamSource getSource()
    {
        return source;
    }

    public ebpmsParamProtected getWriteProtect()
    {
        return writeProtect;
    }

    public Integer getValue()
    {
        return value;
    }

    /**
     * True only for a value set through setValue or decoded with both codes 0.
     */
    public boolean isConfiguredValue()
    {
        return value != null && writeProtect == ebpmsParamProtected.CONFIGURED &&
                source == ebpmsParamSource.CONFIGURED;
    }

    public boolean isResetRequested()
    {
        return resetRequested;
    }

    /**
     * Copies all four fields, including resetRequested, so a pending reset survives
     * EBSConfig.init.
     */
    public EbpmsLightParam getCopy()
    {
        EbpmsLightParam param = new EbpmsLightParam();
        param.source = source;
        param.writeProtect = writeProtect;
        param.value = value;
        param.resetRequested = resetRequested;
        return param;
    }
}
