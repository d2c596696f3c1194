package com.apptimize;

/** The test a user was enrolled in, handed to OnTestEnrollmentChangedListener. */
public class ApptimizeTestInfo {
    private final String testName;

    ApptimizeTestInfo(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }
}
