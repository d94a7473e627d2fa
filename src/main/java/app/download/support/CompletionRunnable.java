/*
 * Runnable that ProgressSource posts to the main thread at end of stream; running it calls onDone
 * on the poster's completion listener.
 */
package app.download.support;

public final class CompletionRunnable implements Runnable
{
    public final long length;
    public final FileDownloader.ProgressPoster owner;

    public CompletionRunnable(FileDownloader.ProgressPoster poster, long length)
    {
        this.owner = poster;
        this.length = length;
    }

    public final void run()
    {
        owner.completeListener.onDone();
    }
}
