package app.callbacks;

import android.widget.CompoundButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.AccountDetails;

/**
 * OnCheckedChangeListener untuk pilihan gender "L" di halaman Account Details.
 * Update warna teks pilihan dan menyimpan gender saat dicentang.
 */
public final class AccountDetailsMaleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Only "L" is written to details.gender here.
     */
    public final AccountDetails details;

    public AccountDetailsMaleListener(AccountDetails details) {
        // Sets the male gender value only; clearing is left to the paired "P" listener when the
        // other radio is checked.
        this.details = details;
    }

    // Callback saat status checked berubah
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking changes only the colour; gender keeps "L" until another option sets it.
        if (isChecked) {
            // Jika tombol dicentang, set gender ke "L" dan ubah warna teks ke warna utama
            details.gender = "L";
            // The colour is set on details.maleRadio rather than buttonView, so this listener fits
            // only that radio.
            details.maleRadio.setTextColor(
                    details.activity.getColor(R.color.primary_dark_color)
            );
        } else {
            // Jika tombol tidak dicentang, set warna teks ke hitam
            details.maleRadio.setTextColor(
                    details.activity.getColor(R.color.black)
            );
        }

    }
}
