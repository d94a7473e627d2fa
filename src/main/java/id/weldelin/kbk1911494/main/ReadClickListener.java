/*
 * Decides what the read button does. When the loaded book has more than one donor, it shows a
 * DonorDialog of every donor except the first. Otherwise, or if building that dialog fails, it
 * opens Reader in read mode with the book's JSON.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.view.View;

import app.dialog.DonorDialog;

import org.json.JSONArray;

public final class ReadClickListener implements View.OnClickListener {

        public ReadClickListener(DetailBook context) {
            detailBook = context;
        }

        @Override
        public void onClick(View view) {
            // A choice needs more than one donor; with 3 donors, the dialog lists the last 2.
            if (detailBook.donors.length() > 1) {
                try {
                    // Removes the first donor from a copy of the list, so every click shows the
                    // same donors.
                    JSONArray shown = new JSONArray(detailBook.donors.toString());
                    shown.remove(0);

                    new DonorDialog(
                            detailBook.context,
                            shown,
                            new ReaderChoiceCallback(this)
                    ).create().show();

                } catch (Exception e) {
                    // If copying the list or showing the dialog fails, the book opens directly,
                    // the same as in the branch without a choice.
                    e.printStackTrace();
                    String data = detailBook.bookData.toString();
                    Intent intent = new Intent(detailBook.context, Reader.class);
                    intent.putExtra("read_mode", true);
                    intent.putExtra("data", data);
                    detailBook.startActivity(intent);
                }
            } else {
                // Reader receives read_mode set to true and the whole book data object as a JSON
                // string.
                String data = detailBook.bookData.toString();
                Intent intent = new Intent(detailBook.context, Reader.class);
                intent.putExtra("read_mode", true);
                intent.putExtra("data", data);
                detailBook.startActivity(intent);
            }
        }

        /**
         * The activity whose donors and bookData are read at click time.
         */
        public final DetailBook detailBook;
    }
