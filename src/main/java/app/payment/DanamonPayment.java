package app.payment;

import z7.j_2;
import z7.k_2;

/**
 * Presenter for the Danamon online payment screen; it holds only its view.
 */
public final class DanamonPayment extends j_2<k_2> {

    public DanamonPayment(k_2 view) {
        this.b = view;
    }
}
