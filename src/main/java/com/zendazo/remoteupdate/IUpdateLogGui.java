/*
 * Lets a view receive appended log lines and be cleared.
 */
package com.zendazo.remoteupdate;

public interface IUpdateLogGui {
    public void addLogItem(String item);
    void clearLogItems();
}
