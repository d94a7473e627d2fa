/*
 * Forwarding source that counts the bytes read from a download body. Through the body's
 * ProgressPoster, it posts a percent update to the main thread after each read and a completion at
 * end of stream.
 */
package app.download.support;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class ProgressSource extends ForwardingSource
{
    public long totalRead = 0;

    public final FileDownloader.ProgressResponseBody body;

    public ProgressSource(FileDownloader.ProgressResponseBody body, Source source)
    {
        super(source);
        this.body = body;
    }

    public final long read(Buffer sink, long byteCount) throws IOException
    {
        // Always reads up to 8192 bytes, regardless of the requested count
        long val = super.read(sink, 8192L);
        // End of stream returns -1, which must not be added, so the total counts only real bytes.
        totalRead += val != -1L ? val : 0L;

        // With no listener it acts as a plain counting pass-through.
        if (body.listener != null)
        {
            long contentLength = body.body.contentLength();
            boolean eof = val == -1L;
            // Completion is posted even when the length is unknown, while percent updates need a
            // known length, e.g. 1024 read of 2048 posts 50%.
            if (eof)
            {
                ((FileDownloader.ProgressPoster) body.listener).fileDownloader.settings.runOnMainThread(
                    new CompletionRunnable((FileDownloader.ProgressPoster) body.listener, contentLength)
                );
            }
            else if (contentLength != -1L)
            {
                ((FileDownloader.ProgressPoster) body.listener).fileDownloader.settings.runOnMainThread(
                    new ProgressUpdateRunnable((FileDownloader.ProgressPoster) body.listener, totalRead, contentLength)
                );
            }
        }

        return val;
    }
}
