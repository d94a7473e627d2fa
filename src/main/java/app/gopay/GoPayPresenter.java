package app.gopay;

import presenter.BasePresenter;

/**
 * Presenter GoPay
 * Bawahan BasePresenter
 */
public final class GoPayPresenter extends BasePresenter<GoPayPaymentView> {

    /**
     * The view is assigned here so the callbacks can reach presenter.view as soon as the presenter
     * exists.
     */
    public GoPayPresenter(GoPayPaymentView view) {
        this.view = view;
    }

}
