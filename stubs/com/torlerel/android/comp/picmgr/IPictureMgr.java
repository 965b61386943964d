package com.torlerel.android.comp.picmgr;

/*
 * STAND-IN: the interface of the picture manager component of the proxy side (not part of this
 * repository). Only the members the app uses.
 */

/**
 * The pictures the app keeps in its external files folder ("pictures/").
 */
public interface IPictureMgr {

	/**
	 * Deletes every picture whose file name starts with that prefix.
	 */
	void deletePictures(String fileNamePrefix);
}
