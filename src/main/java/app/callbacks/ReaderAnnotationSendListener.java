/*
 * Sends the reader's selected annotation to a chosen friend. onSend closes the partner dialog,
 * turns the annotation into JSON with the current page index and content id added, writes it to a
 * private file, and posts that file in a multipart form together with the content and friend ids,
 * showing a progress dialog while AnnotationSendCallback awaits the reply. With no selected
 * annotation nothing is sent; if any step throws, an error Snackbar is shown instead. onRemove
 * does nothing.
 */
package app.callbacks;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.FriendListAdapter;
import app.dialog.ProgressDialog;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import java.io.File;
import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class ReaderAnnotationSendListener implements FriendListAdapter.FriendActionListener {

    public final Reader reader;

    // ================= CONSTRUCTOR ==============
    public ReaderAnnotationSendListener(Reader reader) {
        this.reader = reader;
    }

    // ================= BEHAVIOR =================

    @Override
    public void onRemove(String friendName, String friendId) {

    }

    @Override
    public void onSend(String friendId) {

        // Closed first, so the dialog goes away even when no annotation is selected.
        reader.partnerDialog.dismiss();
        BaseAnnot annot = reader.selectedAnnotation;

        if (annot != null) {
            try {

                JSONObject annotJson = reader.apiClient.annotToJson(annot);
                annotJson.put("pageIdx", reader.readerView.getPageIdx());
                annotJson.put("id_content", reader.contentId);

                // The name is built from the user id and the annotation object id, so sending the
                // same annotation again reuses the same file name.
                String fileName = reader.apiClient.getUserId() + annot.getObjID() + ".json";

                File file = new File(reader.activity.getFilesDir() + "/" + fileName);
                // Any earlier file of that name is removed before the JSON is written again.
                if (file.exists()) file.delete();

                // Simpan JSON ke file lokal
                // The writer is closed before the file is wrapped, so the request body reads the
                // full JSON; if write throws, it is closed too and the catch shows the send-error
                // Snackbar.
                try (OutputStreamWriter writer = new OutputStreamWriter(
                        reader.apiClient.context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
                    writer.write(annotJson.toString());
                }

                // Bungkus file ke multipart body
                RequestBody requestFile = RequestBody.create(file, MediaType.parse("application/json"));

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("id_content", reader.contentId);
                // The file goes in the annot part under its own name; the filename field repeats
                // that name as plain text.
                builder.addFormDataPart("annot", file.getName(), requestFile);
                builder.addFormDataPart("id_friend", friendId);
                builder.addFormDataPart("filename", fileName);
                MultipartBody multipart = builder.build();

                // Loading dialog
                ProgressDialog progressDialog = new ProgressDialog(reader.activity);
                progressDialog.setTitle(reader.getString(R.string.sending_annotation));
                AlertDialog prog = progressDialog.create();
                prog.show();

                // Posted with AnnotationSendCallback and the dialog shown above.
                reader.apiClient.postJson("https://weldelin.id/api/wl/userSendAnnot", multipart,
                        new AnnotationSendCallback(reader), prog);

            } catch (Exception e) {
                Snackbar.make(reader.readerView, reader.getString(R.string.error_send_annotation), Snackbar.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
