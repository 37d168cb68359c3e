package app.ui;

import types.BookType;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import si.alvovel.kobi.kobi.R;
import app.model.FontSpec;

import base.DialogListener;

public abstract class UiUtils {

    /**
     * trimOrEmpty.
     *
     * @param text a {@link java.lang.String} object
     * @return a {@link java.lang.String} object
     */
    public static String trimOrEmpty(String text) {
        // Null becomes "", so callers never get null back.
        return text != null ? text.trim() : "";
    }

    /**
     * All fonts are marked loaded up front. List order is the display order.
     */
    public static ArrayList createFontList(Context context) {
        ArrayList<FontSpec> fonts = new ArrayList<>();

        FontSpec fontLato = new FontSpec(context, "Muli", R.xml.fonts_lato, 1.2f);
        fontLato.setLoaded(true);
        fonts.add(fontLato);

        FontSpec fontBarlow = new FontSpec(context, "Barlow", R.xml.fonts_noto_sans, 1.2f);
        fontBarlow.setLoaded(true);
        fonts.add(fontBarlow);

        FontSpec maliHand = new FontSpec(context, "Mali Hand", R.xml.fonts_mali_hand, 1.2f);
        maliHand.setLoaded(true);
        fonts.add(maliHand);


        FontSpec dyslexie = new FontSpec(context, "Dyslexie", R.xml.fonts_dyslexie, 1.2f);
        dyslexie.setLoaded(true);
        fonts.add(dyslexie);

        FontSpec arial = new FontSpec(context, "Arial", R.xml.fonts_arial, 1.2f);
        arial.setLoaded(true);
        fonts.add(arial);

        FontSpec times = new FontSpec(context, "Times New Roman", R.xml.fonts_times_new_roman, 1.2f);
        times.setLoaded(true);
        fonts.add(times);

        return fonts;
    }

    public static float dpToPx(float dp, Context context) {
        // 160 dpi is the baseline density: at 480 dpi, 10 dp is 30 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static String getLanguageCode(Context context) {
        return LocaleHelper.getLanguage(context);
    }

    /**
     * Width classes in dp: below 300 is 1, below 500 is 2, otherwise 3. An unknown width of 0 (for
     * example a null context) is treated as 2.
     */
    public static int getScreenSizeClass(Context context) {
        int width = UiUtils.getScreenDpSize(context).x;
        if (width == 0)
            return 2;

        if (width < 300)
            return 1;

        if (width < 500)
            return 2;

        return 3;
    }

    public static int importTypeToInt(BookType type) {
        switch (type) {
            case IMPORT:
                return 1;
            case IMPORT_LOCAL:
                return 2;
            case GENERATED:
                return 3;
        }

        // Any other BookType maps to 0.
        return 0;
    }


    /**
     * Finds a supported locale by its display language name.
     *
     * @param name - The display language name
     * @return - The supported locale or English if not found
     */
    public static Locale findLocale(String name) {
        // Matching uses display names in the device's current language, so a name from another
        // language falls back to English.
        ArrayList<Locale> myLocales = UiUtils.getSupportedLocales();
        for (Locale l : myLocales) {
            l.getDisplayLanguage();
            if (l.getDisplayLanguage().equals(name)) {
                return l;
            }
        }
        return new Locale("en");
    }

    /**
     * Utility to get a random float between two values
     *
     * @param min - minimum value
     * @param max - maximum value
     * @return - the random float
     */
    public static float randomFloat(float min, float max) {
        Random r = new Random();
        // Result lies in [min, max).
        return min + r.nextFloat() * (max - min);
    }

    public static int randomInt(int min, int max) {
        // A single value or an inverted range returns min instead of throwing.
        if (min >= max) {
            return min;
        }

        Random r = new Random();
        // +1 makes max inclusive: min 2 and max 5 give 2..5.
        return r.nextInt(max - min + 1) + min;
    }

    public static Point getScreenDpSize(Context context) {
        if (context == null) {
            return new Point(0, 0);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Get the display metrics
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // Calculate density-independent pixel dimensions
        int dpWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        int dpHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);

        return new Point(dpWidth, dpHeight);
    }

    /**
     * get window size, excluding the system bars on API 30+
     *
     * @return size
     */
    public static Point getWindowSize(Activity activity) {
        // Before API 30, the default display metrics are used, and they may include system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int width = windowMetrics.getBounds().width() - insets.left - insets.right;
            int height = windowMetrics.getBounds().height() - insets.top - insets.bottom;

            return new Point(width, height);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }
    }

    /**
     * getSupportedLocales.
     *
     * @return locale arraylist
     */
    public static ArrayList getSupportedLocales() {
        ArrayList<Locale> l = new ArrayList<>();

        // English comes first and is also the fallback used by findLocale.
        l.add(new Locale("en")); //default
        l.add(new Locale("sl"));
        l.add(new Locale("es")); //Spanish
        l.add(new Locale("bg")); //Bulgarian
        l.add(new Locale("hr")); //Croatian
        l.add(new Locale("cs")); //Czech
        l.add(new Locale("da")); //Danish
        l.add(new Locale("nl")); //Dutch (Nederland, Vlaams)
        l.add(new Locale("et")); //Estonian
        l.add(new Locale("fi")); //Finnish
        l.add(new Locale("fr")); //French
        l.add(new Locale("de")); //German
        l.add(new Locale("el")); //Greek
        l.add(new Locale("hu")); //Hungarian
        l.add(new Locale("ga")); //Irish
        l.add(new Locale("it")); //Italian
        l.add(new Locale("lv")); //Latvian
        l.add(new Locale("lt")); //Lithuanian
        l.add(new Locale("mt")); //Maltese
        l.add(new Locale("pl")); //Polish
        l.add(new Locale("pt")); //Portuguese
        l.add(new Locale("ro")); //Romanian
        l.add(new Locale("sk")); //Slovak
        l.add(new Locale("sv")); //Swedish

        return l;
    }

    /**
     * <p>hideKeyboard.</p>
     *
     * @param aActivity a {@link android.app.Activity} object
     */
    public static void hideKeyboard(Activity aActivity) {
        if (aActivity == null) {
            //don't proceed
            return;
        }
        InputMethodManager inputManager =
                (InputMethodManager) aActivity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = aActivity.getCurrentFocus();
        // With no focused view, a new unattached View supplies the token; its token is null.
        if (null == v)
            v = new View(aActivity);

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * <p>htmlToPlainText.</p>
     *
     * @param text a {@link java.lang.String} object
     * @return a {@link java.lang.String} object
     */
    public static String htmlToPlainText(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * <p>stripHtmlTags.</p>
     *
     * @param s a {@link java.lang.String} object
     * @return a {@link java.lang.String} object
     */
    public static String stripHtmlTags(String s) {
        // Removes anything between < and >, with no HTML parsing. Null becomes "".
        return s != null ? s.replaceAll("<[^>]*>", "") : "";
    }

    /**
     * <p>showKeyboard.</p>
     *
     * @param activity       a {@link android.app.Activity} object
     * @param contextOrInput a {@link android.view.View} object
     */
    public static void showKeyboard(Activity activity, View contextOrInput) {
        if (activity == null) {
            //don't proceed
            return;
        }
        InputMethodManager inputManager =
                (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        if (null == activity.getCurrentFocus())
            new View(activity);

        inputManager.showSoftInput(contextOrInput, 0);
    }

    /**
     * simple modal
     *
     * @param context            the context the dialog is shown in
     * @param hasTwoButtons      if false the second button is hidden
     * @param callback           result callback
     * @param callbackIdentifier custom identifier for multi modal handling in callback
     * @param pHeader            title of message box
     * @param pMessage           another line of text
     * @return the created window
     */
    public static Dialog showActionDialog(final Context context, final boolean hasTwoButtons,
                                          final DialogListener callback, final int callbackIdentifier,
                                          String pHeader, String pMessage) {
        String header = pHeader;
        String message = pMessage;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.action_dialog);
        dialog.setCanceledOnTouchOutside(true);

        TextView txtHeader = dialog.findViewById(R.id.dialogHeader);
        txtHeader.setText(header);

        TextView txtMessage = dialog.findViewById(R.id.dialogMessage);
        txtMessage.setText(message);

        // pHeader must not be null, or this throws. An empty header hides the header view.
        if (header.equals("")) {
            dialog.findViewById(R.id.dialogHeader).setVisibility(View.GONE);
        }

        (dialog.findViewById(R.id.dialogButtonNegative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback so the callback can open another dialog.
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogCancelled(callbackIdentifier);
                }
            }
        });
        if (hasTwoButtons) {
            dialog.findViewById(R.id.dialogButtonPositive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onDialogConfirmed(callbackIdentifier);
                    }
                }
            });
        } else {
            // With a single button, only the negative button remains and it reports
            // onDialogCancelled.
            dialog.findViewById(R.id.dialogButtonPositive).setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    public static void showSnackbar(Activity activity, String text, boolean isShort) {
        if (activity == null) {
            return;
        }
        int length = Snackbar.LENGTH_LONG;
        if (isShort) {
            length = Snackbar.LENGTH_SHORT;
        }
        // Anchored to the activity's content root; a null activity has already returned.
        Snackbar bar = Snackbar.make(activity.findViewById(android.R.id.content), text, length);
        bar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        View snackbarView = bar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.green_1, null));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(R.color.white_2, null));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Limits the message to two lines.
        textView.setMaxLines(2);

        bar.show();
    }
}
