package id.weldelin.kbk1911494.main;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.Register;
import com.epapyrus.plugpdf.core.SearchInfo;
import com.epapyrus.plugpdf.core.annotation.AnnotHighlight;
import com.epapyrus.plugpdf.core.annotation.AnnotInk;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotStrikeout;
import com.epapyrus.plugpdf.core.annotation.AnnotUnderline;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import app.adapters.FriendListAdapter;
import app.adapters.LogUtil;

import app.callbacks.PdfSearchTask;
import app.callbacks.ReaderAnnotationSendListener;
import app.callbacks.ReaderAuthResponse;
import app.callbacks.ReaderReturnResponseHandler;
import app.callbacks.ReaderBackClickListener;
import app.callbacks.ReaderCitationCallback;
import app.callbacks.ReaderContentLoader;
import app.callbacks.ReaderDismissListener;
import app.callbacks.ReaderExitListener;
import app.callbacks.ReaderFinishResponseHandler;
import app.callbacks.ReaderSearchCallback;
import app.callbacks.ReaderShowDialogListener;
import app.callbacks.ReaderTabConfigurator;
import app.callbacks.ReadingPingTimer;
import app.callbacks.SessionTimeoutTimer;
import app.callbacks.TtsInitListener;

import app.dialog.CitationDialog;
import app.dialog.CustomDialog;
import app.dialog.ProgressDialog;
import app.dialog.SearchWordDialog;

import app.download.support.FileDownloader;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The PDF reading screen. It is started with the extra "data" (the book as JSON: id, judul, penulis,
 * penerbit, tahun_terbit, isbn, nama_android_file, the citation styles, halaman_romawi, bahasa, the
 * copyTextInfo/bacakan/copyDaftarPustaka flags, nama_anotasi, file_anotasi, and from a word search
 * page_goto and keyword) and "read_mode". In read mode a reading session (id_baca) is opened first,
 * pinged while reading, and closed by returning the book. Most fields are public so that the
 * callback classes handed this activity can update views and state directly.
 */
public class Reader extends AppCompatActivity {

    /**
     * Refers to this instance, set in the constructor, so listeners and callbacks can pass the
     * activity without qualifying "this".
     */
    public Reader activity;
    public AppStorageHelper apiClient;

    public ReaderView readerView;
    public View mainContainer, progressLayout, readerContainer, playButton;
    public TextView progressText, pageNumberText;
    public FloatingActionButton menuButton;
    public BottomSheetDialog menuDialog;
    public List<String> tabTitles;

    /**
     * Backs partnerAdapter, the friends an annotation can be sent to; filled in place by
     * ReaderListResponseHandler.
     */
    public ArrayList<HashMap<String, String>> partnerItems;
    public FriendListAdapter partnerAdapter;
    public AlertDialog partnerDialog;
    /**
     * The annotation to send, set by the annotation menu and cleared once the send is answered.
     */
    public BaseAnnot selectedAnnotation;
    /**
     * Label handed to every annotation menu.
     */
    public String annotationLabel;
    /**
     * True while an annotation tool is picked; the menu button stays hidden until it ends.
     */
    public boolean annotationMode;

    public AlertDialog findWordsDialog;
    public Thread searchThread;
    public SearchInfo searchInfo;
    public String keyword;
    /**
     * Set once the viewer has loaded the document, cleared while the book is being returned.
     */
    public boolean documentOpened;

    /**
     * Page to open from a word search (page_goto), and the page saved for this book in the local
     * books table.
     */
    public int gotoPage, currentPageIdx;
    /**
     * hasAnnotations means the annotation file is present. receiverRegistered tells onDestroy
     * whether annotationReceiver must be unregistered.
     */
    public boolean isFirstLaunch = true, hasAnnotations, receiverRegistered;
    /**
     * XFDF file holding this book's annotations, as saved in the local books table.
     */
    public File annotationFile;

    public boolean readMode;
    /**
     * True while a reading session (readId) is open, i.e. the book has not been returned yet.
     */
    public boolean borrowed;
    /**
     * 1 while the reader is active, 0 after the inactivity timeout.
     */
    public int readingStatus = 1;
    public ReadingPingTimer readTimer;
    public SessionTimeoutTimer timeoutTimer;
    /**
     * readId is set by openKonten and stays null outside read mode.
     */
    public String readId, contentId;

    public String title, author, publisher, publicationYear, isbn;
    /**
     * Number of roman-numbered front matter pages.
     */
    public int frontMatterPageCount;

    /**
     * Null when the book may not be read aloud (bacakan is not "1").
     */
    public TextToSpeech tts;
    public boolean ttsPlaying;
    public String language;

    /**
     * This is never null. A bad extra leaves it empty, so every opt read gets its default.
     */
    private JSONObject data;

    public Reader() {
        activity = this;
    }

    /**
     * Receives BROADCAST_NEW_ANNOTATION (registered in read mode on the first page): an annotation a
     * reading partner sent for this book is downloaded and put on its page.
     */
    public BroadcastReceiver annotationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Annotations for other books are ignored.
            if (!contentId.equals(intent.getStringExtra("id_content"))) return;
            // The file is stored in the app's files directory under the name the broadcast gives.
            final File file = new File(getFilesDir(), intent.getStringExtra("filename"));
            new FileDownloader(activity, intent.getStringExtra("url"), null, null, file, new FileDownloader.OnCompleteListener() {
                @Override
                public void onDone() {
                    importSentAnnotation(file);
                }
            });
        }
    };

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button toggles reading aloud; TtsInitListener goes on page by page while
            // ttsPlaying is set.
            if (ttsPlaying) {
                // The flag is cleared before stop, so the end of the current utterance does not
                // start the next page.
                ttsPlaying = false;
                tts.stop();
                ((ImageButton) playButton).setImageResource(android.R.drawable.ic_media_play);
                return;
            }
            int pageIdx = readerView.getPageIdx();
            String pageText = readerView.getPageText(pageIdx);
            // A page with empty or blank extractable text has nothing to read aloud.
            if (pageText.trim().length() == 0) {
                Snackbar.make(mainContainer, getString(R.string.warning_tts_not_supported), Snackbar.LENGTH_SHORT).show();
                return;
            }
            ttsPlaying = true;
            ((ImageButton) playButton).setImageResource(android.R.drawable.ic_media_pause);
            pageNumberText.setText(String.valueOf(pageIdx));
            // QUEUE_FLUSH drops anything still queued. The utterance id, such as "page-12" for
            // page 12, identifies the page in the progress callbacks.
            tts.speak(pageText, TextToSpeech.QUEUE_FLUSH, null, "page-" + pageIdx);
        }
    };

    /**
     * Items of the menu dialog's tabs.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is dismissed first, so the chosen dialog or annotation tool opens over the
            // page.
            menuDialog.dismiss();
            int id = view.getId();
            if (id == R.id.btnMenuSearch) {
                new SearchWordDialog(activity, new ReaderSearchCallback(activity)).create().show();
            } else if (id == R.id.btnCiteApa) {
                showCitation(R.string.reader_cite_apa, "apa_style");
            } else if (id == R.id.btnCiteMla) {
                showCitation(R.string.reader_cite_mla, "mla_style");
            } else if (id == R.id.btnCiteChicago) {
                showCitation(R.string.reader_cite_chicago, "chicago_style");
            } else if (id == R.id.btnCiteHarvard) {
                showCitation(R.string.reader_cite_harvard, "harvard_style");
            } else if (id == R.id.btnCiteIeee) {
                showCitation(R.string.reader_cite_ieee, "ieee_style");
            } else if (id == R.id.btnCiteTurabian) {
                showCitation(R.string.reader_cite_turabian, "turabian_style");
            } else if (id == R.id.btnAnnotHighlight) {
                startAnnotation(BaseAnnotTool.AnnotToolType.HIGHLIGHT);
            } else if (id == R.id.btnAnnotUnderline) {
                startAnnotation(BaseAnnotTool.AnnotToolType.UNDERLINE);
            } else if (id == R.id.btnAnnotStrikeout) {
                startAnnotation(BaseAnnotTool.AnnotToolType.STRIKEOUT);
            } else if (id == R.id.btnAnnotInk) {
                startAnnotation(BaseAnnotTool.AnnotToolType.INK);
            } else if (id == R.id.btnAnnotNote) {
                startAnnotation(BaseAnnotTool.AnnotToolType.NOTE);
            } else if (id == R.id.btnAnnotSelect) {
                startAnnotation(BaseAnnotTool.AnnotToolType.TEXTSELECT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        apiClient = AppStorageHelper.getInstance(activity);

        mainContainer = findViewById(R.id.mainContainer);
        progressLayout = findViewById(R.id.progressLayout);
        progressText = findViewById(R.id.progressText);
        readerContainer = findViewById(R.id.readerContainer);
        readerView = findViewById(R.id.readerView);
        menuButton = findViewById(R.id.menuButton);
        playButton = findViewById(R.id.btnPlay);
        pageNumberText = findViewById(R.id.pageNumber);

        readMode = getIntent().getBooleanExtra("read_mode", false);
        try {
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
            data = new JSONObject();
        }
        // The id can come as "id" or "id_konten", and "id" wins when both are present. With
        // neither, contentId is "".
        contentId = data.optString("id", data.optString("id_konten"));
        title = data.optString("judul");
        author = data.optString("penulis");
        publisher = data.optString("penerbit");
        publicationYear = data.optString("tahun_terbit");
        isbn = data.optString("isbn");
        // This is 0 when the book has no roman-numbered pages or the key is absent.
        frontMatterPageCount = data.optInt("halaman_romawi", 0);
        language = data.optString("bahasa");
        // This is 0 when the reader was not opened from a word search.
        gotoPage = data.optInt("page_goto", 0);
        keyword = data.optString("keyword");
        annotationLabel = getString(R.string.reader_annotation_label);

        ((TextView) findViewById(R.id.bookTitle)).setText(title);
        findViewById(R.id.btnBack).setOnClickListener(new ReaderBackClickListener(this));
        menuButton.setOnClickListener(new ReaderShowDialogListener(this));

        // Reading aloud is offered only for books that allow it.
        if ("1".equals(data.optString("bacakan"))) {
            // TextToSpeech starts up asynchronously, and TtsInitListener receives the result.
            tts = new TextToSpeech(activity, new TtsInitListener(this));
            playButton.setOnClickListener(playClickListener);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // Menu dialog with its tabs
        menuDialog = new BottomSheetDialog(activity);
        View menuView = LayoutInflater.from(activity).inflate(R.layout.activity_reader_menu, null);
        menuDialog.setContentView(menuView);
        menuView.findViewById(R.id.btnCloseMenu).setOnClickListener(new ReaderDismissListener(this));
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.reader_tab_tools));
        tabTitles.add(getString(R.string.reader_tab_annotation));
        TabLayout menuTabs = menuView.findViewById(R.id.menuTabs);
        ViewPager2 menuPager = menuView.findViewById(R.id.menuPager);
        // There is one page per tab title, so tabTitles must be filled before this adapter is set.
        menuPager.setAdapter(new MenuPagerAdapter(this));
        new TabLayoutMediator(menuTabs, menuPager, new ReaderTabConfigurator(this)).attach();

        // Friends an annotation can be sent to; ReaderEventListener loads them on the first page.
        partnerItems = new ArrayList<>();
        partnerAdapter = new FriendListAdapter(partnerItems, activity, 1, new ReaderAnnotationSendListener(this));
        View partnerView = LayoutInflater.from(activity).inflate(R.layout.activity_reader_friends, null);
        RecyclerView friendRecycler = partnerView.findViewById(R.id.friendRecycler);
        friendRecycler.setLayoutManager(new LinearLayoutManager(activity));
        friendRecycler.setAdapter(partnerAdapter);
        partnerDialog = new AlertDialog.Builder(activity).setView(partnerView).create();
        // The window background is transparent, so the layout's own shape is what shows.
        partnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        partnerView.findViewById(R.id.btnCloseMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                partnerDialog.dismiss();
            }
        });

        // The page and annotation file saved for this book, if any; logout deletes the .kba files.
        annotationFile = new File(getFilesDir(), contentId + ".kba");
        // contentId is bound as a query argument, not concatenated into the SQL.
        Cursor saved = apiClient.getReadableDatabase().rawQuery(
                "SELECT page_index, annot_file FROM books WHERE id_content = ?", new String[]{contentId});
        // Only the first row is read. saveAnnotations deletes before it inserts, so there is one
        // row per book.
        if (saved.moveToFirst()) {
            currentPageIdx = saved.getInt(0);
            // A null annot_file keeps the default path.
            if (saved.getString(1) != null) annotationFile = new File(saved.getString(1));
        }
        saved.close();
        hasAnnotations = annotationFile.exists();
        // Without a local file, the annotations stored on the server (file_anotasi; "-" for none)
        // are fetched; ReaderEventListener imports them on the first page, or they are imported
        // as soon as they arrive after it.
        String annotationUrl = data.optString("file_anotasi");
        // "-" or an empty value does not start with "http", so nothing is downloaded.
        if (!hasAnnotations && annotationUrl.startsWith("http")) {
            new FileDownloader(activity, annotationUrl, null, null, annotationFile, new FileDownloader.OnCompleteListener() {
                @Override
                public void onDone() {
                    hasAnnotations = true;
                    if (!isFirstLaunch) {
                        readerView.getDocument().importAnnotFromXFDF(annotationFile.getPath());
                    }
                }
            });
        }

        if (readMode) {
            // Read mode needs an id_baca first, so loading the content waits for openKonten.
            openReadingSession();
        } else {
            loadContent();
        }
    }

    /**
     * Read mode: asks the server for a reading session (id_baca) before the content is loaded.
     */
    public void openReadingSession() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("id_konten", contentId);
        apiClient.postJson("https://library.example/api/wl/openKonten", builder.build(), new AppStorageHelper.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // On any other code the message is shown and the reader closes. borrowed stays
                    // false, so onDestroy reports no return.
                    if (response.getInt("code") == 200) {
                        readId = response.getString("id_baca");
                        // This is set before loadContent, so a failed load still returns the
                        // session through returnBook.
                        borrowed = true;
                        loadContent();
                    } else {
                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    LogUtil.logError(e, "[BOOKAPP]");
                }
            }

            @Override
            public void onError(JSONObject response) {
                Snackbar.make(mainContainer, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                // A failed request is treated as a lost session and triggers the app-wide logout
                // broadcast.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
            }
        }, null);
    }

    /**
     * Downloads the PDF bytes (nama_android_file) with the app's headers; ReaderContentLoader opens
     * them in the viewer.
     */
    public void loadContent() {
        try {
            // An empty or invalid URL makes Request.Builder.url throw. That lands in the catch,
            // which returns the book.
            Request request = new Request.Builder().url(data.optString("nama_android_file")).build();
            // enqueue calls ReaderContentLoader on an OkHttp worker thread, not on the main
            // thread.
            apiClient.httpClient.newCall(request).enqueue(new ReaderContentLoader(this));
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
            Snackbar.make(mainContainer, getString(R.string.error_opening_content), Snackbar.LENGTH_SHORT).show();
            returnBook(this);
        }
    }

    public void showCitation(int labelId, String styleKey) {
        String label = getString(labelId);
        // A style missing from the book data gives an empty citation.
        String citation = data.optString(styleKey);
        // The copy puts the style name as the clip label and the citation as plain text.
        new CitationDialog(activity, label, citation, new ReaderCitationCallback(activity, label,
                Html.fromHtml(citation, Html.FROM_HTML_MODE_LEGACY).toString())).create().show();
    }

    /**
     * Picks an annotation tool; the end of the edit (ReaderPageViewListener) or of the selection
     * (ReaderTextSelectListener) brings the viewer back to view gestures.
     */
    public void startAnnotation(BaseAnnotTool.AnnotToolType type) {
        annotationMode = true;
        menuButton.hide();
        readerView.enterAnnotationMode(type);
    }

    /**
     * The exit confirmation; in read mode ReaderExitListener returns the book, then the annotations
     * are saved.
     */
    @Override
    public void onBackPressed() {
        new CustomDialog(activity, getString(R.string.reader_exit_title), getString(R.string.reader_exit_message),
                new ReaderExitListener(this)).create().show();
    }

    @Override
    public void onDestroy() {
        // The timers are cancelled first, so no ping or timeout fires on a destroyed activity.
        if (readTimer != null) readTimer.cancel();
        if (timeoutTimer != null) timeoutTimer.cancel();
        // interrupt only signals the search thread; a search already running inside the library
        // may still finish.
        if (searchThread != null) searchThread.interrupt();
        if (tts != null) {
            tts.stop();
            // After shutdown the engine is released and tts cannot be used again.
            tts.shutdown();
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        if (receiverRegistered) broadcastManager.unregisterReceiver(annotationReceiver);
        // A session that was not confirmed closed is handed to Main, which reports it with
        // bookReturnError.
        if (borrowed) {
            Intent intent = new Intent("BROADCAST_RETURN_BOOK");
            intent.putExtra("id_baca", readId);
            broadcastManager.sendBroadcast(intent);
        }
        // The profile reloads its count of books read.
        if (readMode) broadcastManager.sendBroadcast(new Intent("BROADCAST_TOTAL_READ"));
        super.onDestroy();
    }

    /**
     * Returns the book and closes the reader: with an open reading session the return is posted
     * (bookReturn); with a document open ReaderReturnResponseHandler goes on to save the annotations
     * and page, else ReaderAuthResponse closes the reader on the reply. Without a session the reader
     * just closes.
     */
    public static void returnBook(Reader reader) {
        if (reader.borrowed) {
            reader.documentOpened = false;
            reader.progressLayout.setVisibility(View.VISIBLE);
            reader.readerContainer.setVisibility(View.GONE);
            reader.progressText.setText(reader.getString(R.string.returning_book));
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("id_konten", reader.contentId);
            builder.add("id_baca", reader.readId);
            // The current page goes with the return.
            builder.add("page_index", String.valueOf(reader.readerView.getPageIdx()));
            reader.apiClient.postJson("https://books.example/api/wl/bookReturn", builder.build(), reader.readerView.getDocument() != null
                    ? new ReaderReturnResponseHandler(reader) : new ReaderAuthResponse(reader), null);
        } else {
            reader.finish();
        }
    }

    /**
     * Runs after the server accepted the return: the annotations are written to the XFDF file, the
     * page and file are kept in the local books table, and the file is uploaded (saveAnnotation);
     * ReaderFinishResponseHandler then closes the reader.
     */
    public static void saveAnnotations(Reader reader) {
        // The server has already accepted the return. Clearing this first keeps onDestroy from
        // reporting it again, even if saving fails below.
        reader.borrowed = false;
        try {
            PDFDocument document = reader.readerView.getDocument();
            // If the export fails, nothing is stored or uploaded and the reader just closes.
            if (document != null && document.exportAnnotToXFDF(reader.annotationFile.getPath())) {
                SQLiteDatabase db = reader.apiClient.getWritableDatabase();
                // Delete then insert keeps a single row per book, which is the row onCreate reads.
                db.delete("books", "id_content = ?", new String[]{reader.contentId});
                ContentValues row = new ContentValues();
                row.put("id_content", reader.contentId);
                row.put("id_borrow", reader.readId);
                row.put("page_index", reader.readerView.getPageIdx());
                row.put("annot_file", reader.annotationFile.getPath());
                db.insert("books", null, row);

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("id_konten", reader.contentId);
                // The file is uploaded under its own name, e.g. "123.kba".
                builder.addFormDataPart("annot", reader.annotationFile.getName(),
                        RequestBody.create(reader.annotationFile, MediaType.parse("application/vnd.adobe.xfdf")));
                reader.apiClient.postJson("https://books.example/api/wl/saveAnnotation", builder.build(),
                        new ReaderFinishResponseHandler(reader), null);
                // Closing is left to ReaderFinishResponseHandler once the upload is answered.
                return;
            }
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
        }
        // This is reached with no document, a failed export or an exception, and it closes without
        // uploading.
        reader.finish();
    }

    /**
     * Searches query in the document on a worker thread (PdfSearchTask): direction 1 finds the next
     * page with it, -1 the previous one, 0 looks at the current page.
     */
    public static void searchWord(Reader reader, String query, int direction) {
        // A new word starts from the current page rather than from the last hit of another word.
        if (!query.equals(reader.keyword)) Register.setSearchInfo(null);
        reader.keyword = query;
        // The previous result is cleared before the new search task starts.
        reader.searchInfo = null;
        ProgressDialog progressDialog = new ProgressDialog(reader.activity);
        progressDialog.setTitle(reader.getString(R.string.reader_searching));
        // The dialog is kept in findWordsDialog, where the search task can reach it.
        reader.findWordsDialog = progressDialog.create();
        reader.findWordsDialog.show();
        reader.searchThread = new Thread(new PdfSearchTask(reader, direction, reader.readerView.getDocument()));
        reader.searchThread.start();
    }

    /**
     * Puts an annotation a reading partner sent (AppStorageHelper.annotToJson plus pageIdx) on its
     * page.
     */
    public void importSentAnnotation(File file) {
        try {
            // The file is read as UTF-8 JSON. Any failure, such as a missing key or an unreadable
            // file, is only logged, and nothing is added.
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            int pageIdx = json.getInt("pageIdx");
            readerView.getPlugPDFDisplay().getPageView(pageIdx).addAnnot(annotFromJson(json));
            Snackbar.make(mainContainer, getString(R.string.reader_annotation_received), Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.logError(e, "[BOOKAPP]");
        }
    }

    /**
     * NOTE and INK have their own keys. Every other type needs argb and rectf, and any type that
     * is not HIGHLIGHT or UNDERLINE, unknown ones included, becomes a strikeout.
     */
    public static BaseAnnot annotFromJson(JSONObject json) throws JSONException {
        String type = json.getString("type");
        if (type.equals(BaseAnnotTool.AnnotToolType.NOTE.name())) {
            JSONObject point = json.getJSONObject("point");
            return new AnnotNote(new PointF((float) point.getDouble("x"), (float) point.getDouble("y")),
                    json.optString("title"), json.optString("content"));
        }
        if (type.equals(BaseAnnotTool.AnnotToolType.INK.name())) {
            // There is one list of points per stroke, kept in the order sent.
            ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
            JSONArray gestures = json.getJSONArray("gestures");
            for (int i = 0; i < gestures.length(); i++) {
                ArrayList<PointF> stroke = new ArrayList<>();
                JSONArray points = gestures.getJSONArray(i);
                for (int j = 0; j < points.length(); j++) {
                    JSONObject point = points.getJSONObject(j);
                    stroke.add(new PointF((float) point.getDouble("x"), (float) point.getDouble("y")));
                }
                strokes.add(stroke);
            }
            return new AnnotInk(strokes);
        }
        JSONObject argb = json.getJSONObject("argb");
        // Each channel is 0 to 255. Alpha 128 with red 255, green 255 and blue 0 gives 0x80FFFF00,
        // a half-transparent yellow.
        int color = Color.argb(argb.getInt("alpha"), argb.getInt("red"), argb.getInt("green"), argb.getInt("blue"));
        JSONArray rectList = json.getJSONArray("rectf");
        // An empty rectf array gives an annotation with no rectangles.
        RectF[] rects = new RectF[rectList.length()];
        for (int i = 0; i < rects.length; i++) {
            JSONObject rect = rectList.getJSONObject(i);
            rects[i] = new RectF((float) rect.getDouble("left"), (float) rect.getDouble("top"),
                    (float) rect.getDouble("right"), (float) rect.getDouble("bottom"));
        }
        if (type.equals(BaseAnnotTool.AnnotToolType.HIGHLIGHT.name())) return new AnnotHighlight(color, rects);
        if (type.equals(BaseAnnotTool.AnnotToolType.UNDERLINE.name())) return new AnnotUnderline(color, rects);
        return new AnnotStrikeout(color, rects);
    }

    /**
     * Pages of the menu dialog, one per entry of tabTitles: the tools, then the annotation tools.
     */
    public static final class MenuPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final Reader reader;

        public MenuPagerAdapter(Reader reader) {
            this.reader = reader;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type equals the position, so page 0 inflates the tools layout and every
            // other page inflates the annotation layout.
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.activity_reader_menu_tools : R.layout.activity_reader_menu_annot;
            View page = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            int[] items = {R.id.btnMenuSearch, R.id.btnCiteApa, R.id.btnCiteMla, R.id.btnCiteChicago, R.id.btnCiteHarvard,
                    R.id.btnCiteIeee, R.id.btnCiteTurabian, R.id.btnAnnotHighlight, R.id.btnAnnotUnderline,
                    R.id.btnAnnotStrikeout, R.id.btnAnnotInk, R.id.btnAnnotNote, R.id.btnAnnotSelect};
            // Each layout holds only some of these ids, and the ones absent from a page return
            // null.
            for (int id : items) {
                View item = page.findViewById(id);
                if (item != null) item.setOnClickListener(reader.menuClickListener);
            }
            // Citations are offered only for books that allow copying them.
            View citations = page.findViewById(R.id.citationSection);
            // The citation section is hidden unless copyDaftarPustaka is exactly "1".
            if (citations != null && !"1".equals(reader.data.optString("copyDaftarPustaka"))) {
                citations.setVisibility(View.GONE);
            }
            // ViewHolder is abstract, hence the empty subclass. The pages hold no data, so
            // onBindViewHolder does nothing.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // The page count follows tabTitles.
            return reader.tabTitles.size();
        }
    }
}
