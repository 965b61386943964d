/*
 * Bundles the test list and a batch of results in one Serializable object. The constructor stores
 * the lists as given, without copying, so later changes to them show through the getters.
 */
package com.solmetor.app.android.core.test;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to a SYSTEM_TESTS request: the tests of the box and new results. With oneResultIndex in
 * the range of the tests, results holds one result, for the test at that index; otherwise (-1)
 * the results belong to the tests by position.
 */
public class SystemTestsData implements Serializable {

    private ArrayList<SystemTest> tests;
    private ArrayList<SystemTestResult> results;
    /**
     * Example: with 5 tests, oneResultIndex 2 means results.get(0) is the result of tests.get(2);
     * -1 means results.get(i) belongs to tests.get(i).
     */
    private int oneResultIndex;

    public SystemTestsData(ArrayList<SystemTest> tests, ArrayList<SystemTestResult> results, int oneResultIndex) {
        this.tests = tests;
        this.results = results;
        this.oneResultIndex = oneResultIndex;
    }

    public ArrayList<SystemTest> getTests() {
        return tests;
    }

    public ArrayList<SystemTestResult> getResults() {
        return results;
    }

    public int getOneResultIndex() {
        return oneResultIndex;
    }
}
