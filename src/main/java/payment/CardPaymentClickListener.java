/*
 * Checks the card-number and password fields of a GciPaymentActivity on click and, when both pass,
 * starts a card payment through the Midtrans SDK. The password is checked only after the card
 * number passes. On success, the activity shows a progress message and PaymentCallback passes the
 * result back through the activity's presenter.
 */
package payment;

import android.text.TextUtils;
import android.view.View;

import com.midtrans.sdk.uikit.views.gci.GciPaymentActivity;

import id.weldelin.kbk1911494.R;

public final class CardPaymentClickListener implements View.OnClickListener {
   public final GciPaymentActivity activity;

   public CardPaymentClickListener(GciPaymentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      boolean valid = true;
      // Spaces are removed first, so "1234 5678 9012 3456" counts as 16 digits.
      String cardNumber = this.activity.cardNumberField.getText().toString().trim().replace(" ", "");
      boolean cardNumberValid;
      if (TextUtils.isEmpty(cardNumber)) {
         this.activity.cardNumberLayout.setError(this.activity.getString(R.string.validation_message_card_number));
         cardNumberValid = false;
      } else {
         this.activity.cardNumberLayout.setError(null);
         cardNumberValid = true;
      }

      // This check runs after the empty check and overwrites its message, so an empty field shows
      // the invalid-number error.
      if (cardNumber.length() != 16) {
         this.activity.cardNumberLayout.setError(this.activity.getString(R.string.validation_message_invalid_card_no));
         cardNumberValid = false;
      } else {
         this.activity.cardNumberLayout.setError(null);
      }

      if (cardNumberValid) {
         String password = this.activity.passwordField.getText().toString();
         boolean passwordValid;
         if (TextUtils.isEmpty(password)) {
            this.activity.passwordLayout.setError(this.activity.getString(R.string.error_password_empty));
            passwordValid = false;
         } else if (password.length() >= 3) {
            this.activity.passwordLayout.setError(null);
            passwordValid = true;
         } else {
            this.activity.passwordLayout.setError(this.activity.getString(R.string.error_password_invalid));
            passwordValid = false;
         }

         if (!passwordValid) {
            valid = false;
         }
      } else {
         valid = false;
      }

      if (valid) {
         this.activity.showProgress(this.activity.getString(R.string.processing_payment));
         // The activity's presenter must be a GciPaymentPresenter, or this cast throws.
         GciPaymentPresenter presenter = (GciPaymentPresenter) this.activity.presenter;
         String number = this.activity.cardNumberField.getText().toString().trim().replace(" ", "");
         String password = this.activity.passwordField.getText().toString();
         // The stored authentication token is read when the payment starts and sent with the card
         // number and password.
         String token = presenter.getMidtransSDK().readAuthenticationToken();
         presenter.getMidtransSDK().paymentUsingGCI(token, number, password, new PaymentCallback(presenter));
      }
   }
}
