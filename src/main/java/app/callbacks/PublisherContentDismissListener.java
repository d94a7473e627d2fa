/*
 * Click handler that dismisses the filter menu of PublisherContent; the clicked view itself is not
 * used.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.PublisherContent;

public final class PublisherContentDismissListener implements View.OnClickListener {
	public final PublisherContent content;

	public PublisherContentDismissListener(PublisherContent content) {
		this.content = content;
	}

	@Override
	public final void onClick(View view) {
		this.content.filterMenu.dismiss();
	}
}
