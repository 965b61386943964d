/*
 * Reports whether automatic scrolling is switched on.
 */
package com.zendazo.remoteupdate;

public interface IAutoScrollState {
    boolean IsAutoScrollActivated();
}
