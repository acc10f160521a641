// Stand-in for the Baidu Frontia push service: there is no push server, so push never works and start() does nothing.
package com.baidu.frontia.api;

public class FrontiaPush {

    public FrontiaPush() {
    }

    public boolean isPushWorking() {
        return false;
    }

    public void start() {
    }
}
