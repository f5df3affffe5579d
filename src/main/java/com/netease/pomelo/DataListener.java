/*
 * Event listener that receives incoming data wrapped in a DataEvent.
 */
package com.netease.pomelo;

import java.util.EventListener;

public interface DataListener extends EventListener {

    void receiveData(DataEvent event);
}
