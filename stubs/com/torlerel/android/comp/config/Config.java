/*
 * Keeps configuration items in memory under section/item keys, seeded from the
 * proxy-data/config.json resource. JSON numbers become long items and other values strings, and
 * later sets overwrite them.
 */
package com.torlerel.android.comp.config;

/*
 * STAND-IN: the configuration component of the proxy side (not part of this repository). It
 * starts from stubs/proxy-data/config.json (sections of items; numbers become FvDataLong, texts
 * FvDataString) and keeps what is set, so it can be read back.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlerel.rt.core.fvdata.FvDataLong;
import com.torlerel.rt.core.fvdata.FvDataString;
import com.torlerel.rt.core.fvdata.IFvData;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Config implements IConfig {
	private final Map<String, IFvData> mItems = new HashMap<String, IFvData>();

	public Config() {
		try (Reader reader = new InputStreamReader(Config.class.getResourceAsStream("/proxy-data/config.json"), StandardCharsets.UTF_8)) {
			JsonObject sections = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
				for (Map.Entry<String, JsonElement> item : section.getValue().getAsJsonObject().entrySet()) {
					if (item.getValue().getAsJsonPrimitive().isNumber()) {
						setConfigItem(section.getKey(), item.getKey(), item.getValue().getAsLong());
					} else {
						setConfigItem(section.getKey(), item.getKey(), item.getValue().getAsString());
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized ConfigResult getConfigItem(String section, String item) {
		IFvData value = mItems.get(section + "/" + item);
		return new ConfigResult(value != null ? ConfigErrorCodes.OK : ConfigErrorCodes.NOT_FOUND, value);
	}

	@Override
	public synchronized int setConfigItem(String section, String item, String value) {
		mItems.put(section + "/" + item, new FvDataString(item, value));
		return ConfigErrorCodes.OK;
	}

	@Override
	public synchronized int setConfigItem(String section, String item, long value) {
		mItems.put(section + "/" + item, new FvDataLong(item, value));
		return ConfigErrorCodes.OK;
	}
}
