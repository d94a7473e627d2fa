package app.books;

import android.widget.CompoundButton;

public final class PageCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int checkedIndex;
    public final DonationPointFragment owner;

    public PageCheckListener(DonationPointFragment o, int state) {
        owner = o;
        checkedIndex = state;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a button becoming checked is handled. The previous button's unchecked event is
        // ignored, so selectedPoint always holds the last index checked.
        if (b) {
            owner.selectedPoint = checkedIndex;
            owner.paymentButton.setEnabled(true);
        }
    }
}
