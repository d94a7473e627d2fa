/*
 * Click handler that leaves the Midtrans terms screen through its back action. Unlike the accept
 * handler, it sets no result.
 */
package app.terms;

import android.view.View;

import com.midtrans.sdk.uikit.views.creditcard.tnc.TermsAndConditionsActivity;

public final class TermsBackListener implements View.OnClickListener {
    public final TermsAndConditionsActivity activity;

    public TermsBackListener(TermsAndConditionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
