/*
 * Serializable holder for one boolean flag, read and written through a getter and setter.
 */
package me.meia.app.meia.domain;

import java.io.Serializable;

public class Config implements Serializable {

    /**
     * Defaults to false until setIsWifiOnly is called.
     */
    private boolean isWifiOnly;

    public boolean getIsWifiOnly() {
        return isWifiOnly;
    }

    public void setIsWifiOnly(boolean wifiOnly) {
        isWifiOnly = wifiOnly;
    }

}
