// Stand-in for Play Billing's product details listener (billing is not rebuilt); the code names it
// only through its own implementation.
package c.a.a.a;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> details);
}
