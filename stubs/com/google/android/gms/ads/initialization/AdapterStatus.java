// Stand-in for Google Mobile Ads' AdapterStatus (ad services are not rebuilt).
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
}
