/*
 * Decoded result holding one status flag; isStatus returns false when the field was never set.
 */
package com.alveza.morning.controller.bean;

public class AddSecondsRecordDto {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
