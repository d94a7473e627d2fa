/*
 * Builds a fresh bottom sheet on every tap and stores it on the fragment. It wires the sheet's
 * camera and gallery rows to the fragment's own listeners and then shows it.
 */
package app.books;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import id.weldelin.kbk1911494.R;

public final class ImageChooserListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ImageChooserListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Stored on the fragment, replacing any earlier sheet, so code that holds the fragment can
        // reach the sheet now open.
        fragment.bottomSheetDialog = new BottomSheetDialog(fragment.context);
        fragment.bottomSheetDialog.setContentView(R.layout.image_chooser_bottom_sheet);

        LinearLayout btnCamera  = fragment.bottomSheetDialog.findViewById(R.id.btnCamera);
        LinearLayout btnGallery = fragment.bottomSheetDialog.findViewById(R.id.btnGallery);
        btnCamera.setOnClickListener(fragment.cameraListener);
        btnGallery.setOnClickListener(fragment.galleryListener);
        fragment.bottomSheetDialog.show();
    }
}
