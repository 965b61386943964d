package com.torlerel.android.comp.picmgr;

/*
 * STAND-IN: the picture manager component of the proxy side (not part of this repository). It
 * works on the app's pictures folder, <external files>/pictures/.
 */

import eu.ralvara.app.Application;

import java.io.File;

public class PicMgr implements IPictureMgr {

	@Override
	public void deletePictures(String fileNamePrefix) {
		File[] pictures = new File(Application.getInstance().getExternalFilesDir(null), "pictures").listFiles();
		if (pictures != null) {
			for (File picture : pictures) {
				if (picture.getName().startsWith(fileNamePrefix)) {
					picture.delete();
				}
			}
		}
	}
}
