package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;

/**
 * Dialog untuk melihat detail review.
 */
public final class ReviewDetailDialog extends AlertDialog.Builder {

    public AlertDialog dialog;
    public ImageView profileImage;
    public TextView profileNameView;
    public TextView commentView;
    public ImageButton closeButton;

    /**
     * Constructor baru untuk kelas {@link ReviewDetailDialog}.
     * @param context <code>Context</code> yang menjadi referensi ciptaan kelas ini.
     * @param imageUrl URL gambar profil dari pengguna yang melakukan review.
     * @param profileName Nama dari pengguna yang memberikan ulasan.
     * @param comment Komentar yang diberikan oleh pengguna tersebut.
     */
    public ReviewDetailDialog(Context context, String imageUrl, String profileName, String comment) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.review_detail_dialog, null);
        super.setView(view);
        // Unlike the scanner dialog, this one may be closed with the back button or an outside tap
        // as well as the close button.
        super.setCancelable(true);
        this.profileImage = view.findViewById(R.id.profileImage);
        this.profileNameView = view.findViewById(R.id.profileName);
        this.commentView = view.findViewById(R.id.comment);
        this.closeButton = view.findViewById(R.id.btnCloseMenu);
        this.profileNameView.setText(profileName);
        this.commentView.setText(comment);
        // Memuat gambar profil dari URL.
        RequestCreator request = Picasso.get().load(imageUrl);
        request.fit();
        request.centerCrop();
        request.error(R.mipmap.ic_launcher_round);
        // A null callback means load failures are not reported anywhere.
        request.into(this.profileImage, null);
    }

    @Override
    public final AlertDialog create() {
        // The window background is made transparent so that only the layout's own shape is
        // visible.
        this.dialog = super.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Callback yang akan dijalankan jika tombol 'Close' di klik. Digunakan
             * untuk menutup dialog yang aktif pada saat itu.
             * @param view Objek <code>View</code> dari komponen yang diklik.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return this.dialog;
    }
}
