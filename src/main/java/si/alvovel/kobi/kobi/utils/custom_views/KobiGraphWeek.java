/*
 * A week graph made of seven day columns inflated from a layout. On construction each column is
 * told its weekday and drawn. distributeSessions then sorts sessions into the columns of the
 * current Monday-to-Sunday week by their start date, gives every column the same avatar index and
 * redraws all seven. Each column is looked up by id and skipped wherever it is absent.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import app.model.Session;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Iterator;

public final class KobiGraphWeek extends ConstraintLayout {
    private KobiGraphDay mondayView;
    private KobiGraphDay tuesdayView;
    private KobiGraphDay wednesdayView;
    private KobiGraphDay thursdayView;
    private KobiGraphDay fridayView;
    private KobiGraphDay saturdayView;
    private KobiGraphDay sundayView;
    private ArrayList<Session> sessions = new ArrayList<>();

    public KobiGraphWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * setDay must run before updateDayViews. Each column already drew itself on inflation without
     * knowing its weekday, so without this redraw none would show today's or past status.
     */
    private final void initViews() {

        inflate(this.getContext(), 2131558580, this);
        this.mondayView = this.findViewById(2131362560);
        this.tuesdayView = this.findViewById(2131363029);
        this.wednesdayView = this.findViewById(2131363063);
        this.thursdayView = this.findViewById(2131362996);
        this.fridayView = this.findViewById(2131362325);
        this.saturdayView = this.findViewById(2131362816);
        this.sundayView = this.findViewById(2131362931);
        if (this.mondayView != null) {
            this.mondayView.setDay(java.time.DayOfWeek.MONDAY);
        }

        if (this.tuesdayView != null) {
            this.tuesdayView.setDay(java.time.DayOfWeek.TUESDAY);
        }

        if (this.wednesdayView != null) {
            this.wednesdayView.setDay(java.time.DayOfWeek.WEDNESDAY);
        }

        if (this.thursdayView != null) {
            this.thursdayView.setDay(java.time.DayOfWeek.THURSDAY);
        }

        if (this.fridayView != null) {
            this.fridayView.setDay(java.time.DayOfWeek.FRIDAY);
        }

        if (this.saturdayView != null) {
            this.saturdayView.setDay(java.time.DayOfWeek.SATURDAY);
        }

        if (this.sundayView != null) {
            this.sundayView.setDay(java.time.DayOfWeek.SUNDAY);
        }

        updateDayViews();
    }

    /**
     * Redraws each present column. It is needed after any change to a column's day, sessions or
     * avatar index, because those setters do not redraw.
     */
    private final void  updateDayViews(){
        if(this.mondayView != null){
            mondayView.updateView();
        }

        if(this.tuesdayView != null){
            tuesdayView.updateView();
        }

        if(this.wednesdayView != null){
            wednesdayView.updateView();
        }

        if(this.thursdayView != null){
            thursdayView.updateView();
        }

        if(this.fridayView != null){
            fridayView.updateView();
        }

        if(this.saturdayView != null){
            saturdayView.updateView();
        }

        if(this.sundayView != null){
            sundayView.updateView();
        }
    }

    /**
     * The list is kept as the week's sessions without copying. Each element is cast to Session, so
     * any other element type throws.
     */
    public final void distributeSessions(ArrayList sessions, int buddyIndex) {
        this.sessions = sessions;
        // previous(SUNDAY) always lies strictly before today. On Wednesday the 10th it gives
        // Sunday the 7th, and on a Sunday it gives the Sunday a week back. Sessions dated after it
        // are kept, which covers the current week from Monday on.
        LocalDate lastSunday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.SUNDAY));
        Iterator iterator = this.sessions.iterator();

        while(iterator.hasNext()) {
            Session session = (Session) iterator.next();
            // The start time is in epoch milliseconds and is turned into a calendar date in the
            // device's time zone, so a session near midnight lands on its local day.
            LocalDate day = Instant.ofEpochMilli(session.getSessionStart()).atZone(ZoneId.systemDefault()).toLocalDate();
            if(day.isAfter(lastSunday)){
                DayOfWeek dayOfWeek = day.getDayOfWeek();
                // Each case ends with continue to move to the next session; Sunday falls into the
                // empty default, and the loop goes on the same way.
                switch(dayOfWeek) {
                    case MONDAY:
                        if (this.mondayView != null) {
                            this.mondayView.addSession(session);
                        }
                        continue;
                    case TUESDAY:
                        if (this.tuesdayView != null) {
                            this.tuesdayView.addSession(session);
                        }
                        continue;
                    case WEDNESDAY:
                        if (this.wednesdayView != null) {
                            this.wednesdayView.addSession(session);
                        }
                        continue;
                    case THURSDAY:
                        if (this.thursdayView != null) {
                            this.thursdayView.addSession(session);
                        }
                        continue;
                    case FRIDAY:
                        if (this.fridayView != null) {
                            this.fridayView.addSession(session);
                        }
                        continue;
                    case SATURDAY:
                        if (this.saturdayView != null) {
                            this.saturdayView.addSession(session);
                        }
                        continue;
                    case SUNDAY:
                        if (this.sundayView != null) {
                            this.sundayView.addSession(session);
                        }
                    default:
                }
            }



        }

        // Every column gets the index, but only today's column draws the avatar from it.
        if(this.mondayView != null){
            mondayView.setBuddyIndex(buddyIndex);
        }

        if(this.tuesdayView != null){
            tuesdayView.setBuddyIndex(buddyIndex);
        }

        if(this.wednesdayView != null){
            wednesdayView.setBuddyIndex(buddyIndex);
        }

        if(this.thursdayView != null){
            thursdayView.setBuddyIndex(buddyIndex);
        }

        if(this.fridayView != null){
            fridayView.setBuddyIndex(buddyIndex);
        }

        if(this.saturdayView != null){
            saturdayView.setBuddyIndex(buddyIndex);
        }

        if(this.sundayView != null){
            sundayView.setBuddyIndex(buddyIndex);
        }

        // The columns are drawn here only after both the sessions and the avatar index are in
        // place.
        updateDayViews();
    }

    public final ArrayList<Session> getSessions() {
        return this.sessions;
    }

    /**
     * Only replaces the stored list; the columns keep their sessions and are not redrawn.
     */
    public final void setSessions(ArrayList<Session> sessions) {
        this.sessions = sessions;
    }
}
