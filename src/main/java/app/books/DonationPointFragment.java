/*
 * Builds a screen for choosing a donation amount from a list the server sends. onCreate caches the
 * context, the AppStorageHelper instance and a font. onViewCreated then binds the views, shows the
 * progress layout and asks the helper for JSON, passing a PointsCallback that holds this fragment.
 * populatePoints turns a JSON array into one radio button per entry, labelled with its "poin"
 * amount, and then wires the payment button. Views and selectedPoint are public fields, open to
 * the listener classes that are given the fragment instance.
 */
package app.books;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationPointFragment extends Fragment {

    public View progressLayout;
    public View warningLayout;
    public TextView warningText;
    public MaterialButton closeInfoButton;
    public RelativeLayout infoContainer;
    public RadioGroup pointContainer;
    public MaterialButton paymentButton;
    public ScrollView scrollView;

    /**
     * Set in onCreate and read later by populatePoints, which builds its radio buttons with this
     * context and font.
     */
    public Context context;
    public Typeface font;
    public AppStorageHelper api;
    /**
     * Starts at 0, before any radio button has been checked.
     */
    public int selectedPoint = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // The context is taken while the fragment is attached, so it can be used to create the
        // helper and load the font resource.
        context = getContext();
        api = AppStorageHelper.getInstance(context);
        font = ResourcesCompat.getFont(context, R.font.font_medium);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressLayout = view.findViewById(R.id.progressLayout);
        warningLayout = view.findViewById(R.id.warningLayout);
        warningText = warningLayout.findViewById(R.id.warningText);
        Button btnWarning = warningLayout.findViewById(R.id.btnWarning);
        TextView progressText = progressLayout.findViewById(R.id.progressText);
        closeInfoButton = view.findViewById(R.id.btnCloseInfo);
        infoContainer = view.findViewById(R.id.infoContainer);
        paymentButton = view.findViewById(R.id.btnPayment);
        // Payment starts disabled while no amount is chosen.
        paymentButton.setEnabled(false);
        pointContainer = view.findViewById(R.id.pointContainer);
        // Clears any buttons in the layout so that only entries built from the response appear in
        // the group.
        pointContainer.removeAllViews();

        closeInfoButton.setOnClickListener(new CloseInfoClickListener(this));

        scrollView = view.findViewById(R.id.scrollView);

        // Loading state: the progress layout is shown and the scroll view with the choices is
        // hidden until the request returns.
        progressLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        AppStorageHelper.ResponseListener plistener = new PointsCallback(this);
        // The request is asynchronous, and the callback is given this fragment so it can reach the
        // fields set above.
        api.getJson("https://api.example/api/wl/mitra", plistener, null);

    }

    /**
     * Throws JSONException if the response is not a JSON array or an entry lacks an integer
     * "poin". It needs onViewCreated to have run first, because it writes into pointContainer and
     * paymentButton. For example, [{"poin":50000},{"poin":100000}] gives two buttons, "Rp. 50,000"
     * and "Rp. 100,000" in an English locale.
     */
    public static void populatePoints(DonationPointFragment fragment, String response) throws JSONException{
        JSONArray points = new JSONArray(response);

        // One params object is shared by every button; its margins are in pixels.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 16;

        for(int k = 0; k < points.length(); k++){
            final JSONObject point = points.getJSONObject(k);
            int poin = point.getInt("poin");

            RadioButton radioButton = new RadioButton(fragment.context);
            // When the fifth entry (k == 4) is reached, the bottom margin of the shared params is
            // set to 16.
            if(k == 4) {
                params.bottomMargin = 16;
            }

            radioButton.setLayoutParams(params);
            // DecimalFormat groups digits with the default locale's separator, so the label
            // depends on the device locale.
            radioButton.setText("Rp. "+new DecimalFormat("#,###,###").format(point.getInt("poin")));
            radioButton.setTypeface(fragment.font);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            fragment.pointContainer.addView(radioButton);
            // Each listener is built with its own entry's amount, so a check event knows which
            // value was picked without reading the label back.
            radioButton.setOnCheckedChangeListener(new PointCheckedListener(fragment, poin));

        }
        // Set only after all buttons exist, and only once per response.
        fragment.paymentButton.setOnClickListener(new PaymentClickListener(fragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_donation_point, container, false);
    }
}
