/*
 * Shows a fixed list of five book ratings as tappable rows and hands the chosen one to a callback.
 * The constructor builds one BookRating per RatingOption, each with an icon, a localized title and
 * a background colour read from the given context, and the list does not change after that.
 * onCreateViewHolder inflates a row, and BookRatingViewHolder keeps its text, icon and background
 * views. onBindViewHolder forwards to bindItem, which fills those views from the rating at that
 * position and sets a click that passes the whole BookRating to the callback. The RatingOption
 * companion separately turns a stored rating name into its localized label.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.R;

public final class BookRatingAdapter extends RecyclerView.Adapter {

    /**
     * Receives the full BookRating object, not just its option, when a row is clicked; whatever it
     * returns is ignored.
     */
    private final Function1 onRatingSelected;
    /**
     * Filled in the constructor with five entries in the order NICE, FUNNY, WEIRD, SCARY,
     * TERRIBLE, so position 0 is NICE and position 4 is TERRIBLE; getItemCount reports its size.
     */
    private final ArrayList ratings;

    /**
     * The context is only used here to resolve drawables, strings and colours and is not stored. A
     * null context or callback makes checkNotNullParameter throw before anything is built.
     */
    public BookRatingAdapter(Context context, Function1 ratingSelected) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(ratingSelected, "ratingSelected");
        this.onRatingSelected = ratingSelected;
        this.ratings = new ArrayList();

        RatingOption ratingOption = RatingOption.NICE;
        // ContextCompat.getDrawable can return null; BookRating accepts a null icon, so the row
        // would then show no image.
        Drawable drawable = ContextCompat.getDrawable(context, 2131230951);
        String string = context.getString(R.string.btnBookRatingNice);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.btnBookRatingNice)");
        int color = ContextCompat.getColor(context, 2131099715);
        this.ratings.add(new BookRating(ratingOption, drawable, string, color));

        RatingOption ratingOption2 = RatingOption.FUNNY;
        Drawable drawable2 = ContextCompat.getDrawable(context, 2131230950);
        String string2 = context.getString(R.string.btnBookRatingFunny);
        Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.string.btnBookRatingFunny)");
        int color2 = ContextCompat.getColor(context, 2131099714);
        this.ratings.add(new BookRating(ratingOption2, drawable2, string2, color2));

        RatingOption ratingOption3 = RatingOption.WEIRD;
        Drawable drawable3 = ContextCompat.getDrawable(context, 2131230954);
        String string3 = context.getString(R.string.btnBookRatingWeird);
        Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.string.btnBookRatingWeird)");
        int color3 = ContextCompat.getColor(context, 2131099718);
        this.ratings.add(new BookRating(ratingOption3, drawable3, string3, color3));

        RatingOption ratingOption4 = RatingOption.SCARY;
        Drawable drawable4 = ContextCompat.getDrawable(context, 2131230952);
        String string4 = context.getString(R.string.btnBookRatingScary);
        Intrinsics.checkNotNullExpressionValue(string4, "context.getString(R.string.btnBookRatingScary)");
        int color4 = ContextCompat.getColor(context, 2131099716);
        this.ratings.add(new BookRating(ratingOption4, drawable4, string4, color4));

        RatingOption ratingOption5 = RatingOption.TERRIBLE;
        Drawable drawable5 = ContextCompat.getDrawable(context, 2131230953);
        String string5 = context.getString(R.string.btnBookRatingTerrible);
        Intrinsics.checkNotNullExpressionValue(string5, "context.getString(R.string.btnBookRatingTerrible)");
        int color5 = ContextCompat.getColor(context, 2131099717);
        this.ratings.add(new BookRating(ratingOption5, drawable5, string5, color5));
    }

    /**
     * Looks the rating up again when the click happens, using the position captured when the row
     * was bound.
     */
    private static final void onRatingClicked(BookRatingAdapter bookRatingAdapter, int position, View view) {
        bookRatingAdapter.onRatingSelected.invoke(bookRatingAdapter.ratings.get(position));
    }

    /**
     * Each bind sets a new click listener, so a recycled holder reports its current position and
     * not the one it had before.
     */
    public void bindItem(BookRatingViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.getTitleView().setText(((BookRating) ratings.get(position)).getTitle());
        holder.getIconView().setImageDrawable(((BookRating) ratings.get(position)).getIcon());
        // A new ColorDrawable is made on each bind and replaces any background the layout set on
        // that view.
        holder.getBackgroundView().setBackground(new ColorDrawable(((BookRating) ratings.get(position)).getBgColor()));
        holder.getBackgroundView().setOnClickListener(view -> onRatingClicked(this, position, view));
    }

    @Override
    public BookRatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; viewType is ignored
        // since every row uses the same layout.
        Intrinsics.checkNotNullParameter(parent, "parent");
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(2131558460, parent, false);
        Intrinsics.checkNotNullExpressionValue(mView, "mView");
        return new BookRatingViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        return this.ratings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder this adapter sees comes from onCreateViewHolder
        // above.
        bindItem((BookRatingViewHolder) viewHolder, position);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static final class BookRatingViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private carbon.widget.ImageView backgroundView;

        public BookRatingViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.text);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.text)");
            this.titleView = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.icon);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.icon)");
            this.iconView = (ImageView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.background);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.background)");
            // The background view must be a carbon.widget.ImageView in the layout, otherwise this
            // cast throws ClassCastException.
            this.backgroundView = (carbon.widget.ImageView) findViewById3;
        }

        public final carbon.widget.ImageView getBackgroundView() {
            return this.backgroundView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    /**
     * Value holder for one row; equals and hashCode both use all four fields, so two ratings are
     * equal only when option, icon, title and colour all match.
     */
    public static final class BookRating {
        private final RatingOption option;
        private final Drawable icon;
        private final String title;
        private final int bgColor;

        public BookRating(RatingOption ratingOption, Drawable icon, String title, int bgColor) {
            Intrinsics.checkNotNullParameter(ratingOption, "ratingOption");
            Intrinsics.checkNotNullParameter(title, "title");
            this.option = ratingOption;
            this.icon = icon;
            this.title = title;
            this.bgColor = bgColor;
        }

        public final int getBgColor() {
            return this.bgColor;
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        public final RatingOption getOption() {
            return this.option;
        }

        public final String getTitle() {
            return this.title;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof BookRating)) return false;

            BookRating bookRating = (BookRating) other;
            if (this.option != bookRating.option) return false;
            // Intrinsics.areEqual is null-safe, so two ratings with null icons compare equal on
            // this field.
            if (!Intrinsics.areEqual(this.icon, bookRating.icon)) return false;
            if (!Intrinsics.areEqual(this.title, bookRating.title)) return false;
            return this.bgColor == bookRating.bgColor;
        }

        public int hashCode() {
            // Combines option, icon, title and colour with the multiplier 31 in that order. A null
            // icon adds 0, which keeps the hash consistent with equals.
            int hashCode = this.option.hashCode() * 31;
            Drawable drawable = this.icon;
            return ((((hashCode + (drawable == null ? 0 : drawable.hashCode())) * 31) + this.title.hashCode()) * 31) + Integer.hashCode(this.bgColor);
        }

        public String toString() {
            RatingOption ratingOption = this.option;
            Drawable drawable = this.icon;
            String str = this.title;
            int i = this.bgColor;
            return "BookRating(ratingOption=" + ratingOption + ", icon=" + drawable + ", title=" + str + ", bgColor=" + i + ")";
        }
    }

    public enum RatingOption {
        NICE,
        FUNNY,
        WEIRD,
        SCARY,
        TERRIBLE;

        /**
         * Single shared instance, used as RatingOption.companion.labelFor(...).
         */
        public static final Companion companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            // Maps a rating name (any case) to its localized label, or "" if unknown.
            public final String labelFor(Context context, String rating) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(rating, "rating");
                Locale locale = Locale.ROOT;
                String lowerCase = rating.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String lowerCase2 = RatingOption.FUNNY.name().toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                String string;
                // Compares against funny, nice, scary, terrible, then weird. The order does not
                // change the result because the names are distinct, and "Scary" and "SCARY" both
                // pick the scary label.
                if (Intrinsics.areEqual(lowerCase, lowerCase2)) {
                    string = context.getString(R.string.btnBookRatingFunny);
                    Intrinsics.checkNotNullExpressionValue(string, "{ context.getString(R.string.btnBookRatingFunny) }");
                } else {
                    String lowerCase3 = RatingOption.NICE.name().toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                    if (Intrinsics.areEqual(lowerCase, lowerCase3)) {
                        string = context.getString(R.string.btnBookRatingNice);
                        Intrinsics.checkNotNullExpressionValue(string, "{ context.getString(R.string.btnBookRatingNice) }");
                    } else {
                        String lowerCase4 = RatingOption.SCARY.name().toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                        if (Intrinsics.areEqual(lowerCase, lowerCase4)) {
                            string = context.getString(R.string.btnBookRatingScary);
                            Intrinsics.checkNotNullExpressionValue(string, "{ context.getString(R.string.btnBookRatingScary) }");
                        } else {
                            String lowerCase5 = RatingOption.TERRIBLE.name().toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                            if (Intrinsics.areEqual(lowerCase, lowerCase5)) {
                                string = context.getString(R.string.btnBookRatingTerrible);
                                Intrinsics.checkNotNullExpressionValue(string, "{ context.getString(R.st\u2026.btnBookRatingTerrible) }");
                            } else {
                                String lowerCase6 = RatingOption.WEIRD.name().toLowerCase(locale);
                                Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                                if (Intrinsics.areEqual(lowerCase, lowerCase6)) {
                                    string = context.getString(R.string.btnBookRatingWeird);
                                    Intrinsics.checkNotNullExpressionValue(string, "{ context.getString(R.string.btnBookRatingWeird) }");
                                } else {
                                    // Any other input, including an empty string or a name with
                                    // surrounding spaces (the input is not trimmed), yields an
                                    // empty label.
                                    string = "";
                                }
                            }
                        }
                    }
                }

                return string;
            }

            /**
             * Extra constructor that only delegates to the private no-argument constructor.
             */
            public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }
    }
}
