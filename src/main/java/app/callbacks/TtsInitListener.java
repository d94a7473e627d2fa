/*
 * Configures Reader's TextToSpeech once the engine has started, and makes it read the book page
 * after page. When init succeeds it chooses Indonesian, or English if the reader language is
 * en-us, and registers a progress listener. Each time an utterance ends while ttsPlaying is set,
 * the next page's text is spoken and the viewer moves to that page.
 */
package app.callbacks;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.main.Reader;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
  public final Reader reader;

  @Override
  public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      // Indonesian is set first as the default and is replaced only for the exact string en-us.
      reader.tts.setLanguage(new Locale("in", "ID"));
      if (reader.language.equals("en-us")) {
        reader.tts.setLanguage(Locale.ENGLISH);
      }

      reader.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
          if (reader.ttsPlaying) {

            try {
              final int nextPage = reader.readerView.getPageIdx() + 1;
              // On the last page nextPage equals the page count, so nothing more is queued and
              // reading stops there.
              if (nextPage < reader.readerView.getPageCount()) {
                String pageText = reader.readerView.getPageText(nextPage);
                if (pageText.trim().length() > 0) {

                  reader.tts.speak(pageText, TextToSpeech.QUEUE_FLUSH, null, "page-" + nextPage);

                  //update current page
                  reader.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      reader.readerView.goToPage(nextPage);
                      reader.pageNumberText.setText(String.valueOf(nextPage));
                    }
                  });
                } else {
                  //jika teks tidak bisa dibaca
                  Snackbar.make(reader.mainContainer, reader.getString(R.string.warning_tts_not_supported), Snackbar.LENGTH_SHORT).show();
                  reader.playButton.performClick();
                }
              }

            } catch (Exception pe) {
              pe.printStackTrace();
            }
          }
        }

        @Override
        public void onError(String utteranceId) {

        }
      });
    }

  }

  public TtsInitListener(Reader r) {
    this.reader = r;
  }

}
