/*
 * Wraps CountDownTimer so subclasses get tick and finish callbacks. stop() sets a flag that keeps
 * a cancelled countdown from reporting completion.
 */
package app.ui;

import android.os.CountDownTimer;

public abstract class CancellableCountDown extends CountDownTimer {
    private boolean active = true;

    public abstract void onCountdownFinished();
    public abstract void onCountdownTick(long pCountdown);

    public CancellableCountDown(long durationInMillis, long intervalInMillis) {
        super(durationInMillis, intervalInMillis);
    }

    public final void stop() {
        this.active = false;
        this.cancel();
    }

    @Override
    public void onFinish() {
        // This guard means that once stop() has run, onFinish never forwards to
        // onCountdownFinished. Tick forwarding has no such check.
        if (this.active) {
            this.onCountdownFinished();
        }
    }

    @Override
    public void onTick(long countdown) {
        this.onCountdownTick(countdown);
    }
}
