package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;

public class WifiConfig extends GWProConfigCategoryBase
{
	public Boolean isEdited;
	
	public void init(WifiConfig initConfig, OBU obu)
	{	
		super.init(initConfig, obu);
		isEdited = false;
		
		// no params
		// @todo: create params or remove global wifi settings
	}


	/**
	 * isEdited is copied after init, because init sets it to false.
	 */
	public WifiConfig getCopy() 
	{
		WifiConfig ret = new WifiConfig();
		ret.init(this, mObu);

		ret.isEdited = this.isEdited;
		return ret;
	}
	
	
	public void clearValues(String activeGroup) 
	{
		// Null, empty, Wi-Fi or all group clears this category; other groups leave it as is.
		if ((activeGroup == null) 
			|| (activeGroup.length() == 0) 
			|| (GWProConfigCategories.UserInputFields.GROUP_WIFI.toString().equals(activeGroup)) 
			|| (GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(activeGroup)) )
		{	
			super.clearValues();		

			// Left null here, unlike the false set by init.
			isEdited = null;
		}
	}
	
	
	@Override
	public boolean applyParamChange(String group, String value)
	{
		boolean ret = false;
		// Only the Wi-Fi group is accepted. A value other than exactly "true" deactivates the
		// category; a null value throws.
		if (GWProConfigCategories.UserInputFields.GROUP_WIFI.toString().equals(group))
		{	
			// no params
			// @todo: create params or remove global wifi settings
			
			// for the "activated" flag of the entire category only
			this.isActivated = value.equals("true");
			ret = true;
		}	
		return ret;
	}

	
	public void setConfigFromOBU(GWProParams gwProParams, GWProSignals gwProSignals, boolean checkDefaultValues)
	{
		// flag is always set, otherwise activating the global wifi config is not possible
		this.isActivated = true;
	}	
		

	@Override
	public boolean isChangeDetectedSubItems(GWProConfigCategoryBase refConfig) 
	{
		// There are no sub-items, so no sub-item change is ever reported.
		return false;
	}
}
