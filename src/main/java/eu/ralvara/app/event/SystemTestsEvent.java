/*
 * Immutable wrapper: the constructor stores one SystemTestsData reference, unchecked for null, and
 * the getter returns it unchanged.
 */
package eu.ralvara.app.event;

import com.solmetor.app.android.core.test.SystemTestsData;

/**
 * The system tests and their results of a Response.
 */
public class SystemTestsEvent {

    private final SystemTestsData mTestData;

    public SystemTestsEvent(SystemTestsData testData) {
        mTestData = testData;
    }

    public SystemTestsData getTestData() {
        return mTestData;
    }
}
