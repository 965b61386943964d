/*
 * A pair of state and message that cannot change, and is Serializable so it can be written inside
 * SystemTest and SystemTestsData.
 */
package com.solmetor.app.android.core.test;

import java.io.Serializable;

/**
 * The result of one system test run on the box: a state and a message for the log.
 */
public class SystemTestResult implements Serializable {

    public enum resultstate {
        TODO,
        OK,
        FAILED
    }

    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private resultstate resultState;
    private String message;

    public SystemTestResult(resultstate resultState, String message) {
        this.resultState = resultState;
        this.message = message;
    }

    public resultstate getResultState() {
        return resultState;
    }

    public String getMessage() {
        return message;
    }
}
