/*
 * Models a priced store offer: price, currency symbol, billing period, per-month text and trial
 * days. It builds offers from Google Play Billing ProductDetails. The Companion's factories start
 * from an all-default offer and fill it from a one-time offer or from the first pricing phase of a
 * subscription offer. Those defaults stay in place when any piece of the billing data is null.
 * formatPriceText then renders one offer as styled display text, optionally after a struck-through
 * older price.
 */
package app.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import androidx.core.content.res.ResourcesCompat;

import app.billing.PurchaseManager;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.ui.StyledTypefaceSpan;

public final class ProductOffer {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * The factories store a symbol from PurchaseManager.currencySymbol here, not the currency
     * code.
     */
    private String currency;
    /**
     * The one-time factory sets 0; the subscription factory derives the value from the billing
     * period.
     */
    private int periodInMonths;
    private float price;
    /**
     * Display text, not a number. One-time offers hold "<price> <symbol>" and subscriptions hold
     * "(<symbol><monthly>/<unit>.)".
     */
    private String pricePerMonth;
    private int trialDays;

    public ProductOffer(float price, int periodInMonths, String currency, String pricePerMonthString, int trialDays) {
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(pricePerMonthString, "pricePerMonthString");
        this.price = price;
        this.periodInMonths = periodInMonths;
        this.currency = currency;
        this.pricePerMonth = pricePerMonthString;
        this.trialDays = trialDays;
    }

    public final String getCurrency() {
        return this.currency;
    }


    public final int getPeriodInMonths() {
        return this.periodInMonths;
    }


    public final float getPrice() {
        return this.price;
    }

    public final String getPricePerMonth() {
        return this.pricePerMonth;
    }
    public final int getTrialDays() {
        return this.trialDays;
    }


    /**
     * Float.compare makes 0.0 and -0.0 unequal and NaN equal to itself, which is consistent with
     * Float.hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof ProductOffer)) return false;

        ProductOffer productOfferData = (ProductOffer)other;
        if (Float.compare(this.price, productOfferData.price) != 0) return false;

        if (this.periodInMonths != productOfferData.periodInMonths) return false;

        if (!Intrinsics.areEqual(this.currency, productOfferData.currency)) return false;

        if (!Intrinsics.areEqual(this.pricePerMonth, productOfferData.pricePerMonth))
            return false;

        if (this.trialDays != productOfferData.trialDays) return false;

        return true;
    }

    public final void setCurrency(String currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setPeriodInMonths(int periodInMonths) {
        this.periodInMonths = periodInMonths;
    }

    public final void setPrice(float price) {
        this.price = price;
    }


    @Override
    public int hashCode() {
        int result = Float.hashCode(this.price);


        result = result * 31 + Integer.hashCode(this.periodInMonths);


        result = result * 31 + this.currency.hashCode();


        result = result * 31 + this.pricePerMonth.hashCode();


        result = result * 31 + Integer.hashCode(this.trialDays);

        return result;
    }

    public final void setPricePerMonth(String pricePerMonth) {
        Intrinsics.checkNotNullParameter(pricePerMonth, "<set-?>");
        this.pricePerMonth = pricePerMonth;
    }

    public final void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    @Override
    public String toString() {
        return "ProductOfferData(price=" + this.price + ", periodInMonths=" + this.periodInMonths + ", currency=" + this.currency + ", pricePerMonthString=" + this.pricePerMonth + ", trialDays=" + this.trialDays + ")";
    }

    /**
     * Mask bits 1, 2, 4, 8 and 16 replace price, period, currency, per-month text and trial days
     * with 0 or the empty string; the factories pass 31, which defaults all five.
     */
    public ProductOffer(float price, int periodInMonths, String currency, String pricePerMonthString, int trialDays, int mask, DefaultConstructorMarker constructorMarker) {
        this((mask & 1) != 0 ? 0.0F : price, (mask & 2) != 0 ? 0 : periodInMonths, (mask & 4) != 0 ? "" : currency, (mask & 8) != 0 ? "" : pricePerMonthString, (mask & 16) != 0 ? 0 : trialDays);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Period 1 gives " / ", the first string resource and a dot. Periods 2 to 11 put the count
         * before that string, for example " / 6 " plus the string. Period 12 uses a second string
         * resource. 0 or anything above 12 adds nothing.
         */
        private final String formatPeriodSuffix(Context context, int periodInMonths) {
            String suffix = "";
            if (periodInMonths == 1) {
                suffix = " / " + context.getString(2131886580) + ".";
            } else if (2 <= periodInMonths && 12 > periodInMonths) {
                suffix = " / " + periodInMonths + " " + context.getString(2131886580) + ".";
            } else if (periodInMonths == 12) {
                suffix = " / " + context.getString(2131886829) + ".";
            }
            return suffix;
        }

        /**
         * baseData must be non-null. oldData may be null, in which case no struck-through part is
         * written and the text starts with two spaces.
         */
        public final SpannableStringBuilder formatPriceText(Context context, ProductOffer baseData, ProductOffer oldData) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(baseData, "baseData");
            SpannableStringBuilder priceText = new SpannableStringBuilder("");
            Typeface typeface = Typeface.create(ResourcesCompat.getFont(context, 2131296265), Typeface.NORMAL);
            int start;

            if (oldData != null) {
                int color = ResourcesCompat.getColor(context.getResources(), 2131100065, (android.content.res.Resources.Theme)null);
                // Prices print via Float.toString right after the symbol with no space, so 9.99f
                // shows as 9.99 and 10f as 10.0.
                priceText.append(oldData.getCurrency() + oldData.getPrice());
                // SPAN_EXCLUSIVE_INCLUSIVE makes these spans also cover any text appended
                // later.
                priceText.setSpan(new StrikethroughSpan(), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceText.setSpan(new ForegroundColorSpan(color), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceText.setSpan(new StyledTypefaceSpan("", typeface), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            priceText.append("  ");
            priceText.append(baseData.getCurrency() + baseData.getPrice());
            // start marks the end of the base price, so the second typeface span covers only the
            // period suffix.
            start = priceText.length();
            priceText.append(formatPeriodSuffix(context, baseData.getPeriodInMonths()));
            priceText.setSpan(new StyledTypefaceSpan("", typeface), start,priceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return priceText;
        }

        /**
         * Null details give the all-default offer. Otherwise micros are divided by one million
         * (4990000 becomes 4.99), the period is set to 0, and the per-month text becomes the
         * price, a space and the symbol.
         */
        public final ProductOffer fromOneTimeOffer(ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
            ProductOffer offer = new ProductOffer(0.0F, 0, (String)null, (String)null, 0, 31, (DefaultConstructorMarker)null);
            float price;
            int period;
            String currencySymbol;
            if (offerDetails != null) {
                price = (float)offerDetails.getPriceAmountMicros() / 1000000.0F;
                period = 0;
                String currencyCode = offerDetails.getPriceCurrencyCode();
                Intrinsics.checkNotNullExpressionValue(currencyCode, "offer.priceCurrencyCode");
                currencySymbol = PurchaseManager.INSTANCE.currencySymbol(currencyCode);
                offer.setPrice(price);
                offer.setPeriodInMonths(period);
                offer.setCurrency(currencySymbol);
                StringBuilder builder = new StringBuilder();
                builder.append(offer.getPrice());
                builder.append(" ");
                builder.append(offer.getCurrency());
                offer.setPricePerMonth(builder.toString());
            }

            return offer;
        }

        /**
         * Only the first pricing phase is read. A null details object, phase container or list, or
         * an empty list, returns the all-default offer.
         */
        public final ProductOffer fromSubscriptionOffer(Context context, ProductDetails.SubscriptionOfferDetails offerDetails) {
            Intrinsics.checkNotNullParameter(context, "context");
            ProductOffer basePlan = new ProductOffer(0.0F, 0, (String)null, (String)null, 0, 31, (DefaultConstructorMarker)null);
            float price;
            int periodInMonths;
            String currencySymbol;
            StringBuilder costBuilder;
            int trialDays;
            if (offerDetails != null) {
                ProductDetails.PricingPhases pricingPhases = offerDetails.getPricingPhases();
                if (pricingPhases != null) {
                    List phases = pricingPhases.getPricingPhaseList();
                    if (phases != null) {
                        ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase) CollectionsKt.firstOrNull(phases);
                        if (pricingPhase != null) {
                            periodInMonths = PurchaseManager.INSTANCE.billingPeriodMonths(pricingPhase.getBillingPeriod());
                            price = (float)pricingPhase.getPriceAmountMicros() / 1000000.0F;
                            currencySymbol = PurchaseManager.INSTANCE.currencySymbol(pricingPhase.getPriceCurrencyCode());
                            basePlan.setPrice(price);
                            basePlan.setPeriodInMonths(periodInMonths);
                            basePlan.setCurrency(currencySymbol);
                            costBuilder = new StringBuilder();
                            costBuilder.append('(');
                            costBuilder.append(currencySymbol);
                            // The monthly figure passes through String.valueOf and BigDecimal and
                            // is truncated to two decimals: 59.99 over 12 months is about 4.9991,
                            // shown as 4.99 rather than rounded to 5.0.
                            costBuilder.append(new BigDecimal(String.valueOf(price / (float)periodInMonths)).setScale(2, RoundingMode.DOWN).floatValue());
                            costBuilder.append('/');
                            costBuilder.append(context.getString(2131886580));
                            costBuilder.append(".)");
                            basePlan.setPricePerMonth(costBuilder.toString());
                            // Trial days are read from the billing period of the same first phase,
                            // counted in days.
                            trialDays = PurchaseManager.INSTANCE.billingPeriodDays(pricingPhase.getBillingPeriod());
                            basePlan.setTrialDays(trialDays);
                        }
                    }
                }
            }
            return basePlan;
        }
    }
}
