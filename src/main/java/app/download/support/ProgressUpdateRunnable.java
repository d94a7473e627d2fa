/*
 * Runs on the main thread to show a download's progress as a whole percent on the downloader's bar
 * and text, where each is set.
 */
package app.download.support;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressUpdateRunnable implements Runnable
{
    public final long bytesRead;

    public final long totalBytes;
    public final FileDownloader.ProgressPoster owner;

    public ProgressUpdateRunnable(FileDownloader.ProgressPoster poster, long bytesRead, long totalBytes)
    {
        this.owner = poster;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }

    public final void run()
    {
        // Integer division truncates, so 1000 of 3000 bytes gives 33; totalBytes is a known
        // length, as ProgressSource posts this only when it is not -1.
        int overallProgress = (int) (bytesRead * 100L / totalBytes);
        ProgressBar progressBar = owner.fileDownloader.progressBar;
        if (progressBar != null)
        {
            progressBar.setProgress(overallProgress);
        }

        TextView progressText = owner.fileDownloader.progressText;
        if (progressText != null)
        {
            progressText.setText(Integer.toString(overallProgress) + "%");
        }
    }
}
