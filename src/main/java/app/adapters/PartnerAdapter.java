/*
 * Shows partner entries as cards with a logo, book and user counts, and one action button chosen
 * by the row's "terdaftar" value. A register click goes through RegisterClickListener, which asks
 * for confirmation and then lets ConfirmRegisterListener post the registration. A sign-in click
 * posts a login form through the shared AppStorageHelper, with a progress dialog and a
 * DirectLoginCallback. Each bind also picks a random accent from two parallel arrays for the ring
 * and the counter texts.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import okhttp3.FormBody;

import app.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class PartnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<HashMap<String, String>> items;
    public AppStorageHelper api;
    /**
     * Parallel to ringColors: one index picks a ring drawable and its matching text color, so both
     * arrays need the same length and order.
     */
    public int[] ringDrawables = {
            R.drawable.ring_gold,
            R.drawable.ring_tosca,
            R.drawable.ring_purple,
            R.drawable.ring_pink,
            R.drawable.ring_blue,
    };
    public int[] ringColors = {
            R.color.gold,
            R.color.tosca,
            R.color.purple,
            R.color.pink,
            R.color.blue,
    };

    public PartnerAdapter(ArrayList<HashMap<String, String>> items, Context context) {
        this.context = context;
        this.items = items;
        api = AppStorageHelper.getInstance(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.sub_library_item, parent, false);

        return new PartnerViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Typed as a wildcard map so it can be handed to RegisterClickListener, which takes a raw
        // HashMap. Values are cast back to String where they are read.
        HashMap<?, ?> item = items.get(position);

        PartnerViewHolder p = (PartnerViewHolder) holder;
        p.nameView.setText((String) item.get("nama_mitra"));
        // The logo is scaled to fit inside 320 by 320 without cropping. NO_STORE keeps the decoded
        // bitmap out of Picasso's memory cache.
        RequestCreator r = Picasso.get().load((String) item.get("logo_login"));
        r.resize(320, 320);
        r.centerInside();
        r.memoryPolicy(MemoryPolicy.NO_STORE);
        r.into(p.logoView, null);
        p.totalBooksView.setText((String) item.get("koleksi"));
        p.totalUsersView.setText((String) item.get("users"));

        // one random accent shared by the ring background and the texts
        Random random = new Random();
        // A new pick happens on every bind, so a row can change color when it scrolls away and is
        // bound again. Example: nextInt(5) returning 2 selects ring_purple and the purple color.
        int index = random.nextInt(ringDrawables.length);
        int resId = ringDrawables[index];
        p.backgroundShape.setBackground(context.getDrawable(resId));
        p.captionUsersView.setTextColor(context.getColor(ringColors[index]));
        p.captionBooksView.setTextColor(context.getColor(ringColors[index]));
        p.totalUsersView.setTextColor(context.getColor(ringColors[index]));
        p.totalBooksView.setTextColor(context.getColor(ringColors[index]));

        // There are four cases. "-" shows Register, "1" shows Sign in, "0" shows Waiting, and any
        // other value hides all three. Every branch sets all three visibilities because a reused
        // holder keeps the previous row's state. A null "terdaftar" makes equals throw.
        if (item.get("terdaftar").equals("-")) {
            p.registerButton.setVisibility(View.VISIBLE);
            p.signInButton.setVisibility(View.GONE);
            p.waitingButton.setVisibility(View.GONE);

            p.registerButton.setOnClickListener(new RegisterClickListener(this, item));
        } else if (item.get("terdaftar").equals("1")) {
            p.registerButton.setVisibility(View.GONE);
            p.signInButton.setVisibility(View.VISIBLE);
            p.waitingButton.setVisibility(View.GONE);

            // The form sends os fixed to "ANDROID", plus kode, id_mitra and id_user, all read from
            // the captured row when the button is clicked.
            p.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String idMitra = (String) item.get("id_mitra");
                    String idUser = (String) item.get("id_user");
                    String kodeMitra = (String) item.get("kode_mitra");

                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("os", "ANDROID");
                    builder.add("kode", kodeMitra);
                    builder.add("id_mitra", idMitra);
                    builder.add("id_user", idUser);
                    FormBody fd = builder.build();

                    // The dialog is shown before the request starts and is passed to postJson
                    // together with the callback.
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(context.getString(R.string.signing_in));
                    final AlertDialog alertDialog = progressDialog.create();
                    alertDialog.show();

                    api.postJson(
                            "https://library.example/api/wl/directLogin",
                            fd,
                            new DirectLoginCallback(PartnerAdapter.this),
                            alertDialog
                    );
                }
            });
        } else if (item.get("terdaftar").equals("0")) {
            p.registerButton.setVisibility(View.GONE);
            p.signInButton.setVisibility(View.GONE);
            p.waitingButton.setVisibility(View.VISIBLE);

            // A waiting row only shows a toast; nothing is sent.
            p.waitingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Toast.makeText(context,
                            context.getString(R.string.waiting_register_approval),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            p.registerButton.setVisibility(View.GONE);
            p.signInButton.setVisibility(View.GONE);
            p.waitingButton.setVisibility(View.GONE);
        }
    }

    // return total item from List
    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card views by id once, so each bind only sets values, colors and listeners on
     * them.
     */
    public final class PartnerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public MaterialButton registerButton;
        public MaterialButton signInButton;
        public MaterialButton waitingButton;
        public ImageView logoView;
        public TextView totalBooksView;
        public TextView totalUsersView;
        public ShapeableImageView backgroundShape;
        public TextView captionBooksView;
        public TextView captionUsersView;

        public PartnerViewHolder(View c) {
            super(c);

            nameView = c.findViewById(R.id.name);
            registerButton = c.findViewById(R.id.btnRegister);
            signInButton = c.findViewById(R.id.btnSignIn);
            waitingButton = c.findViewById(R.id.btnWaiting);
            logoView = c.findViewById(R.id.logo);
            totalBooksView = c.findViewById(R.id.totalBooks);
            totalUsersView = c.findViewById(R.id.totalUsers);
            backgroundShape = c.findViewById(R.id.backgroundShape);
            captionBooksView = c.findViewById(R.id.captionTotalBooks);
            captionUsersView = c.findViewById(R.id.captionTotalUsers);
        }
    }
}
