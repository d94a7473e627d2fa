/*
 * Turns the home screen's data response into the list the home RecyclerView shows. Each present,
 * non-empty section (banner, pinned items, partners, top readers, categories, recommended,
 * integrations, homepage rows) becomes a JSON object tagged with a numeric "type" and is appended
 * to the fragment's homeItems. When the response has a non-empty "sort" array, it decides the
 * final order. The objects are then flattened into the fragment's items, and the adapter is
 * created once and reused. It reads the pinned items that HomeFragment.loadHome stored, so it must
 * run after that first request.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import app.adapters.HomeAdapter;
import app.download.support.VerticalSpacingDecoration;

import com.google.android.material.snackbar.Snackbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeDataCallback implements AppStorageHelper.ResponseListener {
   public final HomeFragment homeFragment;

   public HomeDataCallback(HomeFragment homeFragment) {
      this.homeFragment = homeFragment;
   }

   @Override
   public void onSuccess(JSONObject response) {
      try {
         // A "code" other than 200 is treated as a server refusal, and its "msg" text is shown in
         // the warning layout instead of the list.
         int code = response.getInt("code");
         if (code == 200) {
            this.homeFragment.progressLayout.setVisibility(View.GONE);
            this.homeFragment.swipeRefreshLayout.setVisibility(View.VISIBLE);
            // Each home section is tagged with a "type" that selects its view in the adapter.
            this.homeFragment.homeItems = new JSONArray();
            JSONObject e;
            // Sections with a zero "total" are skipped entirely, so the adapter never gets an
            // empty banner, top-reader or recommended block.
            if (response.has("banner")) {
               e = response.getJSONObject("banner");
               if (e.getInt("total") > 0) {
                  e.put("type", 1);
                  this.homeFragment.homeItems.put(e);
               }
            }

            JSONObject e1;
            // hasPinnedItem and pinnedItems come from the earlier request in loadHome; the flag is
            // reset to false on every refresh, so old pinned items are not shown again unless that
            // request reports new ones.
            if (this.homeFragment.hasPinnedItem) {
               e1 = new JSONObject();
               if (this.homeFragment.pinnedItems.length() > 0) {
                  e1.put("type", 6);
                  e1.put("data", this.homeFragment.pinnedItems);
                  this.homeFragment.homeItems.put(e1);
               }
            }

            JSONArray array;
            if (response.has("mitra_anak")) {
               array = response.getJSONArray("mitra_anak");
               if (array.length() > 0) {
                  e1 = new JSONObject();
                  e1.put("type", 7);
                  e1.put("data", array);
                  this.homeFragment.homeItems.put(e1);
               }
            }

            if (response.has("top_reader")) {
               e = response.getJSONObject("top_reader");
               if (e.getInt("total") > 0) {
                  e.put("type", 3);
                  this.homeFragment.homeItems.put(e);
               }
            }

            if (response.has("menu")) {
               e = response.getJSONObject("menu");
               // The whole menu object is kept on the API client as its config and is also passed
               // to the "all categories" entry below.
               this.homeFragment.apiClient.config = e;
               array = e.getJSONArray("data_departemen");
               // Only the first department is used; an empty data_departemen gives no categories.
               JSONObject menuDepartment = array.length() > 0 ? array.getJSONObject(0)
                       : new JSONObject().put("data_kategori", new JSONArray());
               array = menuDepartment.getJSONArray("data_kategori");
               e1 = new JSONObject();
               e1.put("type", 5);
               JSONArray categories = new JSONArray();
               int i;
               // Twelve categories are drawn at random with replacement, so one category can
               // appear more than once and the chips change on every load; a list of 3 categories
               // still yields 12 picks.
               if (array.length() > 0) {
                  for(i = 0; i < 12; ++i) {
                     categories.put(array.getJSONObject(new Random().nextInt(array.length())));
                  }

                  // One extra entry is added after the twelve picks, making 13 entries, and it
                  // carries the full menu object so the adapter can open every category.
                  JSONObject menuAll = new JSONObject();
                  menuAll.put("nama_kategori", this.homeFragment.getString(R.string.all_category));
                  menuAll.put("data", e);
                  categories.put(menuAll);
                  e1.put("data", categories);
                  this.homeFragment.homeItems.put(e1);
               }
            }

            if (response.has("recommended")) {
               e = response.getJSONObject("recommended");
               if (e.getInt("total") > 0) {
                  e.put("type", 4);
                  this.homeFragment.homeItems.put(e);
               }
            }

            if (response.has("menu_integrasi")) {
               array = response.getJSONArray("menu_integrasi");
               e1 = new JSONObject();
               if (array.length() > 0) {
                  e1.put("type", 8);
                  e1.put("data", array);
                  this.homeFragment.homeItems.put(e1);
               }
            }

            int i;
            // Each homepage row becomes its own item of type 2, unlike the other sections, which
            // are each one item.
            if (response.has("homepage")) {
               e = response.getJSONObject("homepage");
               if (e.getInt("total") > 0) {
                  array = e.getJSONArray("data");

                  for(i = 0; i < array.length(); ++i) {
                     JSONObject homepageObject = array.getJSONObject(i);
                     homepageObject.put("type", 2);
                     this.homeFragment.homeItems.put(homepageObject);
                  }
               }
            }

            // Items are cleared only after a successful response, so a refused load keeps the
            // previous list in memory.
            this.homeFragment.items.clear();
            // With a sort of [{type:2},{type:1}] and items banner(1), rowA(2), rowB(2), the result
            // is rowA, rowB, banner. Types missing from sort are dropped, and a type listed twice
            // is added twice.
            if (response.has("sort")) {
               array = response.getJSONArray("sort");
               JSONArray sorted = new JSONArray();
               if (array.length() > 0) {
                  for(i = 0; i < array.length(); ++i) {
                     JSONObject sortObject = array.getJSONObject(i);
                     int type = sortObject.getInt("type");

                     for(int j = 0; j < this.homeFragment.homeItems.length(); ++j) {
                        e = this.homeFragment.homeItems.getJSONObject(j);
                        int typeOriginal = e.getInt("type");
                        if (typeOriginal == type) {
                           sorted.put(e);
                        }
                     }
                  }

                  this.homeFragment.apiClient.jsonArrayToMaps(this.homeFragment.items, sorted);
               } else {
                  this.homeFragment.apiClient.jsonArrayToMaps(this.homeFragment.items, this.homeFragment.homeItems);
               }
            } else {
               this.homeFragment.apiClient.jsonArrayToMaps(this.homeFragment.items, this.homeFragment.homeItems);
            }

            // The adapter and its spacing decoration are attached only on the first load; adding
            // the decoration again on every refresh would stack the spacing.
            if (this.homeFragment.adapter == null) {
               this.homeFragment.adapter = new HomeAdapter(this.homeFragment.items, this.homeFragment.context);
               this.homeFragment.recyclerView.setAdapter(this.homeFragment.adapter);
               this.homeFragment.recyclerView.addItemDecoration(new VerticalSpacingDecoration(22));
            } else {
               this.homeFragment.adapter.notifyDataSetChanged();
            }
         } else {
            this.homeFragment.progressLayout.setVisibility(View.GONE);
            this.homeFragment.warningLayout.setVisibility(View.VISIBLE);
            this.homeFragment.warningText.setText(response.getString("msg"));
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   @Override
   public void onError(JSONObject error) {
      // Any transport or authentication error shows a short message and broadcasts
      // BROADCAST_LOGOUT, which is handled elsewhere in the app.
      Snackbar snackbar = Snackbar.make(this.homeFragment.swipeRefreshLayout, this.homeFragment.getString(R.string.error_authentication), Snackbar.LENGTH_SHORT);
      snackbar.show();
      LocalBroadcastManager.getInstance(this.homeFragment.context).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
   }
}
