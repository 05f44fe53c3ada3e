// Stand-in for UMP's ConsentRequestParameters: an empty request for ConsentInformation.requestConsentInfoUpdate.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
