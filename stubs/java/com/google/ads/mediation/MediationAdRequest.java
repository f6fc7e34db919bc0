/* Stand-in for the AdMob mediation request (ad services are not rebuilt here). */
package com.google.ads.mediation;

public class MediationAdRequest {
}
