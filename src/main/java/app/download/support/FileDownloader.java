package app.download.support;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import call.AsyncCall;

import chain.RealChain;

import config.AppConstants;

import http.HttpClient;
import http.HttpRequest;
import http.Interceptor;
import http.MediaType;
import http.Response;
import http.ResponseBody;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import stream.BufferedByteSource;
import stream.ByteSource;
import stream.Io;

/**
 * Starts the download in the constructor and streams the response into outputFile, reporting
 * progress and completion through the listener.
 */
public final class FileDownloader
{
    public ProgressBar progressBar;
    public TextView progressText;
    public AppStorageHelper settings;
    public HttpClient client;
    public File outputFile;
    public ProgressPoster listener;

    public FileDownloader(Context context, String fileUrl, TextView progressText, ProgressBar progressBar,
            File outputFile, OnCompleteListener completeListener)
    {
        this.outputFile = outputFile;
        settings = AppStorageHelper.getInstance(context);

        // Only a supplied bar is kept; the maximum of 100 matches the percentage posted by
        // ProgressUpdateRunnable.
        if (progressBar != null)
        {
            this.progressBar = progressBar;

            progressBar.setIndeterminate(false);
            this.progressBar.setMax(100);
        }

        // Shows a starting value of 0% before any bytes arrive.
        if (progressText != null)
        {
            this.progressText = progressText;
            progressText.setText("0%");
        }

        // Must exist before the interceptor runs, because each wrapped response body reports to
        // it.
        listener = new ProgressPoster(this, completeListener);
        HttpClient.Builder clientBuilder = new HttpClient.Builder();
        Interceptor interceptor = new Interceptor()
        {
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                // Adds the app's client and user headers, then reports download progress through the body
                RealChain realChain = (RealChain) chain;
                // Copies the original request so the same URL and method go out with the extra
                // headers added.
                HttpRequest original = realChain.request;
                HttpRequest.Builder requestBuilder = new HttpRequest.Builder(original);
                requestBuilder.header("CLIENTID", String.valueOf(AppConstants.CLIENT_ID));
                requestBuilder.header("UUID", settings.getUuid());
                requestBuilder.header("OS", "ANDROID");
                requestBuilder.header("VERSIONCODE", Integer.toString(58));
                // Each stored value falls back to a fixed default when the preference is missing.
                requestBuilder.header("MAXCONTENT", settings.preferences.getString("MAXCONTENT", "3"));
                requestBuilder.header("MAXDAY", settings.preferences.getString("MAXDAY", "7"));
                requestBuilder.header("USERNAME", settings.preferences.getString("USERNAME", "-"));
                requestBuilder.header("USERID", settings.preferences.getString("USERID", "-"));
                requestBuilder.header("KEY", settings.preferences.getString("KEY", "-"));
                requestBuilder.header("USERLEVEL", settings.preferences.getString("USERLEVEL", "0"));
                // The request continues down the chain first; only the response body is then
                // wrapped.
                Response response = realChain.proceed(requestBuilder.build());
                Response.Builder responseBuilder = new Response.Builder(response);
                // Wrapping the body lets ProgressSource count every byte as SaveResponseCallback
                // reads it.
                responseBuilder.body = new ProgressResponseBody(response.body, listener);
                return responseBuilder.build();
            }
        };
        clientBuilder.interceptors.add(interceptor);
        client = new HttpClient(clientBuilder);

        HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
        requestBuilder.url(fileUrl);
        HttpRequest request = requestBuilder.build();
        HttpClient downloadClient = client;
        // Asynchronous: the constructor returns at once, and the file is written on the call's
        // worker thread.
        new AsyncCall(downloadClient, request, false).enqueue(new SaveResponseCallback(this));
    }

    /**
     * Marker type; ProgressSource casts it to ProgressPoster to reach the downloader and callback.
     */
    public interface ProgressListener
    {
    }

    /**
     * Connects the downloader's views and the caller's completion callback to the progress
     * runnables.
     */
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


    /**
     * Response body that counts bytes as they are read while passing length and type through
     * unchanged.
     */
    public static final class ProgressResponseBody extends ResponseBody
    {

        public final ResponseBody body;
        public final ProgressListener listener;
        public BufferedByteSource cachedSource;

        public ProgressResponseBody(ResponseBody body, ProgressListener progressListener)
        {
            this.body = body;
            this.listener = progressListener;
        }

        public final ByteSource source()
        {
            // The source is created once and cached, so repeated calls share the same byte count
            // and buffer.
            if (cachedSource == null)
            {
                cachedSource = (BufferedByteSource) Io.bufferSource(new ProgressSource(this, body.source()));
            }

            return cachedSource;
        }

        public final long contentLength()
        {
            return body.contentLength();
        }

        public final MediaType contentType()
        {
            return body.contentType();
        }
    }
}
