/*
 * purchase answers with the paid field, whatever level is asked.
 */
package com.jallevo.stubs;

/**
 * Stand-in for the app store's billing service. A purchase answers unpaid; only a test's own call sets paid.
 */
public class PurchaseManager {
    public boolean paid;

    public boolean purchase(int level) {
        return paid;
    }
}
