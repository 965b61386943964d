/*
 * Describes an on-board unit by its type, with a fixed manufacturer string, and maps the type to
 * its SSID prefix.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class OBU implements Serializable {

	public enum OBUType { UNKOWN, GW_PRO, GW_BASIC }
	
	public static String SSID_PREFIX_GWPRO = "GWPRO";
	public static String SSID_PREFIX_GWBASIC = "GWBASIC";
	
	private String manufacturer = "Example Vendor";
	private OBUType type = OBUType.UNKOWN;
	
	public OBU(OBUType type) {
		this.type = type;
	}

    public OBUType getType() {
        return type;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * UNKOWN yields null, so callers must handle a missing prefix.
     */
    public String getObuPrefix() {
		return type == OBUType.GW_PRO ? 
			SSID_PREFIX_GWPRO : 
			type == OBUType.GW_BASIC ? 
				SSID_PREFIX_GWBASIC : 
				null;
	}


}
