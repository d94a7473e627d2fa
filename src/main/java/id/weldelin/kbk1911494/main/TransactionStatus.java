/*
 * Shows the result of a payment as one of three panels, chosen by the integer status extra, and
 * closes when any of their buttons is tapped. All three close buttons share closeListener, which
 * finishes the activity.
 */
package id.weldelin.kbk1911494.main;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import id.weldelin.kbk1911494.R;

public class TransactionStatus extends AppCompatActivity {

    //---------------------
    //LAYOUT ELEMENTS HERE
    //---------------------
    public RelativeLayout successLayout, failedLayout, pendingLayout;



    public MaterialButton btnSuccessClose, btnFailedClose, btnPendingClose;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_status);

        //---------------------
        //IDENTIFY LAYOUT ELEMENTS HERE
        //---------------------

        successLayout = findViewById(R.id.successLayout);
        failedLayout = findViewById(R.id.failedLayout);
        pendingLayout = findViewById(R.id.pendingLayout);

        btnSuccessClose = findViewById(R.id.btnSuccessClose);
        btnFailedClose = findViewById(R.id.btnFailedClose);
        btnPendingClose = findViewById(R.id.btnPendingClose);

        //---------------------
        //BIND CLICK LISTENER TO BUTTONS
        //---------------------

        btnSuccessClose.setOnClickListener(closeListener);
        btnFailedClose.setOnClickListener(closeListener);
        btnPendingClose.setOnClickListener(closeListener);


        //---------------------
        //DEFAULT LAYOUT
        //---------------------

        int transactionStatus = getIntent().getIntExtra("status", -1);

        if (transactionStatus == 1)//SUCCESS
        {
            successLayout.setVisibility(View.VISIBLE);
        } else if (transactionStatus == 2)//FAILED
        {
            failedLayout.setVisibility(View.VISIBLE);
        } else//PENDING || OR EMPTY
        {
            pendingLayout.setVisibility(View.VISIBLE);
        }


    }

    //---------------------
    //BUTTON CLICK LISTENERS
    //---------------------


    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the outer-class reference, because a plain this would mean the anonymous
            // listener.
            TransactionStatus.this.finish();
        }
    };


}
