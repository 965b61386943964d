package eu.ralvara.common.android;

/*
WARNING: this is just a dummy class!
*/

public final class R { private R() {} }
