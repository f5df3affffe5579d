/*
 * Exposes one read-only boolean, status, false unless assigned from outside.
 */
package com.alveza.morning.controller.bean;

public class ShieldResponse {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
