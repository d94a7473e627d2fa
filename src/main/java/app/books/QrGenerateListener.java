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
        ProfileFragment fragment = owner;
        // Disabled to stop repeat requests; the response handler is the only place that can
        // re-enable it.
        fragment.qrButton.setEnabled(false);
        fragment.appStorage.getJson(
                "https://bookstore.example/api/wl/generateQR",
                new QrCodeResponseHandler(fragment),
                null
        );
    }
}
