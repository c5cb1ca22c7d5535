/*
 * Holds a status with either a duty-cycle value or an error string; whichever one the chosen
 * constructor omits stays 0 or null.
 */
package com.talrelor.oversea.bean;

public class TagDiscoveryBean {
    int status;
    int pwm1DutyCycle;
    String error;

    public TagDiscoveryBean(int status, int pwm1DutyCycle) {
        this.status = status;
        this.pwm1DutyCycle = pwm1DutyCycle;
    }

    public TagDiscoveryBean(int status, String error) {
        this.status = status;
        this.error = error;
    }
}
