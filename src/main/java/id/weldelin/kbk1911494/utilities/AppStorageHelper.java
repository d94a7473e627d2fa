/*
 * Keeps the app's shared state in one object: a SQLite database of books and notifications, a
 * SharedPreferences file holding the session and device UUID, and an OkHttp client whose
 * interceptor adds identity headers to each request. The constructor picks the interceptor by
 * whether a session KEY is stored. updateKey, saveUserSession and clearSession rewrite the
 * preferences and then rebuild the client, so the header set follows the login state. getJson,
 * postJson and reportBookReturnError enqueue requests whose callbacks parse the JSON reply on the
 * main thread and route it to a ResponseListener by its "code". Helpers for bitmaps, PDF
 * annotation export, JWT creation and file names sit alongside.
 */
package id.weldelin.kbk1911494.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.epapyrus.plugpdf.core.annotation.AnnotHighlight;
import com.epapyrus.plugpdf.core.annotation.AnnotInk;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotStrikeout;
import com.epapyrus.plugpdf.core.annotation.AnnotUnderline;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;

import androidx.appcompat.app.AlertDialog;

import config.Config;

import id.weldelin.kbk1911494.BuildConfig;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class AppStorageHelper extends SQLiteOpenHelper{

    /**
     * Filled by getInstance; it keeps the context passed on the first call.
     */
    public static AppStorageHelper instance = null;

    public AppStorageHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VER);
        this.context = context;

        // The preferences file is named by the third dot-separated segment of this string, here
        // "reader"; changing the string would point every stored setting at another file.
        String[] pkg = "com.example.reader".split("\\.");
        prefs = this.context.getSharedPreferences(pkg[2], Context.MODE_PRIVATE);
        // One editor is shared by every writer in this class, and each write path ends with
        // apply().
        prefsEditor = prefs.edit();

        // Opening the writable database here makes SQLiteOpenHelper run onCreate or onUpgrade
        // during construction rather than on the first query; the handle itself is not kept.
        final SQLiteDatabase db = getWritableDatabase();

        // A KEY of "-" means no stored session. The client then sends only the version headers;
        // otherwise it sends the full user header set read from preferences.
        if(prefs.getString("KEY", "-").equals("-"))
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new VersionInterceptor());
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
        else
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new DefaultParamInterceptor());
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
    }

    /**
     * Creates the shared instance on first use; later calls ignore their context and return the
     * same object.
     */
    public static AppStorageHelper getInstance(Context context)
    {
        if(instance == null) instance = new AppStorageHelper(context);
        return instance;
    }

    public final void getJson(String url, final ResponseListener listener, final AlertDialog dialog)
    {
        // A plain GET; the identity headers come from whichever interceptor the current httpClient
        // carries.
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors reach the listener as a JSON object with code 500 and the
                // exception message, delivered through onSuccess.
                runOnMainThread(new ServerErrorRunnable(dialog, listener, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(dialog != null) dialog.dismiss();
                if(response.isSuccessful() && response.body() != null)
                {
                    // string() blocks and reads the body only once, so it is done here on OkHttp's
                    // thread and only the text is handed to the main thread.
                    final String text = response.body().string();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject json = new JSONObject(text);
                                int code = json.getInt("code");
                                // Fetching "msg" makes a reply without it throw JSONException,
                                // which is then reported as a failed request.
                                json.getString("msg");
                                // Only code 500 goes to onError. Codes 200, 300, 400 and any other
                                // value, such as 404, go to onSuccess, so listeners must check
                                // "code" themselves.
                                switch (code) {
                                    case 200:
                                        listener.onSuccess(json);
                                        break;
                                    case 300:
                                        listener.onSuccess(json);
                                        break;
                                    case 400:
                                        listener.onSuccess(json);
                                        break;
                                    case 500:
                                        listener.onError(json);
                                        break;
                                    default:
                                        listener.onSuccess(json);
                                        break;
                                }
                            }catch (JSONException e){
                                // An unreadable reply goes the way of a failed request.
                                Log.e("[EBOOK]", "274 : "+e.getMessage());
                                onFailure(call, new IOException(e.getMessage()));
                            }
                        }
                    });
                }
                else
                {
                    // A non-2xx status or a missing body becomes an IOException with the message
                    // "Failed", so the listener sees code 500 and msg "Failed".
                    onFailure(call, new IOException("Failed"));
                }
            }
        });
    }

    public final void postJson(String url, RequestBody requestBody, final ResponseListener listener, final AlertDialog dialog)
    {
        Request request = new Request.Builder().url(url).method("POST", requestBody).build();
        httpClient.newCall(request).enqueue(new RequestCallback(dialog, listener));
    }

    /**
     * The callback of postJson; AuthErrorTask reads its dialog and listener.
     */
    public final class RequestCallback implements Callback {
        public final AlertDialog dialog;
        public final ResponseListener listener;

        public RequestCallback(AlertDialog dialog, ResponseListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are reported through AuthErrorTask (code 401 via onError), so POST
                // errors are shaped differently from GET errors.
                runOnMainThread(new AuthErrorTask(this, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(dialog != null) dialog.dismiss();
                if(response.isSuccessful() && response.body() != null)
                {
                    final String text = response.body().string();
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject json = new JSONObject(text);
                                int code = json.getInt("code");
                                json.getString("msg");
                                // Same mapping as getJson: only code 500 reaches onError.
                                switch (code) {
                                    case 200:
                                        listener.onSuccess(json);
                                        break;
                                    case 300:
                                        listener.onSuccess(json);
                                        break;
                                    case 400:
                                        listener.onSuccess(json);
                                        break;
                                    case 500:
                                        listener.onError(json);
                                        break;
                                    default:
                                        listener.onSuccess(json);
                                        break;
                                }
                            }catch (JSONException e){
                                Log.e("[EBOOK]", "196 : "+e.getMessage());
                                // A parse failure takes the same path as a transport error and so
                                // reaches the listener through AuthErrorTask.
                                onFailure(call, new IOException(e.getMessage()));
                            }
                        }
                    });
                }
                else
                {
                    // A non-2xx status or a missing body also ends in AuthErrorTask, with the
                    // message "Failed".
                    onFailure(call, new IOException("Failed"));
                }
            }
    }

    public final void reportBookReturnError(RequestBody requestBody, final ResponseListener listener)
    {
        // The URL is fixed, and no dialog is passed. Failures go through ApiCallback, which
        // reports them with code 401 via onSuccess.
        Request.Builder builder = new Request.Builder().url("https://books.example/api/wl/bookReturnError").method("POST", requestBody);
        // The "BOOK_RETURN" tag marks the request.
        builder.tag(Object.class, "BOOK_RETURN");
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new ApiCallback(this, listener));
    }

    /**
     * Returns the stored splash and header logo values; each is "-" when nothing has been saved.
     */
    public final JSONObject getLogoSettings() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("splash", AppStorageHelper.this.prefs.getString("SPLASH_LOGO", "-"));
        json.put("head", AppStorageHelper.this.prefs.getString("HEAD_LOGO", "-"));
        return json;
    }

    /**
     * Scales so the longer side becomes 640 px and keeps the aspect ratio, enlarging small images
     * too. For example, 1280x960 has ratio 1.33 and becomes 640x480, and 600x900 becomes 426x640.
     * A square has ratio 1, which is not above 1, so it takes the portrait branch and becomes
     * 640x640.
     */
    public final Bitmap scaleBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        final int MAX_SIZE = 640;

        float ratio = (float) width / (float) height;

        boolean isLandscape = ratio > 1;
        if(isLandscape)
        {
            width = MAX_SIZE;
            height = (int) (width / ratio);
        }
        else
        {
            height = MAX_SIZE;
            width = (int) (height * ratio);
        }
        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }

    /**
     * Scales the image to 640 px on the longer side, compresses it as JPEG at quality 30, and
     * writes it to the app's internal files directory, replacing any file of the same name.
     * Returns the file, or null if creating or writing it throws.
     */
    public final File saveBitmapToFile(Bitmap bmp, String filename)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp = scaleBitmap(bmp);
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, bytes);
        File f = new File(context.getFilesDir(), filename);
        if(f.exists()) f.delete();
        try {
            f.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bytes.toByteArray());
            }
            return f;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises a PDF annotation by comparing getType() with the tool type names. Highlight,
     * strikeout and underline share one layout: type, argb, bbox and rectf. A note stores title,
     * content, bbox and position, and ink stores bbox plus gestures. Any other type returns an
     * empty object.
     */
    public final JSONObject annotToJson(BaseAnnot annot) throws JSONException {
        JSONObject detail = new JSONObject();
        if(annot.getType().equals(BaseAnnotTool.AnnotToolType.HIGHLIGHT.name()))
        {
            AnnotHighlight annotHL = (AnnotHighlight) annot;
            // The four entries are read as alpha, red, green and blue in indexes 0 to 3.
            int[] argb = annotHL.getARGB();
            RectF border = annotHL.getBBox();
            RectF[] rectfs = annotHL.getRects();

            detail.put("type", annot.getType());

            JSONObject argbJ = new JSONObject();
            argbJ.put("alpha", argb[0]);
            argbJ.put("red", argb[1]);
            argbJ.put("green", argb[2]);
            argbJ.put("blue", argb[3]);
            detail.put("argb", argbJ);

            JSONObject bboxJ = new JSONObject();
            bboxJ.put("left", border.left);
            bboxJ.put("top", border.top);
            bboxJ.put("right", border.right);
            bboxJ.put("bottom", border.bottom);
            detail.put("bbox", bboxJ);

            detail.put("rectf", rectsToJson(rectfs));
        }
        else if(annot.getType().equals(BaseAnnotTool.AnnotToolType.STRIKEOUT.name()))
        {
            AnnotStrikeout annotHL = (AnnotStrikeout) annot;
            int[] argb = annotHL.getARGB();
            RectF border = annotHL.getBBox();
            RectF[] rectfs = annotHL.getRects();

            detail.put("type", annot.getType());

            JSONObject argbJ = new JSONObject();
            argbJ.put("alpha", argb[0]);
            argbJ.put("red", argb[1]);
            argbJ.put("green", argb[2]);
            argbJ.put("blue", argb[3]);
            detail.put("argb", argbJ);

            JSONObject bboxJ = new JSONObject();
            bboxJ.put("left", border.left);
            bboxJ.put("top", border.top);
            bboxJ.put("right", border.right);
            bboxJ.put("bottom", border.bottom);
            detail.put("bbox", bboxJ);

            detail.put("rectf", rectsToJson(rectfs));
        }
        else if (annot.getType().equals(BaseAnnotTool.AnnotToolType.UNDERLINE.name()))
        {
            AnnotUnderline annotHL = (AnnotUnderline) annot;
            int[] argb = annotHL.getARGB();
            RectF border = annotHL.getBBox();
            RectF[] rectfs = annotHL.getRects();

            detail.put("type", annot.getType());

            JSONObject argbJ = new JSONObject();
            argbJ.put("alpha", argb[0]);
            argbJ.put("red", argb[1]);
            argbJ.put("green", argb[2]);
            argbJ.put("blue", argb[3]);
            detail.put("argb", argbJ);

            JSONObject bboxJ = new JSONObject();
            bboxJ.put("left", border.left);
            bboxJ.put("top", border.top);
            bboxJ.put("right", border.right);
            bboxJ.put("bottom", border.bottom);
            detail.put("bbox", bboxJ);

            detail.put("rectf", rectsToJson(rectfs));
        }
        else if(annot.getType().equals(BaseAnnotTool.AnnotToolType.NOTE.name()))
        {
            AnnotNote annotN = (AnnotNote) annot;

            detail.put("type", annot.getType());
            detail.put("title", annotN.getTitle());
            detail.put("content", annotN.getContents());

            RectF border = annotN.getBBox();

            JSONObject bboxJ = new JSONObject();
            bboxJ.put("left", border.left);
            bboxJ.put("top", border.top);
            bboxJ.put("right", border.right);
            bboxJ.put("bottom", border.bottom);
            detail.put("bbox", bboxJ);

            PointF point = annotN.getPos();

            JSONObject pointJ = new JSONObject();
            pointJ.put("x", point.x);
            pointJ.put("y", point.y);
            detail.put("point", pointJ);
        }
        else if(annot.getType().equals(BaseAnnotTool.AnnotToolType.INK.name()))
        {
            AnnotInk annotINK = (AnnotInk) annot;

            detail.put("type", annot.getType());

            RectF border = annotINK.getBBox();
            JSONObject bboxJ = new JSONObject();
            bboxJ.put("left", border.left);
            bboxJ.put("top", border.top);
            bboxJ.put("right", border.right);
            bboxJ.put("bottom", border.bottom);
            detail.put("bbox", bboxJ);

            // Each inner list is one stroke, so "gestures" becomes an array of strokes, each an
            // array of {x, y} objects. For example, strokes of 3 and 5 points give two inner
            // arrays holding 3 and 5 objects.
            ArrayList<ArrayList<PointF>> points = annotINK.getPointContainer();

            JSONArray total_pointerJ = new JSONArray();
            for(int i=0; i<points.size(); i++)
            {
                ArrayList<PointF> pointfs = points.get(i);

                JSONArray pointfJ_array = new JSONArray();
                for(int j=0; j<pointfs.size(); j++)
                {
                    PointF point = pointfs.get(j);
                    JSONObject point_json = new JSONObject();
                    point_json.put("x", point.x);
                    point_json.put("y", point.y);
                    pointfJ_array.put(point_json);
                }
                total_pointerJ.put(pointfJ_array);
            }
            detail.put("gestures", total_pointerJ);
        }
        return detail;
    }

    /**
     * Writes each rectangle as {top, bottom, left, right} in array order; an empty array gives an
     * empty JSONArray.
     */
    public final JSONArray rectsToJson(RectF[] rects) throws JSONException {
        JSONArray total_rects = new JSONArray();
        for(int index=0; index<rects.length; index++)
        {
            RectF rect = rects[index];

            JSONObject json = new JSONObject();
            json.put("top", rect.top);
            json.put("bottom", rect.bottom);
            json.put("left", rect.left);
            json.put("right", rect.right);

            total_rects.put(json);
        }
        return total_rects;
    }

    /**
     * Builds an HMAC-signed JWT that carries the stored UUID, the client id from Config and the
     * issue time. The UUID is read straight from preferences, so the claim is "-" until
     * getOrCreateUuid has stored one. Any exception yields the literal "ERROR", which callers have
     * to tell apart from a real token.
     */
    public final String generateToken() {
        try {
            String CLIENT_UUID = prefs.getString("UUID", "-");

            String keyS = "JWT_SIGNING_SECRET_PLACEHOLDER";

            byte[] key = keyS.getBytes(StandardCharsets.UTF_8);
            // A too-short key throws, and the method returns "ERROR".
            Key signingKey = Keys.hmacShaKeyFor(key);

            String sender = CLIENT_UUID;
            Claims claims = Jwts.claims();
            claims.put("uuid", sender);
            claims.put("id_mitra", String.valueOf(Config.CLIENT_ID));
            JwtBuilder builder = Jwts.builder();
            return builder.setClaims(claims).setIssuedAt(new Date()).signWith(signingKey).compact();
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * Adds the identity headers from a caller-supplied map instead of preferences. The map must
     * hold id_mitra, kode_versi, max_konten, max_hari, username, id_user, token and level, because
     * OkHttp rejects a null header value.
     */
    public final class ParamInterceptor implements Interceptor{
        public HashMap<String, String> params;

        public ParamInterceptor(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request newRequest = request.newBuilder()
                    .addHeader("CLIENTID", params.get("id_mitra"))
                    .addHeader("UUID", getOrCreateUuid())
                    .addHeader("OS", "ANDROID")
                    .addHeader("VERSIONCODE", params.get("kode_versi"))
                    .addHeader("MAXCONTENT", params.get("max_konten"))
                    .addHeader("MAXDAY", params.get("max_hari"))
                    .addHeader("USERNAME", params.get("username"))
                    .addHeader("USERID", params.get("id_user"))
                    .addHeader("KEY", params.get("token"))
                    .addHeader("USERLEVEL", params.get("level"))
                    .build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Installed whenever a session KEY is stored. Values are read from preferences on each
     * request, so changes take effect on the next call without a new client. Missing entries fall
     * back to the defaults shown, such as MAXCONTENT "3" and MAXDAY "7".
     */
    public final class DefaultParamInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            Request newRequest = request.newBuilder()
                    .addHeader("CLIENTID", String.valueOf(Config.CLIENT_ID))
                    .addHeader("UUID", getOrCreateUuid())
                    .addHeader("OS", "ANDROID")
                    .addHeader("VERSIONCODE", Integer.toString(BuildConfig.VERSION_CODE))
                    .addHeader("MAXCONTENT", prefs.getString("MAXCONTENT", "3"))
                    .addHeader("MAXDAY", prefs.getString("MAXDAY", "7"))
                    .addHeader("USERNAME", prefs.getString("USERNAME", "-"))
                    .addHeader("USERID", prefs.getString("USERID", "-"))
                    .addHeader("KEY", prefs.getString("KEY", "-"))
                    .addHeader("USERLEVEL", prefs.getString("USERLEVEL", "0"))
                    .build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Sends only the client id, UUID, OS and version code; installed when no KEY is stored and
     * after clearSession.
     */
    public final class VersionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request newRequest = request.newBuilder()
                    .addHeader("CLIENTID", String.valueOf(Config.CLIENT_ID))
                    .addHeader("UUID", getOrCreateUuid())
                    .addHeader("OS", "ANDROID")
                    .addHeader("VERSIONCODE", Integer.toString(BuildConfig.VERSION_CODE))
                    .build();
            return chain.proceed(newRequest);
        }
    }

    public Context context;
    private static final String DB_NAME = "putunoto.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DB_VER = 58;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Replaced, not changed, by updateKey, saveUserSession and clearSession; calls already
     * enqueued keep running on the client they were made with.
     */
    public OkHttpClient httpClient;
    public boolean donationMode;
    public JSONObject config;

    /**
     * Stores the new token and swaps in a client with DefaultParamInterceptor. It uses 60-second
     * timeouts, where the constructor and saveUserSession use 120.
     */
    public final void updateKey(String token)
    {
        prefsEditor.putString("KEY", token);
        prefsEditor.apply();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DefaultParamInterceptor());
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    /**
     * Copies the login reply into preferences. A key missing from the map gives null, and
     * putString with null removes that entry, so later reads return their default. The client is
     * rebuilt afterwards so that requests carry the user headers.
     */
    public final void saveUserSession(HashMap<String, String> userDetail)
    {
        prefsEditor.putString("FULLNAME", userDetail.get("nama") );
        prefsEditor.putString("KEY", userDetail.get("token") );
        prefsEditor.putString("USERID", userDetail.get("id_user") );
        prefsEditor.putString("USERNAME", userDetail.get("username") );
        prefsEditor.putString("URL_PROFILE", userDetail.get("url_foto") );
        prefsEditor.putString("USERLEVEL", userDetail.get("level") );
        prefsEditor.apply();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new DefaultParamInterceptor());
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        this.httpClient = builder.build();
    }

    /**
     * Returns "-" when no session is stored, the same marker the constructor tests.
     */
    public final String getToken()
    {
        return prefs.getString("KEY","-");
    }

    public final String getUserId()
    {
        return prefs.getString("USERID","-");
    }

    /**
     * Removes the session entries, but leaves UUID, USERLEVEL and the other settings in place. It
     * then switches to a client with only VersionInterceptor and OkHttp's default timeouts, and
     * deletes the matching files in the internal files directory.
     */
    public final void clearSession()
    {
        prefsEditor.remove("FULLNAME");
        prefsEditor.remove("USERNAME");
        prefsEditor.remove("URL_PROFILE");
        prefsEditor.remove("KEY");
        prefsEditor.remove("USERID");
        prefsEditor.remove("MAXCONTENT");
        prefsEditor.remove("MAXDAY");
        prefsEditor.remove("CLIENTID");
        prefsEditor.remove("EMAIL");
        prefsEditor.apply();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new VersionInterceptor());
        this.httpClient = builder.build();

        File folder = new File(context.getFilesDir().getPath());
        if(folder.exists())
        {
            File [] list = folder.listFiles(new CacheFileFilter());
            for(File file : list)
            {
                // Only plain files are deleted; a matching directory is skipped.
                if(!file.isDirectory())
                {
                    boolean ok =file.delete();
                    Log.d("[LIBRARY]", "DELETED : "+ok);
                }
            }
        }
    }

    /**
     * Accepts any name ending in "kba", with or without a dot before it.
     */
    public final class CacheFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith("kba");
        }
    }

    /**
     * Returns false unless the flag has been stored.
     */
    public final boolean isGoogleSignIn()
    {
        return prefs.getBoolean("GOOGLE_SIGN_IN", false);
    }

    /**
     * Creates the UUID once and then reuses it; apply writes it asynchronously. Synchronized, so
     * concurrent first calls store and send one value.
     */
    public final synchronized String getOrCreateUuid()
    {
        // "-" marks a UUID that has not been created yet.
        String uuid = prefs.getString("UUID", "-");
        if(uuid.equals("-"))
        {
            uuid = UUID.randomUUID().toString();
            prefsEditor.putString("UUID", uuid);
            prefsEditor.apply();
        }
        return uuid;
    }

    /**
     * Appends one map per array element to data, turning every value into a string with getString,
     * so numbers arrive as text. A JSONException stops the loop, but maps already added stay in
     * data.
     */
    public final void jsonArrayToMaps(ArrayList<HashMap<String, String>> data, JSONArray jsonArray)
    {
        try {
            for (int i=0; i<jsonArray.length(); i++)
            {
                HashMap<String, String> map = new HashMap();
                JSONObject json = jsonArray.getJSONObject(i);
                Iterator<String> iterator = json.keys();
                while(iterator.hasNext())
                {
                    String key = iterator.next();
                    map.put(key, json.getString(key));
                }
                data.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sq;
        // Each books row ties a content id and a borrow id to a page index and an annotation file
        // name; notification rows carry a read flag as an integer.
        sq = "CREATE TABLE IF NOT EXISTS books(id INTEGER PRIMARY KEY," +
                "id_content TEXT," +
                "id_borrow TEXT," +
                "page_index INTEGER," +
                "annot_file TEXT);";
        db.execSQL(sq);
        sq = "CREATE TABLE IF NOT EXISTS notification(id INTEGER PRIMARY KEY, title TEXT, message TEXT, user TEXT, read INTEGER , date TEXT);";
        db.execSQL(sq);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running the IF NOT EXISTS statements only adds missing tables; existing tables keep
        // their rows and their old columns.
        onCreate(db);
    }

    /**
     * Posts even when called on the main thread, so r runs later and never inline; each call
     * creates a new Handler on the main looper.
     */
    public final void runOnMainThread(Runnable r) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    /**
     * A server reply with code 500 goes to onError. ServerErrorRunnable and
     * UnauthorizedErrorRunnable deliver their failure objects through onSuccess.
     */
    public interface ResponseListener {
        void onSuccess(JSONObject response);
        void onError(JSONObject response);
    }

    /**
     * Multiplies by the screen density and truncates: at density 2.0, 16 dp gives 32 px, and at
     * 1.5, 15 dp gives 22 px.
     */
    public final int dpToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.context.getResources().getDisplayMetrics());
    }

    /**
     * A time-stamped file name without extension; callers add it (e.g. ".jpg").
     */
    public final String generateFileName() {
        // The stamp has one-second resolution, so two calls in the same second return the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "JPEG_" + timeStamp;
    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random characters between the prefix and ".jpg", so names stay
        // unique within a second. If getExternalFilesDir returns null, the file goes to the system
        // temp directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
}
