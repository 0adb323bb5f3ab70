/*
 * After a two-second pause, clears MainActivity's pending-exit state through resetExitPending; an
 * interrupted sleep skips the reset.
 */
package com.talvatro.esafetoken;

final class ExitPendingResetTask implements Runnable {
	final MainActivity owner;

	ExitPendingResetTask(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000L);
			owner.resetExitPending();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
