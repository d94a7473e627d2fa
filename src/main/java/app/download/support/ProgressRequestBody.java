/*
 * Wraps a request body so that, as it is written, the sent byte count is shown on the splash
 * screen's progress bar. writeTo routes the delegate's output through ProgressSink, which forwards
 * each chunk and then updates the bar; length and type come from the delegate.
 */
package app.download.support;

import id.weldelin.kbk1911494.main.Splash;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody
{
    public RequestBody delegate;
    public ProgressCallback listener;

    public final void writeTo(BufferedSink sink) throws IOException
    {
        final BufferedSink buffered = Okio.buffer(new ProgressSink(sink));
        this.delegate.writeTo(buffered);
        // Without this flush, bytes still held in the wrapping buffer would never reach
        // ProgressSink or the real sink.
        buffered.flush();
    }

    public final long contentLength() throws IOException
    {
        return this.delegate.contentLength();
    }

    public final MediaType contentType()
    {
        return this.delegate.contentType();
    }

    public interface ProgressCallback
    {
    }

    public final class ProgressSink extends ForwardingSink
    {
        public long bytesWritten = 0;

        public ProgressSink(Sink sink)
        {
            super(sink);
        }

        public void write(Buffer source, long byteCount) throws IOException
        {
            super.write(source, byteCount);
            // Counted only after the forward succeeds, so a write that throws adds nothing.
            bytesWritten += byteCount;
            // The bar's max is set to the total byte count on each write, so progress is in bytes,
            // not percent: 4096 of 8192 shows half.
            long total = ProgressRequestBody.this.contentLength();
            // Progress is shown on the splash screen's progress bar
            Splash.UploadProgress progress = (Splash.UploadProgress) listener;
            progress.splash.progressBar.setMax((int) total);
            progress.splash.progressBar.setProgress((int) bytesWritten);
        }
    }

    public ProgressRequestBody(RequestBody delegate, ProgressCallback listener)
    {
        this.delegate = delegate;
        this.listener = listener;
    }
}
