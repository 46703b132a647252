// Stand-in for Play Billing's purchases-updated listener, under its shrunk name (billing is not rebuilt).
package c.a.a.a;

import java.util.List;

public interface k {
    void a(int responseCode, List<j> purchases);
}
