/*
 * Gives access to the BillingManager that its implementer holds.
 */
package com.meldato.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
