// Stand-in for AppLovin MAX's MaxAd (ad services are not rebuilt).
package com.applovin.mediation;

public interface MaxAd {
}
