/*
 * Asks the user to confirm copying a quoted passage, showing the text and a remaining-copy count,
 * then reports the copy to a server. On confirm it works out the current page label from the
 * reader's viewer: pages inside the front matter become roman numerals, and later pages are
 * counted from the end of the front matter. It posts the content id, total page count, page label
 * and quote as a form, and hands the response to a QuoteCopyCallback. Close and cancel only
 * dismiss the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;

import app.callbacks.QuoteCopyCallback;
import app.callbacks.ReaderQuoteHolder;

import okhttp3.FormBody;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CopyTextDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    public ImageButton closeButton;
    public MaterialButton copyButton;
    public MaterialButton cancelButton;
    public TextView remainingView;
    public CopyTextListener listener;
    public String text;

    public CopyTextDialog(Context context, int remainingCopy, String text, CopyTextListener listener) {
        super(context);
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.copy_text_dialog, null);
        setView(v);
        // Not cancelable, so only the close, cancel and copy buttons end the dialog.
        setCancelable(false);
        this.closeButton = v.findViewById(R.id.btnCloseMenu);
        this.remainingView = v.findViewById(R.id.copyRemaining);
        TextView textView = v.findViewById(R.id.textToCopy);

        this.listener = listener;
        this.text = text;
        textView.setText(text);
        // The remaining count is only displayed; nothing here checks or decrements it.
        this.remainingView.setText(String.valueOf(remainingCopy));

        this.copyButton = v.findViewById(R.id.btnCopy);
        this.cancelButton = v.findViewById(R.id.btnCancel);
    }

    @Override
    public AlertDialog create() {
        // The handlers are set up here because they dismiss the dialog field that super.create()
        // has just assigned.
        dialog = super.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // This cast requires a ReaderQuoteHolder; the text sent is the holder's quote, not this
                // builder's text field.
                ReaderQuoteHolder holder = (ReaderQuoteHolder) listener;
                // The page number counts from 1 (the viewer's index from 0).
                int pageIdx = holder.reader.readerView.getPageIdx() + 1;
                // With zero front matter pages, every pageIdx (which is at least 1) takes the
                // arabic branch.
                int frontMatterPages = holder.reader.frontMatterPageCount;
                String page;
                // Pages up to the front matter count are numbered in roman numerals, the rest
                // from one after it.
                if (pageIdx <= frontMatterPages) {
                    // front matter pages are reported as roman numerals
                    LinkedHashMap<String, Integer> numerals = new LinkedHashMap<>();
                    // A LinkedHashMap keeps insertion order, so the symbols, including subtractive
                    // pairs such as CM and IV, are tried from largest to smallest; an unordered
                    // map would scramble the result.
                    numerals.put("M", 1000);
                    numerals.put("CM", 900);
                    numerals.put("D", 500);
                    numerals.put("CD", 400);
                    numerals.put("C", 100);
                    numerals.put("XC", 90);
                    numerals.put("L", 50);
                    numerals.put("XL", 40);
                    numerals.put("X", 10);
                    numerals.put("IX", 9);
                    numerals.put("V", 5);
                    numerals.put("IV", 4);
                    numerals.put("I", 1);
                    // For example page 14 yields XIV.
                    page = "";
                    for (Map.Entry<String, Integer> entry : numerals.entrySet()) {
                        int count = pageIdx / entry.getValue();
                        StringBuilder builder = new StringBuilder(page);
                        String symbol = entry.getKey();
                        String repeated;
                        if (symbol == null) {
                            repeated = null;
                        } else {
                            StringBuilder symbols = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                symbols.append(symbol);
                            }
                            repeated = symbols.toString();
                        }
                        page = builder.append(repeated).toString();
                        pageIdx %= entry.getValue();
                    }
                } else {
                    // For example, with 12 front matter pages, index 15 is reported as page 4.
                    page = String.valueOf(pageIdx - frontMatterPages);
                }
                // FormBody encodes these fields as a URL-encoded form body.
                FormBody.Builder form = new FormBody.Builder();
                form.add("id_konten", holder.reader.contentId);
                form.add("type", "input");
                // total is the viewer's full page count, front matter included.
                form.add("total", String.valueOf(holder.reader.readerView.getPageCount()));
                form.add("page", page);
                form.add("text", holder.quote);
                FormBody body = form.build();
                // The callback receives the holder and the computed page label; the dialog closes
                // right after posting, without waiting for the response.
                holder.reader.apiClient.postJson("https://books.example/api/wl/copyTextInfo", body, new QuoteCopyCallback(holder, page), null);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public interface CopyTextListener {
    }
}
