/*
 * The first tick is sent at once, and the loop ends when the activity is finishing or an interrupt
 * arrives during the sleep.
 */
package com.talvatro.passpod;

/**
 * Sends the activity's handler message 0 once a second, so CountdownHandler redraws the seconds left.
 */
final class ClockThread extends Thread {

    final PasspodActivity activity;

    ClockThread(PasspodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (!activity.isFinishing()) {
            activity.handler.sendEmptyMessage(0);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
