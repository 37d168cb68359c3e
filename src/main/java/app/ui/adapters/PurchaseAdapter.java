/*
 * Shows billing products as selectable cards in a RecyclerView and reports a tapped product to a
 * PurchaseCallback. The constructor drops repeated product IDs. That de-duplicated list then
 * drives the item count, binding and clicks, so every position indexes it. For each card,
 * bindPurchase sorts the product's subscription offers into base, introductory and free-trial
 * kinds, turns them into ProductOffer values, and picks the price text and badge from which kinds
 * exist, with a one-time offer taking precedence. The card at a fixed selected index gets a
 * highlighted stroke.
 */
package app.ui.adapters;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.model.ProductOffer;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.ImageView;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import si.alvovel.kobi.kobi.R;

public final class PurchaseAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion(null);

    private final List purchases;
    private final PurchaseCallback delegate;
    /**
     * Purchases with repeated product IDs removed, keeping the first occurrence and the original
     * order; every position this adapter hands out indexes this list.
     */
    private final List distinctPurchases;
    /**
     * Position whose card is drawn with the highlight stroke; it is fixed at 1, so with a single
     * product no card is highlighted.
     */
    private final int selectedIndex = 1;

    public PurchaseAdapter(List purchases, PurchaseCallback delegate) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.purchases = purchases;
        this.delegate = delegate;
        Iterable $this$distinctBy$iv = purchases;
        // Holds the product IDs already taken; HashSet.add returns false for a repeat, and that is
        // what filters it out. Example: products with IDs a, b, a give [a, b], with the second a
        // dropped.
        Set seen$iv = new HashSet();
        Collection destination$iv$iv = new ArrayList();
        for (Object element$iv$iv : $this$distinctBy$iv) {
            Object it = element$iv$iv;
            if (seen$iv.add(((ProductDetails) it).getProductId())) {
                destination$iv$iv.add(element$iv$iv);
            }
        }
        distinctPurchases = (List) destination$iv$iv;
    }

    /**
     * Click handler for a card: it runs markSelected, then passes the delegate the distinct
     * product at the position captured when the card was bound.
     */
    private static final void onPurchaseClick$lambda$4$lambda$2(PurchaseAdapter this$0, int $position, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.markSelected($position);
        this$0.delegate.onPurchaseResult((ProductDetails) this$0.distinctPurchases.get($position));
    }

    private final void markSelected(int position) {
    }

    /**
     * Fills one card from the distinct product at position, using the name, stroke, price lines
     * and badge of the holder.
     */
    public void bindPurchase(PurchaseViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        final ProductDetails productDetails = (ProductDetails) this.distinctPurchases.get(position);

        // Non-null only for a one-time product; when present it decides the price text, whatever
        // subscription offers exist.
        final ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();

        // Both branches below leave these three set, to null when no matching offer is found,
        // because a product may have no subscription offers at all.
        ProductDetails.SubscriptionOfferDetails baseOffer;
        ProductDetails.SubscriptionOfferDetails freeTrialOffer;
        ProductDetails.SubscriptionOfferDetails introductoryOffer;

        List offers = productDetails.getSubscriptionOfferDetails();

        if (offers != null) {
            introductoryOffer = null;

            baseOffer = null;
            freeTrialOffer = null;
            Iterator it = offers.iterator();

            while (true) {
                if (!it.hasNext()) {
                    break;
                }

                Object element = it.next();
                ProductDetails.SubscriptionOfferDetails pricingPhase = (ProductDetails.SubscriptionOfferDetails) element;

                Log.d("mybilling", "Tags: " + pricingPhase.getOfferTags());

                // An offer with no offer ID is the base plan itself. Other offers are sorted by
                // tag, and introprice is checked before trial, so an offer carrying both counts as
                // introductory. Offers with neither tag are ignored, and a later offer of the same
                // kind replaces an earlier one.
                if (pricingPhase.getOfferId() == null) {
                    baseOffer = pricingPhase;
                } else if (pricingPhase.getOfferTags().contains("introprice")) {
                    introductoryOffer = pricingPhase;
                } else if (pricingPhase.getOfferTags().contains("trial")) {
                    freeTrialOffer = pricingPhase;
                }
            }
        } else {
            introductoryOffer = null;

            baseOffer = null;
            freeTrialOffer = null;
        }

        // Run calculations
        ProductOffer baseProductOffer = ProductOffer.Companion.fromSubscriptionOffer(holder.getPriceView().getContext(), baseOffer);
        // All four are built before the branches even though each branch reads only some of them;
        // the three subscription ones use the price view's context.
        ProductOffer introductoryProductOffer = ProductOffer.Companion.fromSubscriptionOffer(holder.getPriceView().getContext(), introductoryOffer);
        ProductOffer freeTrialProductOffer = ProductOffer.Companion.fromSubscriptionOffer(holder.getPriceView().getContext(), freeTrialOffer);
        ProductOffer oneTimeProductOffer = ProductOffer.Companion.fromOneTimeOffer(oneTimeOffer);

        // Standard text
        holder.getNameView().setText(productDetails.getName());

        // Hidden but still laid out by default. The trial branch shows it and the introductory and
        // plain branches collapse it with GONE, so for a one-time product it keeps its space.
        holder.getBadgeView().setVisibility(View.INVISIBLE);

        // Only the row at selectedIndex gets a colored stroke; every other row is set to 0, so a
        // recycled card does not keep the highlight from a row it showed before.
        if (position == this.selectedIndex) {
            holder.getBackgroundView().setStroke(holder.getBackgroundView().getContext().getColor(2131100189));
        } else {
            holder.getBackgroundView().setStroke(0);
        }

        // Add price
        if (oneTimeOffer != null) {
            // For a one-time product the price view shows ProductOffer's pricePerMonth value and
            // the second line shows the product description.
            holder.getPriceView().setText(oneTimeProductOffer.getPricePerMonth());
            holder.getMonthlyPriceView().setText(productDetails.getDescription());
        } else if (baseOffer != null) {
            // The subscription path needs a base plan; when there is neither a one-time offer nor
            // a base plan, no price text is written here.
            if (introductoryOffer != null) {
                // Plans of one month or less show the combined base and introductory price, with
                // the plain description below. Longer plans also append the introductory price per
                // month to the description; for example, a 12-month plan shows the description
                // followed by that monthly figure.
                if (baseProductOffer.getPeriodInMonths() <= 1) {
                    // Easy scenario
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, introductoryProductOffer)
                    );
                    holder.getMonthlyPriceView().setText(productDetails.getDescription());
                } else {
                    // Show introductory price per month
                    holder.getMonthlyPriceView().setText(
                            productDetails.getDescription() + " " + introductoryProductOffer.getPricePerMonth()
                    );
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, introductoryProductOffer)
                    );
                    holder.getPriceView().setVisibility(View.VISIBLE);
                }

                // The introductory price already appears in the price text, so the badge is
                // collapsed.
                holder.getBadgeView().setVisibility(View.GONE);
            } else if (freeTrialOffer != null) {
                // Trial plans show the base price alone; the trial appears only in the badge.
                if (baseProductOffer.getPeriodInMonths() <= 1) {
                    // Easy scenario
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, null)
                    );
                    holder.getMonthlyPriceView().setText(productDetails.getDescription());
                } else {
                    // Show price per month
                    holder.getMonthlyPriceView().setText(
                            productDetails.getDescription() + " " + baseProductOffer.getPricePerMonth()
                    );

                    // Long scenario
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, null)
                    );
                    holder.getPriceView().setVisibility(View.VISIBLE);
                }

                // Add free trial badge
                holder.getBadgeView().setVisibility(View.VISIBLE);
                // The badge text is the trial length in days followed by a localized label string,
                // so a 7-day trial shows 7, a space, then the label.
                holder.getBadgeTextView().setText(
                        freeTrialProductOffer.getTrialDays() + " " + holder.getBadgeTextView().getContext().getString(2131886495)
                );
            } else {
                // For a plain base plan the layout is the same as the trial case, but without a
                // badge.
                if (baseProductOffer.getPeriodInMonths() <= 1) {
                    // Easy scenario
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, null)
                    );
                    holder.getMonthlyPriceView().setText(productDetails.getDescription());
                } else {
                    // Show price per month
                    holder.getMonthlyPriceView().setText(
                            productDetails.getDescription() + " " + baseProductOffer.getPricePerMonth()
                    );
                    holder.getPriceView().setVisibility(View.VISIBLE);

                    // Long scenario
                    holder.getPriceView().setText(
                            ProductOffer.Companion.formatPriceText(holder.getPriceView().getContext(), baseProductOffer, null)
                    );
                }

                holder.getBadgeView().setVisibility(View.GONE);
            }
        }

        // The second line is collapsed when it holds no text, for example when a short plan has an
        // empty product description.
        if (Intrinsics.areEqual(holder.getMonthlyPriceView().getText(), "")) {
            holder.getMonthlyPriceView().setVisibility(View.GONE);
        }

        // Delegate
        holder.getBackgroundView().setOnClickListener((v) -> {
            // position is captured at bind time, so a click reports the row this card was last
            // bound to.
            onPurchaseClick$lambda$4$lambda$2(this, position, v);
        });
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates the card layout without attaching it, because RecyclerView attaches the item
        // view itself.
        View view = inflater.inflate(2131558454, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new PurchaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts distinct products, matching the positions bindPurchase reads.
        return this.distinctPurchases.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
        // The cast holds because onCreateViewHolder only creates PurchaseViewHolder instances.
        bindPurchase((PurchaseAdapter.PurchaseViewHolder) p0, p1);
    }

    /**
     * Caches the card's six child views, each looked up once per inflated layout; a lookup fails
     * at once with an exception if the layout lacks that ID.
     */
    public final class PurchaseViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView monthlyPriceView;
        private final TextView priceView;
        private final ImageView backgroundView;
        private final ConstraintLayout badgeView;
        private final TextView badgeTextView;

        public PurchaseViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");

            View findViewById = itemView.findViewById(R.id.purchaseName);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.purchaseName)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.purchaseMonthlyPrice);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.purchaseMonthlyPrice)");
            this.monthlyPriceView = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.purchasePrice);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.purchasePrice)");
            this.priceView = (TextView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.cardBackground);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.cardBackground)");
            this.backgroundView = (ImageView) findViewById4;
            View findViewById5 = itemView.findViewById(R.id.purchaseBadge);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "itemView.findViewById(R.id.purchaseBadge)");
            this.badgeView = (ConstraintLayout) findViewById5;
            View findViewById6 = itemView.findViewById(R.id.purchaseBadgeText);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "itemView.findViewById(R.id.purchaseBadgeText)");
            this.badgeTextView = (TextView) findViewById6;
        }

        public final ImageView getBackgroundView() {
            return this.backgroundView;
        }

        public final TextView getMonthlyPriceView() {
            return this.monthlyPriceView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getPriceView() {
            return this.priceView;
        }

        public final ConstraintLayout getBadgeView() {
            return this.badgeView;
        }

        public final TextView getBadgeTextView() {
            return this.badgeTextView;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
