/*
 * Click handler whose onClick ignores the tapped view and does nothing.
 */
package id.weldelin.kbk1911494.main;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

    }
}
