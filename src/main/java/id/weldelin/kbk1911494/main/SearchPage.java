/*
 * Search screen with two result tabs, generic and word, each backed by a SearchFragment. When the
 * activity is opened with a URI, its keyword query parameter fills the field. A non-empty keyword
 * either creates both fragments and adds them with the word tab hidden, or restarts existing
 * fragments on the new keyword. Without URI data the field takes focus. Keyboard actions and tab
 * taps are handled by listener classes that receive this activity and can reach its public fields.
 */
package id.weldelin.kbk1911494.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import id.weldelin.kbk1911494.R;
import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import app.books.SearchFragment;

import app.callbacks.SearchPageEditorListener;
import app.callbacks.SearchGenericTabClick;
import app.callbacks.SearchWordTabClick;

public class SearchPage extends AppCompatActivity {

    /**
     * Reference to the activity itself, used as the Context for drawables and colours.
     */
    public SearchPage self = this;

    // UI elements
    public LinearLayout genericButton;
    public LinearLayout wordButton;
    public EditText keywordField;
    public TextView genericTitle;
    public TextView wordTitle;
    public LinearLayout mainContainer;

    // Utilities
    public AppStorageHelper apiClient;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public SearchFragment genericFragment;
    public SearchFragment wordFragment;

    public boolean active = true;
    /**
     * Keyword from the launching URI; it starts empty and becomes null when the URI has no keyword
     * parameter.
     */
    public String keyword = "";
    /**
     * Cleared once both fragments exist. While it is true, fragments are created rather than
     * reused.
     */
    public boolean firstSearch = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_page);

        // init helpers
        apiClient = AppStorageHelper.getInstance(self);

        // init UI references
        genericButton = (LinearLayout) findViewById(R.id.btnGeneric);
        wordButton = (LinearLayout) findViewById(R.id.btnWord);
        keywordField = (EditText) findViewById(R.id.edKeyword);
        genericTitle = (TextView) findViewById(R.id.titleGeneric);
        wordTitle = (TextView) findViewById(R.id.titleWord);
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        // init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // apply custom background to generic button
        genericButton.setBackground(self.getDrawable(R.drawable.search_generic_selected));
        genericTitle.setTextColor(self.getColor(R.color.white));
        
        // actions on field
        keywordField.setOnEditorActionListener(new SearchPageEditorListener(this));

        // switch tabs
        genericButton.setOnClickListener(new SearchGenericTabClick(this));
        wordButton.setOnClickListener(new SearchWordTabClick(this));

        // check search data
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // get parameter
            keyword = data.getQueryParameter("keyword");
            keywordField.setText(keyword);

            // launch new search
            if (keyword != null && keyword.length() > 0) {
                // Both fragments get the same keyword, one as GENERIC and one as WORD. The else
                // branch instead restarts the existing pair with the new keyword.
                if (firstSearch) {
                    firstSearch = false;

                    genericFragment = SearchFragment.newInstance("GENERIC", keyword);
                    wordFragment = SearchFragment.newInstance("WORD", keyword);
                    showFragments();
                }
                else {
                    genericFragment.startNewSearch(keyword);
                    wordFragment.startNewSearch(keyword);
                }
            }
        }
        else {
            // With no URI data the field is focused so the user can type a keyword.
            keywordField.requestFocus();
        }
    }

    /**
     * Adds both fragments in a single transaction and then hides wordFragment, so the generic tab
     * is the one shown first.
     */
    public void showFragments() {
        // The manager and transaction are kept in fields. A FragmentTransaction can be committed
        // only once, so a later change needs a fresh beginTransaction.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.frameLayout, genericFragment);
        fragmentTransaction.add(R.id.frameLayout, wordFragment);
        fragmentTransaction.hide(wordFragment);
        fragmentTransaction.commit();
    }
}
