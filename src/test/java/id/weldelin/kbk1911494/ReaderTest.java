package id.weldelin.kbk1911494;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.books.BookshelfFragment;
import app.books.SearchFragment;
import com.epapyrus.plugpdf.core.annotation.AnnotHighlight;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import id.weldelin.kbk1911494.main.DetailBook;
import id.weldelin.kbk1911494.main.Main;
import id.weldelin.kbk1911494.main.Reader;
import id.weldelin.kbk1911494.main.SearchPage;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;
import id.weldelin.kbk1911494.utilities.WeldelinMessagingService;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.LibraryServer;

/**
 * The Reader, with the stand-in answering: a book opened from its detail, the shelf or a sentence search, read,
 * annotated, copied, spoken, searched and returned. The viewer draws nothing, so a test plays its part (a swipe is
 * goToPage, a stroke of a tool puts its annotation on the page, a long press or a selection calls the listener the
 * app set); the app's own listeners and dialogs do the rest. Every reading session opened is closed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Every reader started is kept here, so closeReaders can return its copy after the test.
     */
    private final List<ActivityController<Reader>> readers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStorageHelper.instance = null; // it would keep the context (and files) of an earlier test
        Screens.start();
        Screens.signIn("anggota@example.com", "rahasia123");
    }

    /** Leaves no copy held: a reader still open returns its book with its back button, then is destroyed. */
    @After
    public void closeReaders() {
        for (ActivityController<Reader> controller : readers) {
            // Only a reader still open returns its book through btnBack.
            if (!controller.get().isFinishing()) {
                controller.get().findViewById(R.id.btnBack).performClick();
                Screens.settle();
            }
            // A test may already have destroyed the controller (see the closing-without-return
            // test); destroying it twice is avoided.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static DetailBook detail(String bookId) {
        DetailBook detail = Robolectric.buildActivity(DetailBook.class, new Intent().putExtra("id_konten", bookId)).setup().get();
        Screens.settle();
        return detail;
    }

    private static int stock(String bookId) throws Exception {
        // Each call builds a new DetailBook, so the stock is read fresh from the server.
        return detail(bookId).bookData.getInt("stok");
    }

    /** The next started activity of the given type (others are dropped). */
    private static Intent next(Class<?> type) {
        // Drops every other started intent; implicit intents have no component and are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private ActivityController<Reader> start(Intent intent) {
        ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class, intent).setup();
        // Recorded before settling, so a reader that fails while opening is still closed
        // afterwards.
        readers.add(controller);
        Screens.settle();
        return controller;
    }

    /** Opens a book with DetailBook's "Read" (books without donors open straight away). */
    private Reader open(String bookId) {
        detail(bookId).readButton.performClick();
        return start(next(Reader.class)).get();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs are not laid out here on their own; measuring gives their views and RecyclerView
        // rows real children.
        layout(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static void layout(View root) {
        // 1080 wide exactly, and up to 1920 tall.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.settle();
    }

    /** A tap on the page brings the menu button back; the menu's tab 0 holds the tools, tab 1 the annotation tools. */
    private static void menu(Reader reader, int tab, int id) {
        // The tap carries a null event; only its effect of showing the menu button is used.
        if (reader.menuButton.getVisibility() != View.VISIBLE) reader.readerView.getReaderListener().onSingleTapUp(null);
        reader.menuButton.performClick();
        ((TabLayout) reader.menuDialog.findViewById(R.id.menuTabs)).getTabAt(tab).select();
        // A few layout passes with 20 ms idles let the selected tab's page settle before its
        // button is clicked.
        for (int i = 0; i < 3; i++) {
            layout(reader.menuDialog.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        reader.menuDialog.findViewById(id).performClick();
        Screens.settle();
    }

    /** A selection with the text tool, as the viewer reports it. */
    private static void select(Reader reader, String text) {
        // One 100×20 rect at the origin; only the text matters to these tests.
        reader.readerView.getTextSelectListener().onSelectedText(Collections.singletonList(new RectF(0, 0, 100, 20)), text);
    }

    /** The viewer's highlight tool at the end of a stroke on the current page. */
    private static BaseAnnot highlight(Reader reader) {
        // The ARGB 0x80FFFF00 has alpha 0x80, and the rect 10,20,200,40 is the one a friend's copy
        // must match.
        return reader.readerView.getPlugPDFDisplay().getPageView(reader.readerView.getPageIdx())
                .addAnnot(new AnnotHighlight(0x80FFFF00, new RectF[]{new RectF(10, 20, 200, 40)}));
    }

    private static List<BaseAnnot> annots(Reader reader, int page) {
        return reader.readerView.getDocument().getAnnotList(page);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 × 20 ms (about 6 s) of real time for work on other threads; the assert fails
        // if it never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Screens.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The newest snackbar's text (once the one before it has made way). */
    private static String snackbar(Reader reader) {
        // Idling 500 ms lets an earlier snackbar make way; the newest one is searched from the
        // last child back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup root = (ViewGroup) reader.mainContainer;
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            TextView text = root.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Exits with the system back button and confirms. */
    private static void exit(Reader reader) {
        // Back asks for confirmation, and btnPositive gives it.
        reader.onBackPressed();
        click(dialog(), R.id.btnPositive);
    }

    private static View shelfRow(BookshelfFragment shelf, String title) {
        // Lays out the list first so its rows exist; returns null when no row has the title.
        layout(shelf.recyclerView);
        for (int i = 0; i < shelf.recyclerView.getChildCount(); i++) {
            View row = shelf.recyclerView.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void opensABookFromItsDetailAndFromTheShelf() throws Exception {
        int free = stock("8");
        Reader reader = open("8");
        assertEquals(View.VISIBLE, reader.readerContainer.getVisibility());
        assertEquals(View.GONE, reader.progressLayout.getVisibility());
        assertTrue(Screens.texts(reader).contains("Pengantar Ekonomi Digital"));
        assertEquals(3, reader.readerView.getPageCount());
        assertTrue(reader.readerView.getPageText(1).contains("Pasar Tanpa Batas"));
        assertEquals(0, reader.readerView.getPageIdx());
        assertEquals(View.GONE, reader.menuButton.getVisibility());
        // reading in the library holds a copy; the friends to send annotations to were loaded on the first page
        assertEquals(free - 1, stock("8"));
        assertEquals("Sari Wulandari", reader.partnerItems.get(0).get("nama"));
        reader.findViewById(R.id.btnBack).performClick();
        Screens.settle();
        assertTrue(reader.isFinishing());
        assertEquals(free, stock("8"));

        // a borrowed book opens from the shelf, without a reading session
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        DetailBook book = detail("5");
        book.borrowButton.performClick();
        Screens.settle();
        View row = shelfRow(main.bookshelfFragment, "Sejarah Singkat Kerajaan Majapahit");
        row.findViewById(R.id.btnRead).performClick();
        Screens.settle();
        Reader borrowed = start(next(Reader.class)).get();
        assertEquals(View.VISIBLE, borrowed.readerContainer.getVisibility());
        assertTrue(borrowed.readerView.getPageText(1).contains("Berdirinya Majapahit"));
        // A borrowed book opens with no reading session, so readId stays null.
        assertNull(borrowed.readId);
        borrowed.findViewById(R.id.btnBack).performClick();
        assertTrue(borrowed.isFinishing());
        shelfRow(main.bookshelfFragment, "Sejarah Singkat Kerajaan Majapahit").findViewById(R.id.btnReturn).performClick();
        Screens.settle();
        assertNull(shelfRow(main.bookshelfFragment, "Sejarah Singkat Kerajaan Majapahit"));
    }

    @Test
    public void turnsPagesAndReopensAtTheLastPage() throws Exception {
        Reader reader = open("5");
        reader.readerView.getReaderListener().onScroll(0, 800);
        reader.readerView.goToPage(1);
        reader.readerView.goToPage(2);
        assertEquals(2, reader.readerView.getPageIdx());
        exit(reader);
        assertTrue(reader.isFinishing());
        // The reopened reader starts at page 2, where the last one was left.
        assertEquals(2, open("5").readerView.getPageIdx());
    }

    @Test
    public void addsEditsAndDeletesANote() throws Exception {
        Reader reader = open("3");
        reader.readerView.goToPage(1);
        menu(reader, 1, R.id.btnAnnotNote);
        assertEquals(BaseAnnotTool.AnnotToolType.NOTE, reader.readerView.getAnnotToolType());
        assertEquals(View.GONE, reader.menuButton.getVisibility());
        // a tap on the page with the note tool asks for the new note's contents
        reader.readerView.getAnnotToolListener().onShowContentsBox(new AnnotNote(new PointF(50, 60), "", ""));
        Dialog note = dialog();
        ((EditText) note.findViewById(R.id.noteTitle)).setText("Katalog");
        ((EditText) note.findViewById(R.id.noteContent)).setText("Cari menurut subjek");
        click(note, R.id.btnSave);
        assertEquals(1, annots(reader, 1).size());
        AnnotNote added = (AnnotNote) annots(reader, 1).get(0);
        assertEquals("Katalog", added.getTitle());
        assertEquals("Cari menurut subjek", added.getContents());
        // Saving the note puts the gesture back to VIEW and shows the menu button again.
        assertEquals(BaseGestureProcessor.GestureType.VIEW, reader.readerView.getGestureType());
        assertEquals(View.VISIBLE, reader.menuButton.getVisibility());

        // a tap on the note opens it again, filled in
        reader.readerView.getAnnotToolListener().onShowContentsBox(added);
        note = dialog();
        assertEquals("Cari menurut subjek", ((EditText) note.findViewById(R.id.noteContent)).getText().toString());
        ((EditText) note.findViewById(R.id.noteContent)).setText("Cari menurut pengarang");
        click(note, R.id.btnSave);
        // Editing replaces the contents; the page still holds one annotation.
        assertEquals(1, annots(reader, 1).size());
        assertEquals("Cari menurut pengarang", ((AnnotNote) annots(reader, 1).get(0)).getContents());

        // a long press offers to delete it
        reader.readerView.getAnnotEventListener().onLongPressDown(added);
        click(dialog(), R.id.btnDeleteAnnotation);
        assertTrue(annots(reader, 1).isEmpty());
    }

    @Test
    public void highlightsAndSendsAnAnnotationToAFriend() throws Exception {
        Reader reader = open("5");
        reader.readerView.goToPage(1);
        menu(reader, 1, R.id.btnAnnotHighlight);
        assertEquals(BaseAnnotTool.AnnotToolType.HIGHLIGHT, reader.readerView.getAnnotToolType());
        BaseAnnot mark = highlight(reader);
        assertEquals(BaseGestureProcessor.GestureType.VIEW, reader.readerView.getGestureType());

        reader.readerView.getAnnotEventListener().onLongPressDown(mark);
        click(dialog(), R.id.btnSendAnnotation);
        assertTrue(reader.partnerDialog.isShowing());
        layout(reader.partnerDialog.getWindow().getDecorView());
        RecyclerView list = reader.partnerDialog.findViewById(R.id.friendRecycler);
        View row = list.getChildAt(0);
        assertEquals("Sari Wulandari", ((TextView) row.findViewById(R.id.fullname)).getText().toString());
        // The server keeps every push, so the count before the send finds the new one.
        int pushed = LibraryServer.instance().pushes().size();
        row.findViewById(R.id.btnSend).performClick();
        Screens.settle();
        assertFalse(reader.partnerDialog.isShowing());
        assertEquals("Anotasi berhasil dikirim", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> pushes = LibraryServer.instance().pushes();
        assertEquals(pushed + 1, pushes.size());
        // "2" is Sari's id, the friend listed first.
        assertEquals("2", pushes.get(pushed).get("id_user"));
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) pushes.get(pushed).get("data");
        assertEquals("BROADCAST_NEW_ANNOTATION", data.get("type"));
        // Returns Dodi's copy before Sari signs in; @After skips readers already finishing.
        closeReaders();

        // Sari's side: her reader of the same book gets the push and downloads the annotation onto its page
        Screens.signIn("sari@example.com", "bacabuku2024");
        Reader friend = open("5");
        assertTrue(annots(friend, 1).isEmpty());
        WeldelinMessagingService service = Robolectric.buildService(WeldelinMessagingService.class).create().get();
        // The same data the server pushed is delivered to the service, as Sari's device would
        // receive it.
        service.onMessageReceived(new RemoteMessage.Builder("sari@fcm.example").setData(data).build());
        // The annotation downloads asynchronously, so the test waits for it.
        waitFor(() -> !annots(friend, 1).isEmpty());
        AnnotHighlight received = (AnnotHighlight) annots(friend, 1).get(0);
        assertEquals(new RectF(10, 20, 200, 40), received.getRects()[0]);
        assertEquals(0x80, received.getARGB()[0]);
    }

    @Test
    public void selectsTextAndCopiesItWithinTheQuota() throws Exception {
        Reader reader = open("8");
        menu(reader, 1, R.id.btnAnnotSelect);
        assertEquals(BaseAnnotTool.AnnotToolType.TEXTSELECT, reader.readerView.getAnnotToolType());
        select(reader, "Pengantar Ekonomi Digital");
        assertEquals(BaseGestureProcessor.GestureType.VIEW, reader.readerView.getGestureType());
        click(dialog(), R.id.btnCopyText);
        Dialog copy = dialog();
        int left = Integer.parseInt(((TextView) copy.findViewById(R.id.copyRemaining)).getText().toString());
        click(copy, R.id.btnCopy);
        // the title page is front matter: its page is numbered in roman numerals
        assertEquals("Pengantar Ekonomi Digital\n\nJUDUL : Pengantar Ekonomi Digital\nHALAMAN : I\nKUTIPAN : Pengantar Ekonomi Digital"
                + "\nPENULIS : Fajar Nugroho\nPENERBIT : Informatika Press\nTAHUN TERBIT : 2023\nISBN : 978-602-0008-08-8", clipboard());

        reader.readerView.goToPage(2);
        select(reader, "Dompet elektronik");
        click(dialog(), R.id.btnCopyText);
        copy = dialog();
        // Each copy uses one from the book's quota, so the counter is one lower.
        assertEquals(left - 1, Integer.parseInt(((TextView) copy.findViewById(R.id.copyRemaining)).getText().toString()));
        click(copy, R.id.btnCopy);
        assertTrue(clipboard(), clipboard().contains("HALAMAN : 2\nKUTIPAN : Dompet elektronik\n"));

        // the menu's citations copy the book's reference in the chosen style
        menu(reader, 0, R.id.btnCiteApa);
        click(dialog(), R.id.btnCopy);
        assertEquals("Nugroho, F. (2023). Pengantar Ekonomi Digital. Informatika Press.", clipboard());
    }

    @Test
    public void speaksAPageAndGoesOnToTheNext() throws Exception {
        Reader reader = open("3");
        TextToSpeech tts = reader.tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        TextToSpeech indonesian = open("8").tts; // the other books are in Indonesian
        shadowOf(indonesian).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("ID", shadowOf(indonesian).getCurrentLanguage().getCountry());
        reader.readerView.goToPage(1);
        reader.playButton.performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Chapter 1. What a Library Does"));
        // the engine ends the page: the next one is read and shown
        shadowOf(tts).getUtteranceProgressListener().onDone("page-1");
        Screens.settle();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Chapter 2. Digital Lending"));
        assertEquals(2, reader.readerView.getPageIdx());
        // A second click on play stops the speech.
        reader.playButton.performClick();
        assertTrue(shadowOf(tts).isStopped());

        // a selection can be read aloud too
        select(reader, "Digital Lending");
        click(dialog(), R.id.btnTextToSpeech);
        assertEquals("Digital Lending", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void searchesAWord() throws Exception {
        // a sentence search's match opens the book at its page, the word found there
        SearchPage search = Robolectric.buildActivity(SearchPage.class).setup().get();
        Screens.settle();
        search.keywordField.setText("dompet");
        search.keywordField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
        search.wordButton.performClick();
        Screens.settle();
        layout(search.wordFragment.recyclerView);
        ((SearchFragment.SearchItemViewHolder) search.wordFragment.recyclerView.findViewHolderForAdapterPosition(0)).readButton.performClick();
        Screens.settle();
        Reader reader = start(next(Reader.class)).get();
        // The search runs off the main thread; the reader is ready once searchInfo is set and the
        // dialog is gone.
        waitFor(() -> reader.searchInfo != null && !reader.findWordsDialog.isShowing());
        assertEquals(2, reader.readerView.getPageIdx());
        assertEquals(2, reader.searchInfo.getPageIdx());

        // the menu's search looks back for another word
        menu(reader, 0, R.id.btnMenuSearch);
        Dialog words = dialog();
        ((EditText) words.findViewById(R.id.searchBox)).setText("pasar");
        // Searches backwards from page 2; page 1 holds "Pasar Tanpa Batas".
        click(words, R.id.btnPrevious);
        waitFor(() -> !reader.findWordsDialog.isShowing());
        assertEquals(1, reader.readerView.getPageIdx());

        // a word the book lacks
        menu(reader, 0, R.id.btnMenuSearch);
        words = dialog();
        ((EditText) words.findViewById(R.id.searchBox)).setText("majapahit");
        click(words, R.id.btnNext);
        waitFor(() -> !reader.findWordsDialog.isShowing());
        assertEquals("Tidak ditemukan", snackbar(reader));
        // A miss leaves the page unchanged.
        assertEquals(1, reader.readerView.getPageIdx());
    }

    @Test
    public void inactivityTimeoutReturnsTheBookAndSavesItsAnnotations() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Reader reader = open("8");
        // Read after opening, so this is the stock with the reader's copy held.
        int reading = stock("8");
        reader.readerView.goToPage(2);
        highlight(reader);
        // a scroll after 29 idle minutes keeps the session; pings go out meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        Screens.settle();
        reader.readerView.getReaderListener().onScroll(0, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        Screens.settle();
        assertFalse(reader.isFinishing());
        // readingStatus is 1 while the session is open and 0 once it has ended.
        assertEquals(1, reader.readingStatus);
        assertEquals(reading, stock("8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Screens.settle();
        assertEquals(0, reader.readingStatus);
        assertTrue(reader.isFinishing());
        assertEquals(reading + 1, stock("8"));
        // saveAnnotation reached the server, and the book reopens on the page it was left at, marked
        String saved = detail("8").bookData.getString("file_anotasi");
        assertTrue(saved, saved.startsWith("https://"));
        Reader again = open("8");
        assertEquals(2, again.readerView.getPageIdx());
        waitFor(() -> !annots(again, 2).isEmpty());
        assertEquals("HIGHLIGHT", annots(again, 2).get(0).getType());
    }

    @Test
    public void exitReturnsTheBookAndSavesItsAnnotations() throws Exception {
        Screens.signIn("sari@example.com", "bacabuku2024");
        Reader reader = open("5");
        int reading = stock("5");
        reader.readerView.goToPage(2);
        highlight(reader);
        exit(reader);
        assertTrue(reader.isFinishing());
        assertEquals(reading + 1, stock("5"));
        // the server keeps them: without the local file they come back from there
        String saved = detail("5").bookData.getString("file_anotasi");
        assertTrue(saved, saved.startsWith("https://"));
        // With the local annotation file gone, the reopened reader must fetch the annotations from
        // the server.
        assertTrue(new File(reader.annotationFile.getPath()).delete());
        Reader again = open("5");
        waitFor(() -> !annots(again, 2).isEmpty());
        assertEquals("HIGHLIGHT", annots(again, 2).get(0).getType());
        assertEquals(2, again.readerView.getPageIdx());
    }

    @Test
    public void closingWithoutAReturnHandsTheSessionToMainAndReloadsTheProfileCount() throws Exception {
        Screens.signIn("dodi@example.com", "perpustakaan1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Screens.settle();
        int read = Integer.parseInt(main.profileFragment.booksReadText.getText().toString());
        open("5");
        int reading = stock("5");
        // the system ends the reader (e.g. the task is swept away) before the book is returned
        readers.get(0).pause().stop().destroy();
        Screens.settle();
        assertEquals(reading + 1, stock("5"));
        // Main takes over the unreturned session, so the books-read count reloads with one more.
        assertEquals(read + 1, Integer.parseInt(main.profileFragment.booksReadText.getText().toString()));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void copyQuotaOpeningRefusalsAndAFailedDownload() throws Exception {
        // copies are refused once the book's quota is used up
        Reader reader = open("5");
        // Tries up to five copies; the remaining count runs 3, 2, 1, then the copy dialog loses
        // its counter and the loop stops at three.
        int copies = 0;
        for (Dialog copy; copies < 5; copies++) {
            select(reader, "Majapahit");
            click(dialog(), R.id.btnCopyText);
            copy = dialog();
            if (copy.findViewById(R.id.copyRemaining) == null) break;
            assertEquals(String.valueOf(3 - copies), ((TextView) copy.findViewById(R.id.copyRemaining)).getText().toString());
            click(copy, R.id.btnCopy);
        }
        assertEquals(3, copies);
        assertEquals("Batas salin teks untuk buku ini telah habis", snackbar(reader));

        // a book the library holds no copy of: the server's message, and the reader closes
        detail("9").readButton.performClick();
        // The Reader still starts; the server's refusal closes it.
        Reader none = start(next(Reader.class)).get();
        assertEquals("Buku tidak ada dalam koleksi", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // the PDF cannot be fetched: a message, and the copy held is returned
        DetailBook book = detail("8");
        int free = book.bookData.getInt("stok");
        // put changes the detail's bookData itself and returns it, with only the file URL changed.
        JSONObject data = book.bookData.put("nama_android_file", "https://library.example/api/wl/file/hilang.pdf");
        // Started directly, with the read_mode and data extras DetailBook would pass.
        Reader failed = start(new Intent(book, Reader.class).putExtra("read_mode", true).putExtra("data", data.toString())).get();
        assertEquals("Gagal membuka konten", snackbar(failed));
        assertTrue(failed.isFinishing());
        // The copy taken for the failed open is returned, so stock is back to its value before.
        assertEquals(free, stock("8"));

        // or its server can't be reached: the same
        data = detail("8").bookData.put("nama_android_file", "https://tidak-terjangkau.example/buku.pdf");
        Reader offline = start(new Intent(book, Reader.class).putExtra("read_mode", true).putExtra("data", data.toString())).get();
        assertEquals("Gagal membuka konten", snackbar(offline));
        assertTrue(offline.isFinishing());
        assertEquals(free, stock("8"));
    }
}
