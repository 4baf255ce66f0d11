/*
 * Plain holder for two strings, time and prise, with getters and setters and no checks on either
 * value.
 */
package com.bralerix.watemark.base;

public class VipInfo {
    private String time;
    private String prise;

    public VipInfo(String time, String prise) {
        this.time = time;
        this.prise = prise;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrise() {
        return prise;
    }

    public void setPrise(String prise) {
        this.prise = prise;
    }
}
