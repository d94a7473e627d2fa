/*
 * Requests a QR code for the profile. The button is disabled first, then a GET goes to the
 * generateQR endpoint with QrCodeResponseHandler taking the reply.
 */
package app.books;

import android.view.View;

// QR code generation listener
public final class QrGenerateListener implements View.OnClickListener {
    public final ProfileFragment owner;

    public QrGenerateListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.qrButton.setEnabled(false);
        owner.appStorage.getJson(
                "https://bookstore.example/api/wl/generateQR",
                new QrCodeResponseHandler(owner),
                null
        );
    }
}
