// Stand-in for Play Billing's PendingPurchasesParams (com.android.billingclient:billing).
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProductsEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProductsEnabled;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProductsEnabled = true;
            return this;
        }

        /**
         * Building without enableOneTimeProducts succeeds in this stub, unlike Play Billing, which
         * throws IllegalArgumentException there.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProductsEnabled);
        }
    }
}
