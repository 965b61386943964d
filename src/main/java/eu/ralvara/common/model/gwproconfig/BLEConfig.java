package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;

public class BLEConfig extends GWProConfigCategoryBase
{
	public Boolean isEdited;
	
	public void init(BLEConfig initConfig, OBU obu)
	{	
		super.init(initConfig, obu);
		isEdited = false;
		
		// no params
		// @todo: create params or remove global ble settings?
	}
	

	/**
	 * init resets isEdited to false, so it is copied after init.
	 */
	public BLEConfig getCopy() 
	{
		BLEConfig ret = new BLEConfig();
		ret.init(this, mObu);
		
		ret.isEdited = this.isEdited;
		return ret;
	}
	
	
	public void clearValues(String activeGroup) 
	{
		// Null, empty, BLE or all group clears this category; any other group leaves it unchanged.
		if ((activeGroup == null) 
			|| (activeGroup.length() == 0) 
			|| (GWProConfigCategories.UserInputFields.GROUP_BLE.toString().equals(activeGroup)) 
			|| (GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(activeGroup)) )
		{	
			super.clearValues();		

			// Ends as null here, not false as after init.
			isEdited = null;
		}
	}
	
	
	@Override
	public boolean applyParamChange(String group, String value)
	{
		boolean ret = false;
		// Only the BLE group is accepted. Any value other than exactly "true" deactivates, and a
		// null value throws.
		if (GWProConfigCategories.UserInputFields.GROUP_BLE.toString().equals(group))
		{	
			// no params
			// @todo: create params or remove global ble settings?
			
			// for the "activated" flag of the entire category only
			this.isActivated = value.equals("true");
			ret = true;
		}	
		return ret;
	}
	
	
	public void setConfigFromOBU(GWProParams gwProParams, GWProSignals gwProSignals, boolean sendData)
	{
		// flag is always set, otherwise activating the global ble config is not possible
		this.isActivated = true;
	}	
		

	@Override
	public boolean isChangeDetectedSubItems(GWProConfigCategoryBase refConfig) 
	{
		// No sub-items, so there is never a sub-item change.
		return false;
	}

}
