package app.download.support;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Writes a successful response body to the downloader's output file.
 */
public final class SaveResponseCallback implements Callback
{
    public final FileDownloader downloader;

    public SaveResponseCallback(FileDownloader downloader)
    {
        this.downloader = downloader;
    }

    public final void onResponse(Call call, Response response) throws IOException
    {
        // Only a response whose status message is exactly "OK" is saved; any other response leaves
        // the file untouched. The response is closed either way.
        try (response)
        {
            if (response.message().equals("OK"))
            {
                BufferedSource source = response.body().source();
                // Reading the whole body drives ProgressSource, which posts progress and the final
                // completion; the file is closed even when the copy fails.
                try (BufferedSink sink = Okio.buffer(Okio.sink(downloader.outputFile)))
                {
                    sink.writeAll(source);
                    sink.flush();
                }
            }
        }

    }

    public final void onFailure(Call call, IOException e)
    {
    }
}
