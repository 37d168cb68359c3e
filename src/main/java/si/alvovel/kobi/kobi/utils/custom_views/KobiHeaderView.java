/*
 * Builds a header bar by inflating a layout into this ConstraintLayout, reading its title texts,
 * icon flags and right icon from XML attributes, and passing taps on its left arrow, button,
 * two-part title and right icon to an optional HeaderDelegate. Each tap goes from an anonymous
 * listener through a static handle method to a private notify method, which does nothing while no
 * delegate is set. The texts and flags live in fields, and setup copies them into the child views.
 * Callers change them with setTitles or refresh, and each of these reruns setup with a flag for
 * the button.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import si.alvovel.kobi.kobi.R;

import si.alvovel.kobi.kobi.R;

public final class KobiHeaderView extends ConstraintLayout {
    /**
     * Defaults to true through the constructor, so the arrow shows unless an attribute turns it
     * off.
     */
    private boolean showLeftIcon;
    private String titleLeft = "";
    private String titleRight = "";
    /**
     * May stay null; every notify method checks it before calling.
     */
    private HeaderDelegate delegate;
    private boolean showRightIcon;
    /**
     * Resource id of the right icon drawable; setup loads it even while the icon is hidden.
     */
    private int iconResId;
    /**
     * View.inflate with this as parent returns this view itself, so lookups through this field
     * search the inflated children.
     */
    private View layoutView;

    public KobiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before init so that with no attributes the arrow is shown; when attributes exist,
        // init reads the value again with true as its fallback.
        showLeftIcon = true;
        init(attrs);
    }

    /**
     * Every callback has an empty default, so an implementor overrides only the taps it cares
     * about.
     */
    public interface HeaderDelegate {
        default void onLeftIconClicked() {
        }

        default void onButtonClicked() {
        }

        default void onRightIconClicked() {
        }

        default void onTitleClicked() {
        }

        // Empty default implementations of the delegate callbacks
        abstract class DelegateDefaults {
            public static void onButtonClicked(HeaderDelegate headerDelegate) {
            }

            public static void onLeftIconClicked(HeaderDelegate headerDelegate) {
            }

            public static void onRightIconClicked(HeaderDelegate headerDelegate) {
            }

            public static void onTitleClicked(HeaderDelegate headerDelegate) {
            }
        }
    }

    private final void notifyLeftIconClicked() {
        // The field is copied to a local so the null check and the call use the same reference.
        HeaderDelegate headerDelegate = delegate;
        if (headerDelegate != null) {
            headerDelegate.onLeftIconClicked();
        }
    }

    private final void notifyButtonClicked() {
        HeaderDelegate headerDelegate = delegate;
        if (headerDelegate != null) {
            headerDelegate.onButtonClicked();
        }
    }

    private final void init(AttributeSet attrs) {
        View inflate = View.inflate(getContext(), R.layout.kobi_header_view, this);
        layoutView = inflate;
        ((ImageView) inflate.findViewById(R.id.kobi_header_left_arrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KobiHeaderView.handleLeftIconClick(KobiHeaderView.this, view);
            }
        });
        ((Button) layoutView.findViewById(R.id.kobi_header_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KobiHeaderView.handleButtonClick(KobiHeaderView.this, view);
            }
        });
        ((TwoFontTextView) layoutView.findViewById(R.id.kobi_header_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KobiHeaderView.handleTitleClick(KobiHeaderView.this, view);
            }
        });
        ((ImageView) layoutView.findViewById(R.id.kobi_header_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KobiHeaderView.handleRightIconClick(KobiHeaderView.this, view);
            }
        });
        // With no attributes every field keeps its initial value: empty titles, right icon hidden,
        // left arrow shown and an icon id of 0.
        if (attrs != null) {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.kobiHeaderView, 0, 0);
            // getString returns null for an absent attribute, so an empty string is stored and
            // setTexts never receives null from here.
            String titleLeft = attributes.getString(3);
            if (titleLeft == null) {
                titleLeft = "";
            }
            this.titleLeft = titleLeft;
            String titleRight = attributes.getString(4);
            if (titleRight == null) {
                titleRight = "";
            }
            this.titleRight = titleRight;
            this.showRightIcon = attributes.getBoolean(2, false);
            this.showLeftIcon = attributes.getBoolean(0, true);
            this.iconResId = attributes.getResourceId(1, 2131231005);
            // Recycling returns the array to the shared pool, so it has to come after the last
            // read.
            attributes.recycle();
        }
        // The button starts visible; only a later setTitles or refresh call can hide it.
        setup(true);
    }

    private static final void handleLeftIconClick(KobiHeaderView headerView, View view) {
        headerView.notifyLeftIconClicked();
    }

    private static final void handleButtonClick(KobiHeaderView headerView, View view) {
        headerView.notifyButtonClicked();
    }

    private static final void handleTitleClick(KobiHeaderView headerView, View view) {
        headerView.notifyTitleClicked();
    }

    private static final void handleRightIconClick(KobiHeaderView headerView, View view) {
        headerView.notifyRightIconClicked();
    }

    private final void notifyRightIconClicked() {
        HeaderDelegate headerDelegate = delegate;
        if (headerDelegate != null) {
            headerDelegate.onRightIconClicked();
        }
    }

    private final void notifyTitleClicked() {
        HeaderDelegate headerDelegate = delegate;
        if (headerDelegate != null) {
            headerDelegate.onTitleClicked();
        }
    }

    /**
     * Hidden icons become INVISIBLE, so they keep their layout space and stop taking clicks or
     * focus. A hidden button becomes GONE and gives its space to the other views.
     */
    private final void setup(boolean showButton) {
        ((TwoFontTextView) layoutView.findViewById(R.id.kobi_header_text)).setTexts(this.titleLeft, this.titleRight);
        ImageView rightIcon = (ImageView) layoutView.findViewById(R.id.kobi_header_icon);
        rightIcon.setImageDrawable(ResourcesCompat.getDrawable(layoutView.getResources(), this.iconResId, null));
        if (this.showRightIcon) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setClickable(true);
            rightIcon.setFocusable(true);
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
            rightIcon.setClickable(false);
            rightIcon.setFocusable(false);
        }
        ImageView leftArrow = (ImageView) layoutView.findViewById(R.id.kobi_header_left_arrow);
        if (this.showLeftIcon) {
            leftArrow.setVisibility(View.VISIBLE);
            leftArrow.setClickable(true);
            leftArrow.setFocusable(true);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrow.setClickable(false);
            leftArrow.setFocusable(false);
        }
        View button = layoutView.findViewById(R.id.kobi_header_button);
        if (showButton) {
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
            button.setFocusable(true);
            return;
        }
        button.setVisibility(View.GONE);
        button.setClickable(false);
        button.setFocusable(false);
    }

    /**
     * Only the texts change; the icon flags and icon id keep their current values before setup
     * applies everything again.
     */
    public final void setTitles(String titleLeft, String titleRight, boolean showButton) {
        this.titleLeft = titleLeft;
        this.titleRight = titleRight;
        setup(showButton);
    }

    /**
     * Applies the stored state again, with showButton alone choosing whether the button shows.
     */
    public final void refresh(boolean showButton) {
        setup(showButton);
    }

    public final HeaderDelegate getDelegate() {
        return this.delegate;
    }

    public final void setDelegate(HeaderDelegate headerDelegate) {
        this.delegate = headerDelegate;
    }

    /**
     * Takes a packed ARGB colour value, not a colour resource id.
     */
    public final void setHeaderBackgroundColor(int color) {
        ((ImageView) findViewById(R.id.kobi_header_top_rectangle)).setBackgroundColor(color);
    }

    public final void setTitleVisibility(int visibility) {
        // A GONE title is only made INVISIBLE, keeping its space, when the button is
        // also GONE. Otherwise the requested visibility is applied as is.
        if (visibility == View.GONE) {
            // Reads the button's current visibility, so the result depends on the showButton value
            // last passed to setup.
            if (this.layoutView.findViewById(R.id.kobi_header_button).getVisibility() == View.GONE) {
                ((TwoFontTextView) this.layoutView.findViewById(R.id.kobi_header_text)).setVisibility(View.INVISIBLE);
                return;
            }
        }
        ((TwoFontTextView) this.layoutView.findViewById(R.id.kobi_header_text)).setVisibility(visibility);
    }
}
