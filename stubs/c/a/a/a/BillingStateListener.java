// Stand-in for Play Billing's connection listener (billing is not rebuilt); the code names it only
// through its own implementations.
package c.a.a.a;

public interface BillingStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
