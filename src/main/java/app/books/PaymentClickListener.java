/*
 * Starts PaymentMethods for the point amount chosen in the owning donation fragment, passing a
 * JSON summary and type 1.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.PaymentMethods;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentClickListener implements View.OnClickListener {

    public final DonationPointFragment owner;

    public PaymentClickListener(DonationPointFragment o) {
        owner = o;
    }

    @Override
    public void onClick(View view) {
        // A selectedPoint of 0 or less sends nothing. For 50 points the extra is
        // {"total":50,"sub_total":50,"diskon":0}.
        if (owner.selectedPoint > 0) {
            try {
                JSONObject o = new JSONObject();
                o.put("total", owner.selectedPoint);
                o.put("sub_total", owner.selectedPoint);
                o.put("diskon", 0);
                Intent i = new Intent(owner.context, PaymentMethods.class);
                i.putExtra("data", o.toString());
                i.putExtra("type", 1);
                owner.startActivity(i);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
