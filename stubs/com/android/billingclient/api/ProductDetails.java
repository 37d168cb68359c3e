// Stand-in for Play Billing's ProductDetails: a product as asked for, with a name and a price
// derived from its id (a subscription has one base-plan offer with a single pricing phase).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final PricingPhase price;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        StringBuilder words = new StringBuilder();
        for (String word : productId.trim().split("[._\\s]+")) {
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        this.name = words.toString();
        // A year plan if the id says so, else a month; 3 to 7 euros a month, ending in .99.
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        int months = subs && productId.toLowerCase(Locale.ROOT).contains("year") ? 12 : 1;
        long euros = (3 + Math.floorMod(productId.hashCode(), 5)) * months;
        // Play Billing takes the price from the Play Console, but here it is computed: id "a"
        // hashes to 97 and floorMod gives 2, so it costs 5 euros, which is 4_990_000 micros, and a
        // year plan with remainder 2 costs 60 euros, which is 59_990_000 micros.
        this.price = new PricingPhase(euros * 1_000_000L - 10_000L, months == 12 ? "P1Y" : "P1M");
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        // This is the same as getName here; in Play Billing the title also carries the name of the
        // app that sells the product.
        return name;
    }

    public String getDescription() {
        // Play Billing returns the description entered for the product, not a text built from its
        // type and name.
        return (BillingClient.ProductType.SUBS.equals(productType) ? "Subscription: " : "One-time purchase: ") + name;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(price) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId, price)) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public long getPriceAmountMicros() {
            return price.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }
    }

    /** The base plan: no offer id and no tags. */
    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getOfferId() {
            return null;
        }

        public List<String> getOfferTags() {
            return Collections.emptyList();
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String billingPeriod;

        PricingPhase(long priceAmountMicros, String billingPeriod) {
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            // Always EUR here; Play Billing gives the currency of the user's store country.
            return "EUR";
        }
    }
}
