/*
 * Holds two access flags that Gson reads from JSON; each stays false when its key is absent.
 */
package com.pellevik.indiascience.restClient.model;

public class AccessControl {
    private boolean isFree;
    private boolean premiumTag;

    public boolean getIsFree() {
        return isFree;
    }

    public boolean isPremiumTag() {
        return premiumTag;
    }
}
