// Stand-in for the Baidu Frontia push service: there is no push server, so push never works; start() is only recorded.
package com.baidu.frontia.api;

public class FrontiaPush {

    private int startRequests;

    public FrontiaPush() {
    }

    public boolean isPushWorking() {
        return false;
    }

    public void start() {
        startRequests++;
    }

    /** How many times start() was asked for. */
    public int getStartRequests() {
        return startRequests;
    }
}
