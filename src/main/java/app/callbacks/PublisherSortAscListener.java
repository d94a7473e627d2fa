/*
 * Click listener that sorts a PublisherContent list by its "judul" key in ascending order,
 * refreshes the adapter and closes the filter menu.
 */
package app.callbacks;

import android.view.View;

import app.download.support.MapKeyComparator;

import id.weldelin.kbk1911494.main.PublisherContent;

import java.util.Collections;

public final class PublisherSortAscListener implements View.OnClickListener {

    public final PublisherContent content;

    public PublisherSortAscListener(PublisherContent p) {
        this.content = p;
    }

    @Override
    public final void onClick(View v) {
        try {

            // An empty list skips the sort and the refresh.
            if (content.contents.size() > 0) {
                Collections.sort(content.contents, new MapKeyComparator("judul", "asc"));
                content.adapter.notifyDataSetChanged();
            }

            // The menu is dismissed whether or not a sort ran.
            content.filterMenu.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
