package app.callbacks;

import android.widget.CompoundButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.AccountDetails;

/**
 * OnCheckedChangeListener untuk pilihan gender "P" di AccountDetails.
 * Mengatur warna teks pilihan dan simpan gender = "P" saat dicentang.
 */
public final class AccountDetailsFemaleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * femaleRadio and activity are used without null checks, so they must be set before the first
     * check change. The colour always goes to femaleRadio and buttonView is not used, so this
     * listener belongs on that radio only.
     */
    public final AccountDetails details;

    // Konstruktor listener, simpan referensi ke AccountDetails
    public AccountDetailsFemaleListener(AccountDetails details) {
        // This listener pairs with the "L" listener; each sets gender only when its own radio
        // becomes checked.
        this.details = details;
    }

    // Callback saat checked state berubah
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking changes only the colour; gender stays "P" until the other option overwrites
        // it.
        if (isChecked) {
            // Jika dicentang -> set gender ke "P" dan ubah warna teks jadi warna utama (primary)
            details.gender = "P";
            // Primary colour marks the selected option; the black branch undoes it when another
            // option is picked.
            details.femaleRadio.setTextColor(
                    details.activity.getColor(R.color.primary_dark_color)
            );
        } else {
            // Jika tidak dicentang -> ubah warna teks jadi hitam
            details.femaleRadio.setTextColor(
                    details.activity.getColor(R.color.black)
            );
        }

    }
}
