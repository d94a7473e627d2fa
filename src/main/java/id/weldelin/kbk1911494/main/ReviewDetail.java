/*
 * Shows the review detail screen by inflating its layout and adds no behaviour of its own.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.weldelin.kbk1911494.R;

public class ReviewDetail extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
    }
}
