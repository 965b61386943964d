package com.torlerel.android.comp.config;

/*
 * STAND-IN: the configuration component interface of the proxy side (not part of this repository),
 * with the members the app calls.
 */

import com.torlerel.rt.core.fvdata.IFvData;

public interface IConfig {
	/**
	 * The result code (ConfigErrorCodes) and, when OK, the item read.
	 */
	class ConfigResult {
		public int mResultCode;
		public IFvData mFvConfigItem;

		public ConfigResult(int resultCode, IFvData fvConfigItem) {
			mResultCode = resultCode;
			mFvConfigItem = fvConfigItem;
		}
	}

	ConfigResult getConfigItem(String section, String item);

	int setConfigItem(String section, String item, String value);

	int setConfigItem(String section, String item, long value);
}
