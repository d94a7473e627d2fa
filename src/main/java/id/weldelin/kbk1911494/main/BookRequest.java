/*
 * Provides a book request form with five text fields, a submit button and a warning panel. Each
 * field's container, caption and icon are highlighted while it has focus. submitListener requires
 * a non-blank title and author, then replaces the form with a progress layout and posts all five
 * fields. On a 200 code it clears the inputs and shows the form again; otherwise it puts the
 * server message in the warning layout, whose button closes the screen. onCreate must bind every
 * input, container, caption and icon, because focusListener and submitListener dereference these
 * fields directly.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

import okhttp3.FormBody;

public class BookRequest extends AppCompatActivity {
    public BookRequest activity = this;
    public AppStorageHelper apiClient;
    public Button retryButton;
    public TextView progressText, warningText,
            titleCaption, authorCaption, publisherCaption, yearCaption, isbnCaption;
    public View progressLayout, warningLayout;
    public EditText titleInput, authorInput, publisherInput, yearInput, isbnInput;
    public ScrollView scrollView;
    public MaterialButton submitButton;
    public LinearLayout titleContainer, authorContainer, publisherContainer, yearContainer, isbnContainer;
    public ImageView titleIcon, authorIcon, publisherIcon, yearIcon, isbnIcon;
    /**
     * One listener shared by all five inputs, dispatched on the view id. Gaining focus gives the
     * matching container the primary background and tints its caption and icon with
     * primary_dark_color. Losing focus restores the plain background and darkGray. An id not
     * listed falls through both switches and changes nothing.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                switch (v.getId()){
                    case R.id.bookTitle:
                        titleContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        titleCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        titleIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        break;
                    case R.id.authorName:
                        authorContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        authorCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        authorIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        break;
                    case R.id.publisherName:
                        publisherContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        publisherCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        publisherIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        break;
                    case R.id.yearPublished:
                        yearContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        yearCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        yearIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        break;
                    case R.id.isbn:
                        isbnContainer.setBackground(activity.getDrawable(R.drawable.cornered_background_primary));
                        isbnCaption.setTextColor(activity.getColor(R.color.primary_dark_color));
                        isbnIcon.setColorFilter(activity.getColor(R.color.primary_dark_color));
                        break;
                }
            }else{
                switch (v.getId()){
                    case R.id.bookTitle:
                        titleContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        titleCaption.setTextColor(activity.getColor(R.color.darkGray));
                        titleIcon.setColorFilter(activity.getColor(R.color.darkGray));
                        break;
                    case R.id.authorName:
                        authorContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        authorCaption.setTextColor(activity.getColor(R.color.darkGray));
                        authorIcon.setColorFilter(activity.getColor(R.color.darkGray));
                        break;
                    case R.id.publisherName:
                        publisherContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        publisherCaption.setTextColor(activity.getColor(R.color.darkGray));
                        publisherIcon.setColorFilter(activity.getColor(R.color.darkGray));
                        break;
                    case R.id.yearPublished:
                        yearContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        yearCaption.setTextColor(activity.getColor(R.color.darkGray));
                        yearIcon.setColorFilter(activity.getColor(R.color.darkGray));
                        break;
                    case R.id.isbn:
                        isbnContainer.setBackground(activity.getDrawable(R.drawable.cornered_background));
                        isbnCaption.setTextColor(activity.getColor(R.color.darkGray));
                        isbnIcon.setColorFilter(activity.getColor(R.color.darkGray));
                        break;
                }
            }
        }
    };
    /**
     * Attached to the warning button, so the only action after a rejected request is leaving the
     * screen.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    },
    submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new validator is built on every click, so rules from earlier clicks do not pile
            // up.
            AwesomeValidation validation = new AwesomeValidation(ValidationStyle.BASIC);
            // The pattern allows optional leading whitespace, then needs at least one
            // non-whitespace character, then anything after it. So "" and "  \n " fail, while "
            // Dune" and "\nDune" pass; in effect, any non-blank text is accepted.
            validation.addValidation(titleInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.warning_book_title));
            // Only title and author are checked. Publisher, year and ISBN may be empty and are
            // still sent as empty fields.
            validation.addValidation(authorInput, "(?m)^\\s*\\S+[\\s\\S]*$", getString(R.string.warning_author_name));
            if (validation.validate()){
                // The values are read as typed, with no trimming, so leading spaces that passed
                // validation go to the server unchanged.
                String  title = titleInput.getText().toString(),
                        author = authorInput.getText().toString(),
                        publisher = publisherInput.getText().toString(),
                        year = yearInput.getText().toString(),
                        isbn = isbnInput.getText().toString(),
                        endpoint = "https://library.example/api/wl/submitBookRequest";
                FormBody.Builder formBuilder = new FormBody.Builder();
                // The fields are sent under these exact keys, in the order they are added, as a
                // form-encoded body.
                formBuilder.add("judul", title);
                formBuilder.add("penulis", author);
                formBuilder.add("penerbit", publisher);
                formBuilder.add("tahun", year);
                formBuilder.add("isbn", isbn);
                FormBody formBody = formBuilder.build();
                // The form is hidden while the request runs and is shown again only on a 200 code,
                // so the submit button cannot be pressed twice during one request.
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.submit_request));
                scrollView.setVisibility(View.GONE);
                apiClient.postJson(endpoint, formBody, new AppStorageHelper.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try{
                            // The progress layout is hidden before the code is read, so it is gone
                            // in every outcome, including when getInt throws.
                            progressLayout.setVisibility(View.GONE);
                            // On success all five inputs are cleared, so the next request starts
                            // from an empty form. The snackbar is anchored to the scroll view that
                            // is made visible just after it.
                            if(response.getInt("code")==200){
                                titleInput.setText("");
                                authorInput.setText("");
                                publisherInput.setText("");
                                yearInput.setText("");
                                isbnInput.setText("");
                                Snackbar.make(scrollView, getString(R.string.successfully_submitted), Snackbar.LENGTH_SHORT).show();
                                scrollView.setVisibility(View.VISIBLE);
                            }else{
                                // The form stays hidden here; the warning layout with the server's
                                // "msg" replaces it, and its button closes the activity.
                                warningLayout.setVisibility(View.VISIBLE);
                                warningText.setText(response.getString("msg"));
                            }
                        }catch (Exception e){
                            // A missing or badly typed "code" or "msg" is only logged; no warning
                            // is shown, and the form stays hidden.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorResponse) {
                        // Authentication failed: tell the app to log out
                        Snackbar.make(scrollView, getString(R.string.error_authentication), Snackbar.LENGTH_SHORT).show();
                        // Same logout broadcast as the other screens; the entered values stay in
                        // the inputs.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("BROADCAST_LOGOUT"));
                    }
                }, null);
            }
        }
    };
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_request);
        apiClient = AppStorageHelper.getInstance(activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleInput = findViewById(R.id.bookTitle);
        authorInput = findViewById(R.id.authorName);
        publisherInput = findViewById(R.id.publisherName);
        yearInput = findViewById(R.id.yearPublished);
        isbnInput = findViewById(R.id.isbn);

        // Attaching the listener before the containers, captions and icons are bound is harmless,
        // because focus changes can only arrive after onCreate returns.
        titleInput.setOnFocusChangeListener(focusListener);
        authorInput.setOnFocusChangeListener(focusListener);
        publisherInput.setOnFocusChangeListener(focusListener);
        yearInput.setOnFocusChangeListener(focusListener);
        isbnInput.setOnFocusChangeListener(focusListener);

        progressLayout = findViewById(R.id.progressLayout);
        warningLayout = findViewById(R.id.warningLayout);
        progressText = progressLayout.findViewById(R.id.progressText);
        warningText = warningLayout.findViewById(R.id.warningText);
        retryButton = warningLayout.findViewById(R.id.btnWarning);
        scrollView = findViewById(R.id.scrollView);
        submitButton = findViewById(R.id.btnSubmit);
        // The warning button closes the screen rather than resubmitting.
        retryButton.setOnClickListener(closeListener);
        submitButton.setOnClickListener(submitListener);

        // These containers, captions and icons are the views that focusListener restyles for each
        // input id.
        titleContainer = findViewById(R.id.bookTitleContainer);
        authorContainer = findViewById(R.id.authorContainer);
        publisherContainer = findViewById(R.id.publisherContainer);
        yearContainer = findViewById(R.id.yearContainer);
        isbnContainer = findViewById(R.id.isbnContainer);

        titleCaption = findViewById(R.id.titleCaption);
        authorCaption = findViewById(R.id.authorCaption);
        publisherCaption = findViewById(R.id.publisherCaption);
        yearCaption = findViewById(R.id.yearCaption);
        isbnCaption = findViewById(R.id.isbnCaption);

        titleIcon = findViewById(R.id.titleIcon);
        authorIcon = findViewById(R.id.authorIcon);
        publisherIcon = findViewById(R.id.publisherIcon);
        yearIcon = findViewById(R.id.yearIcon);
        isbnIcon = findViewById(R.id.isbnIcon);
    }
}
