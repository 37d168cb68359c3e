/*
 * Builds a vertical language wheel from the locales returned by UiUtils.getSupportedLocales,
 * naming each one in the current user's language. The constructor fills languageNames from the
 * unpadded list and finds the user's language there. It then pads locales so the first and last
 * real entries can reach the centre row, and after the first layout it smooth-scrolls to that
 * language. A tapped row is scrolled to the centre, and localeForName maps a shown name back to
 * its Locale by adding the padding offset.
 */
package app.ui.adapters;

import si.alvovel.kobi.kobi.R;

import app.model.SessionState;

import app.ui.UiUtils;

import si.alvovel.kobi.kobi.utils.custom_views.CenterZoomLayoutManager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class LanguagePickerAdapter extends RecyclerView.Adapter {

    public ArrayList languageNames;
    private ArrayList locales;
    RecyclerView recyclerView;
    private WeakReference contextRef;
    private Locale locale;
    private float itemWidth = 100f;
    private int selectedIndex;
    private RecyclerView.SmoothScroller smoothScroller;
    private CenterZoomLayoutManager layoutManager;
    private RecyclerView listView;

    public LanguagePickerAdapter(CenterZoomLayoutManager layoutManager, RecyclerView lView, Context context) {
        this.layoutManager = layoutManager;
        listView = lView;
        languageNames = new ArrayList();
        contextRef = new WeakReference(context);

        try {
            // A null anywhere along the session chain, including a null language string passed to
            // the Locale constructor, falls back to the device default locale.
            locale = new Locale(SessionState.instance.getLicenseUser().getLanguage());
        } catch (NullPointerException e) {
            locale = Locale.getDefault();
        }

        // Kept when no supported locale matches. Scrolling uses SNAP_TO_START, so targeting index
        // i in languageNames puts padded row i+2, the same locale, in the centre.
        selectedIndex = 3;
        locales = UiUtils.getSupportedLocales();
        Iterator iterator = locales.iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            Locale nextLocale = (Locale) iterator.next();
            // Names are added before the padding below, so languageNames index i matches locales
            // index i+2.
            languageNames.add(nextLocale.getDisplayLanguage(locale));
            // Both sides are named in the default locale, so this compares languages rather than
            // strings; if several match, the last one wins.
            if (nextLocale.getDisplayLanguage().equals(locale.getDisplayLanguage()))
                selectedIndex = counter;
            counter++;
        }
        // Two blank entries at each end; list positions are offset by 2 from languageNames
        locales.add(0, new Locale(""));
        locales.add(0, new Locale(""));
        locales.add(new Locale(""));
        locales.add(new Locale(""));

        // calculateSpeedPerPixel returns milliseconds per pixel. At 480 dpi that is 100 / 480 ≈
        // 0.21 ms, so a 1000 px scroll takes about 208 ms.
        smoothScroller = new LinearSmoothScroller(context.getApplicationContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return itemWidth / (float) displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // Waits for the first layout so the target position exists, scrolls once, then unregisters
        // itself so later layouts don't scroll again.
        lView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                smoothScroller.setTargetPosition(selectedIndex);
                lView.getLayoutManager().startSmoothScroll(smoothScroller);
                lView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void onLanguageClick(int position, View v) {
        // The wheel scrolls its top row to the target, and the centred row is 2 below it.
        scrollToLanguage(position - 2);
    }

    private void scrollToLanguage(int position) {
        // Builds a new scroller for each tap, with the constructor's speed and snap rule.
        smoothScroller = new LinearSmoothScroller(((Context) contextRef.get()).getApplicationContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return itemWidth / (float) displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        listView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    public Locale localeForName(String localeName) {
        // An unknown name gives indexOf −1 and so index 1, one of the padding locales.
        int index = languageNames.indexOf(localeName);
        Locale loc = (Locale) locales.get(index + 2);
        return loc;
    }

    public void bindLanguage(final LanguageViewHolder languageViewHolder, final int arrayPosition) {
        // Binds by padded position, so padding rows are bound too, and the click hands that padded
        // position to onLanguageClick.
        languageViewHolder.languageLabel.setText(((Locale) locales.get(arrayPosition)).getDisplayLanguage(locale));
        languageViewHolder.languageLabel.setOnClickListener((View v) -> onLanguageClick(arrayPosition, v));
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558671, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (locales == null)
            return 0;
        return locales.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindLanguage((LanguageViewHolder) holder, position);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageLabel;
        View divider;

        LanguageViewHolder(View itemView) {
            super(itemView);
            languageLabel = (TextView) itemView.findViewById(R.id.languageLabel);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
