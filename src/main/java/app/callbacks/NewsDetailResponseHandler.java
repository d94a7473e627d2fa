/*
 * Shows one news item on a NewsDetail screen from a server response. Code 200 loads the header
 * image through Picasso and fills title, date, owner and HTML body. Other codes toast msg, and an
 * error response broadcasts a logout.
 */
package app.callbacks;

import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.main.NewsDetail;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.support.RoundedCornersTransformation;

public final class NewsDetailResponseHandler implements AppStorageHelper.ResponseListener {
	public final NewsDetail detail;

	public NewsDetailResponseHandler(NewsDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onError(JSONObject response) {
		LocalBroadcastManager.getInstance(detail.activity)
				.sendBroadcast(new Intent("BROADCAST_LOGOUT"));
	}

	@Override
	public final void onSuccess(JSONObject response) {
		try {
			Log.d("[LIBRARY]", response.toString());
			if (response.getInt("code") == 200) {
				JSONObject data = response.getJSONObject("data");
				String label = data.getString("pic_header");
				// fit and centerCrop scale the image to the ImageView's bounds, then
				// RoundedCornersTransformation with 22 rounds its corners; a null callback means
				// no load result is reported.
				RequestCreator creator = Picasso.get().load(label);

				creator.fit();
				creator.centerCrop();
				creator.transform(new RoundedCornersTransformation(22));
				creator.into(this.detail.imageView, null);
				this.detail.titleView.setText(data.getString("title"));
				this.detail.dateView.setText(data.getString("tgl_tayang"));
				this.detail.ownerView.setText(data.getString("nama"));
				// news holds HTML; FROM_HTML_MODE_LEGACY turns it into styled text for the
				// TextView.
				this.detail.contentView.setText(Html.fromHtml(data.getString("news"),
						Html.FROM_HTML_MODE_LEGACY));
			} else {
				Toast.makeText(this.detail.activity, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
