/*
 * One day column of a week graph. It shows a date label, a today or upcoming marker, one of four
 * activity-level icons chosen from the summed length of its sessions, and an avatar on today's
 * column. setDay, setBuddyIndex and the session setters only store state. updateView reads all of
 * that state and sets the views, so it must run after them for changes to show.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import app.model.ThemeUtils;
import app.model.Session;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;

public final class KobiGraphDay extends ConstraintLayout {
    private TextView dateLabel;
    private ImageView neutralIcon;
    private ImageView activeIcon;
    private ImageView level1Icon;
    private ImageView level2Icon;
    private ImageView level3Icon;
    private ImageView level4Icon;
    private ImageView buddyIcon;
    private String label = "X";
    private int buddyIndex;
    private boolean isPast;
    private boolean isToday;
    private DayOfWeek dayOfWeek;
    /**
     * A mutable list that callers fill through addSession or replace through setSessions;
     * getSessions hands out this same list.
     */
    private ArrayList<Session> sessions = new ArrayList<>();

    public KobiGraphDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadLayout(attrs);
    }

    private final void loadLayout(AttributeSet attrs) {
        inflate(this.getContext(), 2131558579, this);

        this.dateLabel = this.findViewById(2131362190);

        this.neutralIcon = this.findViewById(2131362736);
        this.activeIcon = this.findViewById(2131362737);
        this.level1Icon = this.findViewById(2131362772);
        this.level2Icon = this.findViewById(2131362773);
        this.level3Icon = this.findViewById(2131362774);
        this.level4Icon = this.findViewById(2131362775);
        this.buddyIcon = this.findViewById(2131361980);
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.kobiGraphDay,
                    0, 0);

            // When attributes are present, a missing label becomes an empty string; only a view
            // built without attributes keeps the default X.
            this.label = a.getString(0);
            if (this.label == null) {
                this.label = "";
            }

            a.recycle();
        }
        updateView();

    }

    public final void updateView() {
        if (this.dateLabel != null) {
            this.dateLabel.setText(this.label);
        }
        if (this.neutralIcon != null) {
            this.neutralIcon.setVisibility(INVISIBLE);
        }
        if (this.activeIcon != null) {
            this.activeIcon.setVisibility(INVISIBLE);
        }
        // Past days show neither marker; today shows the active marker and later days the neutral
        // one.
        if (!this.isPast) {
            if (this.isToday) {
                if (this.activeIcon != null) {
                    this.activeIcon.setVisibility(VISIBLE);
                }
            } else {
                if (this.neutralIcon != null) {
                    this.neutralIcon.setVisibility(VISIBLE);
                }
            }
        }

        float totalTime = 0.0F;
        for (Session session : sessions) {
            totalTime += (float) session.getSessionLength();
        }
        // The summed session lengths are divided by 60 before they are checked against the level
        // thresholds below.
        float time = totalTime / (float) 60;

        // All level icons are hidden first, so at most one shows after the chain below.
        if (this.level1Icon != null) {
            this.level1Icon.setVisibility(INVISIBLE);
        }

        if (this.level2Icon != null) {
            this.level2Icon.setVisibility(INVISIBLE);
        }

        if (this.level3Icon != null) {
            this.level3Icon.setVisibility(INVISIBLE);
        }

        if (this.level4Icon != null) {
            this.level4Icon.setVisibility(INVISIBLE);
        }

        // The thresholds are exclusive. A total of 480 gives 8 and level 3. Exactly 600 gives 10
        // and is still level 3, while 660 gives 11 and level 4. No sessions, or a zero total,
        // shows no level icon.
        if ((float) 10 < time) {
            if (this.level4Icon != null) {
                this.level4Icon.setVisibility(View.VISIBLE);
            }
        } else if ((float) 7 < time) {
            if (this.level3Icon != null) {
                this.level3Icon.setVisibility(VISIBLE);
            }
        } else if ((float) 3 < time) {
            if (this.level2Icon != null) {
                this.level2Icon.setVisibility(VISIBLE);
            }
        } else if ((float) 0 < time) {
            if (this.level1Icon != null) {
                this.level1Icon.setVisibility(VISIBLE);
            }
        }

        // Only today's column sets and shows the avatar; other columns leave the buddy icon as it
        // is.
        if (this.isToday) {
            if (this.buddyIcon != null) {
                this.buddyIcon.setImageDrawable(ThemeUtils.getAvatarDrawable(this.getContext(), this.buddyIndex, ThemeUtils.AvatarStyle.NO_QUESTION));
            }

            if (this.buddyIcon != null) {
                this.buddyIcon.setVisibility(VISIBLE);
            }
        }

    }

    public final ArrayList<Session> getSessions() {
        return this.sessions;
    }

    public final void setBuddyIndex(int buddyIndex) {
        this.buddyIndex = buddyIndex;
    }

    /**
     * A null day throws at compareTo below.
     */
    public final void setDay(java.time.DayOfWeek dayOfWeek) {

        this.dayOfWeek = dayOfWeek;
        // DayOfWeek order runs from Monday to Sunday, and today is read from the device clock on
        // each call. On a Wednesday, Monday and Tuesday count as past, Wednesday as today, and the
        // rest as upcoming.
        java.time.DayOfWeek daynow = LocalDate.now().getDayOfWeek();
        java.time.DayOfWeek selectedDay = this.dayOfWeek;
        if (selectedDay == daynow) {
            this.isToday = true;
        }
        // isPast is true when the selected day comes before today in the week order.
        this.isPast = selectedDay.compareTo(daynow) < 0;
    }

    public final void setSessions(ArrayList<Session> sessions) {

        // Keeps the caller's list itself, so later addSession calls change that list.
        this.sessions = sessions;
    }

    public final void addSession(Session session) {
        this.sessions.add(session);
    }
}
