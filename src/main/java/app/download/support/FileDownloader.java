/*
 * Downloads a URL into a file and reports progress to an optional bar and text view. The
 * constructor builds an OkHttp client. That client's interceptor adds identifying headers from
 * stored preferences and wraps each response body in ProgressResponseBody. The constructor then
 * enqueues the request with SaveResponseCallback, which copies the body into outputFile. Reading
 * that body drives ProgressSource, which posts percent updates and a final completion through the
 * ProgressPoster onto the main thread. Everything starts in the constructor, so the views and
 * listener must be ready before it is called.
 */
package app.download.support;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import config.Config;

import id.weldelin.kbk1911494.BuildConfig;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public final class FileDownloader
{
    /**
     * Both views stay null when the constructor gets none, and ProgressUpdateRunnable checks for
     * that before touching them.
     */
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Supplies header values from its prefs and the runOnMainThread through which ProgressSource
     * posts UI work.
     */
    public AppStorageHelper settings;
    public OkHttpClient client;
    public File outputFile;
    public ProgressPoster listener;

    public FileDownloader(Context context, String fileUrl, TextView progressText, ProgressBar progressBar,
            File outputFile, OnCompleteListener completeListener)
    {
        this.outputFile = outputFile;
        settings = AppStorageHelper.getInstance(context);

        if (progressBar != null)
        {
            this.progressBar = progressBar;

            progressBar.setIndeterminate(false);
            // Max of 100 because ProgressUpdateRunnable reports whole percentages, e.g. 512 of
            // 2048 bytes sets 25.
            this.progressBar.setMax(100);
        }

        if (progressText != null)
        {
            this.progressText = progressText;
            progressText.setText("0%");
        }

        // Set before the client is built so the interceptor, which reads this field on each
        // response, has a poster to hand to ProgressResponseBody.
        listener = new ProgressPoster(this, completeListener);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Interceptor interceptor = new Interceptor()
        {
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                // Adds the app's client and user headers, then reports download progress through the body
                // Copies the original request so the same URL and method go out with the extra
                // headers added.
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("CLIENTID", String.valueOf(Config.CLIENT_ID));
                requestBuilder.header("UUID", settings.getOrCreateUuid());
                requestBuilder.header("OS", "ANDROID");
                requestBuilder.header("VERSIONCODE", Integer.toString(BuildConfig.VERSION_CODE));
                // Stored preferences are sent as strings, with the second argument used when a key
                // was never saved, e.g. MAXDAY goes out as 7.
                requestBuilder.header("MAXCONTENT", settings.prefs.getString("MAXCONTENT", "3"));
                requestBuilder.header("MAXDAY", settings.prefs.getString("MAXDAY", "7"));
                requestBuilder.header("USERNAME", settings.prefs.getString("USERNAME", "-"));
                requestBuilder.header("USERID", settings.prefs.getString("USERID", "-"));
                requestBuilder.header("KEY", settings.prefs.getString("KEY", "-"));
                requestBuilder.header("USERLEVEL", settings.prefs.getString("USERLEVEL", "0"));
                Response response = chain.proceed(requestBuilder.build());
                Response.Builder responseBuilder = response.newBuilder();
                // Swapping in the wrapped body makes the bytes SaveResponseCallback reads pass
                // through ProgressSource, which produces the progress and completion events.
                responseBuilder.body(new ProgressResponseBody(response.body(), listener));
                return responseBuilder.build();
            }
        };
        clientBuilder.addInterceptor(interceptor);
        client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fileUrl);
        Request request = requestBuilder.build();
        // enqueue returns at once and runs the call on OkHttp's worker threads, which is why
        // progress is posted to the main thread rather than set directly.
        client.newCall(request).enqueue(new SaveResponseCallback(this));
    }

    /**
     * Empty marker type for ProgressResponseBody's listener; ProgressSource casts it to
     * ProgressPoster, so any listener given there must be one.
     */
    public interface ProgressListener
    {
    }

    static final class ProgressPoster implements FileDownloader.ProgressListener
    {
        public OnCompleteListener completeListener;
        public FileDownloader fileDownloader;

        public ProgressPoster(FileDownloader downloader, OnCompleteListener completeListener)
        {
            this.fileDownloader = downloader;
            this.completeListener = completeListener;
        }
    }

    public interface OnCompleteListener
    {

        void onDone();
    }


    public static final class ProgressResponseBody extends ResponseBody
    {

        public final ResponseBody body;
        public final ProgressListener listener;
        public BufferedSource cachedSource;

        public ProgressResponseBody(ResponseBody body, ProgressListener progressListener)
        {
            this.body = body;
            this.listener = progressListener;
        }

        public final BufferedSource source()
        {
            // Built once and reused, so every caller reads the same buffered stream and
            // ProgressSource counts each byte once.
            if (cachedSource == null)
            {
                cachedSource = Okio.buffer(new ProgressSource(this, body.source()));
            }

            return cachedSource;
        }

        public final long contentLength()
        {
            // OkHttp gives -1 when the length is unknown; ProgressSource then skips percent
            // updates but still posts completion.
            return body.contentLength();
        }

        public final MediaType contentType()
        {
            return body.contentType();
        }
    }
}
