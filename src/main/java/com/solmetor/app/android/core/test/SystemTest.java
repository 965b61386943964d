/*
 * A Serializable value class, so a test can be written with Java serialization together with its
 * last result. Everything but the last result is fixed at construction, and setResult replaces
 * that result each time it is called.
 */
package com.solmetor.app.android.core.test;

import java.io.Serializable;

/**
 * One system test the box offers, with the result of its last run (null before the first).
 * UI tests need the driver and are run through a dialog.
 */
public class SystemTest implements Serializable {

    private String id;
    private String description;
    private String preconditions;
    private boolean uiTest;
    /**
     * Null until setResult is first called; SystemTestResult is Serializable too, so it is written
     * along with the test.
     */
    private SystemTestResult lastResult;

    public SystemTest(String id, String description, String preconditions, boolean uiTest) {
        this.id = id;
        this.description = description;
        this.preconditions = preconditions;
        this.uiTest = uiTest;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getPreconditions() {
        return preconditions;
    }

    public boolean isUiTest() {
        return uiTest;
    }

    public SystemTestResult getLastResult() {
        return lastResult;
    }

    public void setResult(SystemTestResult result) {
        this.lastResult = result;
    }
}
