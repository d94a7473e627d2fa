package app.download.support;

import java.io.IOException;

import http.Callback;
import http.HttpCall;
import http.Response;

import stream.BufferedByteSink;
import stream.ByteSource;
import stream.Io;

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

    public final void onResponse(HttpCall call, Response response) throws IOException
    {
        // Only a response whose status message is exactly "OK" is saved; any other response leaves
        // the file untouched.
        if (response.message.equals("OK"))
        {
            ByteSource byteSource = response.body.source();
            BufferedByteSink bufferedByteSink = Io.buffer(Io.fileSink(downloader.outputFile));
            // Reading the whole body drives ProgressSource, which posts progress and the final
            // completion.
            bufferedByteSink.writeAll(byteSource);
            bufferedByteSink.flush();
            bufferedByteSink.close();
        }

    }

    public final void onFailure(IOException e)
    {
    }
}
