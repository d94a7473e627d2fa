// Stand-in for the PlugPDF viewer SDK (com.epapyrus.plugpdf), a PDF renderer that is not served here.
// Page count and page text come from the served pdfbox-android; annotations are kept per page in memory
// and read from / written to XFDF files.
package com.epapyrus.plugpdf.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.epapyrus.plugpdf.core.annotation.AnnotHighlight;
import com.epapyrus.plugpdf.core.annotation.AnnotInk;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotStrikeout;
import com.epapyrus.plugpdf.core.annotation.AnnotTextMarkup;
import com.epapyrus.plugpdf.core.annotation.AnnotUnderline;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class PDFDocument {

    /** Edit kinds handed to AnnotObserver.onAnnotationEdited. */
    public static final int ANNOT_ADDED = 0;
    public static final int ANNOT_REMOVED = 1;
    public static final int ANNOT_CHANGED = 2;

    private static final String GLYPH_LIST = "com/tom_roush/pdfbox/resources/glyphlist/glyphlist.txt";

    private final PDDocument pdf;
    private final String[] pageTexts;
    private final String filePath;
    private final TreeMap<Integer, List<BaseAnnot>> annots = new TreeMap<>();
    private int nextObjID = 1;
    private AnnotObserver observer;

    /** Stand-in plumbing: the viewer hears of every change to the kept annotations. */
    public interface AnnotObserver {
        void onAnnotationList(int pageIdx, List<BaseAnnot> annots);

        void onAnnotationEdited(int pageIdx, List<BaseAnnot> annots, int editType);
    }

    /** Opens PDF bytes (the viewer's openData). filePath is "" for a document opened from memory. */
    public PDFDocument(Context context, byte[] data, String password, String filePath) throws IOException {
        initResources(context);
        this.pdf = PDDocument.load(data, password == null ? "" : password);
        this.pageTexts = new String[pdf.getNumberOfPages()];
        this.filePath = filePath;
    }

    /**
     * pdfbox-android reads its glyph lists and font metrics from the app's assets once
     * PDFBoxResourceLoader is initialised, and from the class path otherwise; initialise it only when
     * the assets are there.
     */
    private static void initResources(Context context) {
        if (context == null || PDFBoxResourceLoader.isReady()) {
            return;
        }
        try {
            context.getAssets().open(GLYPH_LIST).close();
            PDFBoxResourceLoader.init(context);
        } catch (IOException e) {
            // not in the assets: pdfbox falls back to the class path
        }
    }

    public void setAnnotObserver(AnnotObserver observer) {
        this.observer = observer;
    }

    public int getPageCount() {
        return pageTexts.length;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The text of one page (0-based), extracted once by pdfbox. */
    public synchronized String getPageText(int pageIdx) {
        if (pageIdx < 0 || pageIdx >= pageTexts.length) {
            return "";
        }
        if (pageTexts[pageIdx] == null) {
            try {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(pageIdx + 1);
                stripper.setEndPage(pageIdx + 1);
                pageTexts[pageIdx] = stripper.getText(pdf);
            } catch (IOException e) {
                pageTexts[pageIdx] = "";
            }
        }
        return pageTexts[pageIdx];
    }

    /**
     * Finds every occurrence of word in the page text, ignoring case (and accents when unAccent).
     * Nothing is laid out, so a hit's area is given in character offsets: left = first, right = past
     * the last character.
     */
    public RectF[] getSearchPage(int pageIdx, String word, boolean unAccent) {
        if (word == null || word.length() == 0) {
            return new RectF[0];
        }
        String text = fold(getPageText(pageIdx), unAccent);
        String key = fold(word, unAccent);
        ArrayList<RectF> hits = new ArrayList<>();
        int at = text.indexOf(key);
        while (at >= 0) {
            hits.add(new RectF(at, 0, at + key.length(), 1));
            at = text.indexOf(key, at + key.length());
        }
        return hits.toArray(new RectF[0]);
    }

    private static String fold(String s, boolean unAccent) {
        String lower = s.toLowerCase(Locale.ROOT);
        if (!unAccent) {
            return lower;
        }
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    // ----- annotations kept per page -----

    public synchronized List<BaseAnnot> getAnnotList(int pageIdx) {
        List<BaseAnnot> list = annots.get(pageIdx);
        return list == null ? new ArrayList<BaseAnnot>() : new ArrayList<>(list);
    }

    public BaseAnnot addAnnot(int pageIdx, BaseAnnot annot) {
        putAnnot(pageIdx, annot);
        if (observer != null) {
            observer.onAnnotationEdited(pageIdx, getAnnotList(pageIdx), ANNOT_ADDED);
        }
        return annot;
    }

    private synchronized void putAnnot(int pageIdx, BaseAnnot annot) {
        annot.attach(this, pageIdx, nextObjID++);
        List<BaseAnnot> list = annots.get(pageIdx);
        if (list == null) {
            list = new ArrayList<>();
            annots.put(pageIdx, list);
        }
        list.add(annot);
    }

    /** Removes the annotation with this object id; false if there is none. */
    public boolean removeAnnot(int objID) {
        int pageIdx = -1;
        synchronized (this) {
            for (Map.Entry<Integer, List<BaseAnnot>> page : annots.entrySet()) {
                for (BaseAnnot annot : page.getValue()) {
                    if (annot.getObjID() == objID) {
                        page.getValue().remove(annot);
                        annot.attach(null, -1, objID);
                        pageIdx = page.getKey();
                        break;
                    }
                }
                if (pageIdx >= 0) {
                    break;
                }
            }
        }
        if (pageIdx < 0) {
            return false;
        }
        if (observer != null) {
            observer.onAnnotationEdited(pageIdx, getAnnotList(pageIdx), ANNOT_REMOVED);
        }
        return true;
    }

    /** Called by a kept annotation whose contents changed. */
    public void annotChanged(BaseAnnot annot) {
        if (observer != null) {
            observer.onAnnotationEdited(annot.getPageIdx(), getAnnotList(annot.getPageIdx()), ANNOT_CHANGED);
        }
    }

    // ----- XFDF -----

    /** Writes every kept annotation to an XFDF file; false if it cannot be written. */
    public boolean exportAnnotToXFDF(String path) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">\n<annots>\n");
        synchronized (this) {
            for (Map.Entry<Integer, List<BaseAnnot>> page : annots.entrySet()) {
                for (BaseAnnot annot : page.getValue()) {
                    writeAnnot(xml, page.getKey(), annot);
                }
            }
        }
        xml.append("</annots>\n</xfdf>\n");
        try {
            File file = new File(path);
            Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                out.write(xml.toString());
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeAnnot(StringBuilder xml, int pageIdx, BaseAnnot annot) {
        String tag = tagOf(annot.getType());
        if (tag == null) {
            return;
        }
        xml.append('<').append(tag).append(" page=\"").append(pageIdx).append('"');
        if (annot instanceof AnnotTextMarkup) {
            AnnotTextMarkup markup = (AnnotTextMarkup) annot;
            int[] argb = markup.getARGB();
            xml.append(String.format(Locale.ROOT, " color=\"#%02X%02X%02X\" opacity=\"%s\"", argb[1], argb[2], argb[3],
                    Float.toString(argb[0] / 255f)));
            xml.append(" rect=\"").append(rectText(markup.getBBox())).append('"');
            StringBuilder coords = new StringBuilder();
            for (RectF rect : markup.getRects()) {
                if (coords.length() > 0) {
                    coords.append(',');
                }
                coords.append(rectText(rect));
            }
            xml.append(" coords=\"").append(coords).append("\"/>\n");
        } else if (annot instanceof AnnotNote) {
            AnnotNote note = (AnnotNote) annot;
            xml.append(" rect=\"").append(rectText(note.getBBox())).append('"');
            xml.append(" title=\"").append(escape(note.getTitle())).append("\">");
            xml.append("<contents>").append(escape(note.getContents())).append("</contents></text>\n");
        } else if (annot instanceof AnnotInk) {
            AnnotInk ink = (AnnotInk) annot;
            xml.append(" rect=\"").append(rectText(ink.getBBox())).append("\"><inklist>");
            for (ArrayList<PointF> stroke : ink.getPointContainer()) {
                xml.append("<gesture>");
                for (int i = 0; i < stroke.size(); i++) {
                    if (i > 0) {
                        xml.append(';');
                    }
                    xml.append(stroke.get(i).x).append(',').append(stroke.get(i).y);
                }
                xml.append("</gesture>");
            }
            xml.append("</inklist></ink>\n");
        }
    }

    private static String tagOf(String type) {
        switch (type) {
            case "HIGHLIGHT": return "highlight";
            case "UNDERLINE": return "underline";
            case "STRIKEOUT": return "strikeout";
            case "NOTE": return "text";
            case "INK": return "ink";
            default: return null;
        }
    }

    private static String rectText(RectF r) {
        return r.left + "," + r.top + "," + r.right + "," + r.bottom;
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the annotations of an XFDF file (as written by exportAnnotToXFDF) onto their pages. */
    public boolean importAnnotFromXFDF(String path) {
        Document xml;
        try {
            xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            return false;
        }
        TreeMap<Integer, Boolean> pages = new TreeMap<>();
        String[] tags = {"highlight", "underline", "strikeout", "text", "ink"};
        for (String tag : tags) {
            NodeList nodes = xml.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                int pageIdx = Integer.parseInt(e.getAttribute("page"));
                BaseAnnot annot = readAnnot(tag, e);
                if (annot != null && pageIdx >= 0 && pageIdx < getPageCount()) {
                    putAnnot(pageIdx, annot);
                    pages.put(pageIdx, true);
                }
            }
        }
        if (observer != null) {
            for (int pageIdx : pages.keySet()) {
                observer.onAnnotationList(pageIdx, getAnnotList(pageIdx));
            }
        }
        return true;
    }

    private static BaseAnnot readAnnot(String tag, Element e) {
        if (tag.equals("text")) {
            RectF rect = parseRect(e.getAttribute("rect"), 0);
            NodeList contents = e.getElementsByTagName("contents");
            String text = contents.getLength() > 0 ? contents.item(0).getTextContent() : "";
            return new AnnotNote(new PointF(rect.left, rect.top), e.getAttribute("title"), text);
        }
        if (tag.equals("ink")) {
            ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
            NodeList gestures = e.getElementsByTagName("gesture");
            for (int i = 0; i < gestures.getLength(); i++) {
                ArrayList<PointF> stroke = new ArrayList<>();
                for (String point : gestures.item(i).getTextContent().trim().split(";")) {
                    String[] xy = point.split(",");
                    if (xy.length == 2) {
                        stroke.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                    }
                }
                strokes.add(stroke);
            }
            return new AnnotInk(strokes);
        }
        String[] c = e.getAttribute("coords").split(",");
        RectF[] rects = new RectF[c.length / 4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = parseRect(e.getAttribute("coords"), i);
        }
        int color = Color.parseColor(e.getAttribute("color").length() > 0 ? e.getAttribute("color") : "#FFFF00");
        String opacity = e.getAttribute("opacity");
        int alpha = opacity.length() > 0 ? Math.round(Float.parseFloat(opacity) * 255) : 255;
        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        switch (tag) {
            case "highlight": return new AnnotHighlight(color, rects);
            case "underline": return new AnnotUnderline(color, rects);
            default: return new AnnotStrikeout(color, rects);
        }
    }

    /** The index-th group of four numbers of a comma-separated list, as left, top, right, bottom. */
    private static RectF parseRect(String list, int index) {
        String[] n = list.split(",");
        int b = index * 4;
        return new RectF(Float.parseFloat(n[b].trim()), Float.parseFloat(n[b + 1].trim()),
                Float.parseFloat(n[b + 2].trim()), Float.parseFloat(n[b + 3].trim()));
    }
}
