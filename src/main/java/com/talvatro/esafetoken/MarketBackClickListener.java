/*
 * Makes a click on the market screen's back control act like the hardware back key by calling the
 * activity's onKeyDown with KEYCODE_BACK.
 */
package com.talvatro.esafetoken;

import android.view.KeyEvent;
import android.view.View;

final class MarketBackClickListener implements View.OnClickListener {
    final MarketActivity_Original marketActivity;

    MarketBackClickListener(MarketActivity_Original marketActivity) {
        this.marketActivity = marketActivity;
    }

    @Override
    public final void onClick(View v) {
        // The KeyEvent argument is null, so onKeyDown must handle a null event.
        marketActivity.onKeyDown(
                KeyEvent.KEYCODE_BACK, null
        );
    }
}
