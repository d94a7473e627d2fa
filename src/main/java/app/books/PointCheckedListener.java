package app.books;

import android.widget.CompoundButton;

public final class PointCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int point;
    public final DonationPointFragment owner;

    public PointCheckedListener(DonationPointFragment o, int point) {
        owner = o;
        this.point = point;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a button becoming checked is handled. The previous button's unchecked event is
        // ignored, so selectedPoint always holds the last point checked.
        if (b) {
            owner.selectedPoint = point;
            owner.paymentButton.setEnabled(true);
        }
    }
}
