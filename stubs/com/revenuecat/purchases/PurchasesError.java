// Part of the billing stand-in (see Purchases): an error the service reports.
package com.revenuecat.purchases;

public class PurchasesError {

    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
