package com.torlerel.rt.core;

/*
 * STAND-IN: the component runtime of the proxy side (com.torlerel.rt.core.Runtime), which is not
 * part of this repository. It knows the components by name; only "Config" and "PicMgr" are here.
 */

import com.torlerel.android.comp.config.Config;
import com.torlerel.android.comp.picmgr.PicMgr;

import java.util.HashMap;
import java.util.Map;

public class Runtime {
	private static final Map<String, Object> sComponents = new HashMap<String, Object>();

	static {
		sComponents.put("Config", new Config());
		sComponents.put("PicMgr", new PicMgr());
	}

	/**
	 * The component of that name, or null when the runtime has none.
	 */
	public static Object getComponent(String name) {
		return sComponents.get(name);
	}
}
