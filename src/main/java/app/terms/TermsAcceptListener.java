/*
 * Click handler that accepts the terms. It sets the Midtrans terms screen's result to RESULT_OK
 * and then leaves the screen through its back action, so the caller receives acceptance.
 */
package app.terms;

import android.app.Activity;
import android.view.View;

import com.midtrans.sdk.uikit.views.creditcard.tnc.TermsAndConditionsActivity;

public final class TermsAcceptListener implements View.OnClickListener {
    public final TermsAndConditionsActivity activity;

    @Override
    public void onClick(View v) {
        // The result is set before leaving so that it is already in place when the screen closes.
        activity.setResult(Activity.RESULT_OK);
        activity.onBackPressed();
    }

    public TermsAcceptListener(TermsAndConditionsActivity activity) {
        this.activity = activity;
    }
}
