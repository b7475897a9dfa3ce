/*
 * Acts as a router: a launch without the fromCardView extra forwards its extras to MainActivity
 * and closes at once. A launch with that extra shows a premium offer dialog, and the activity
 * closes when that dialog goes away. No layout is set, so the dialog is the only thing the user
 * sees.
 */
package com.garrivia.chickenfree.onboarding_activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.R;
import com.garrivia.chickenfree.stubs.Billing;

/**
 * "fromCardView" (the remove-ads row, the upgrade prompt) offers the purchase. Every other launch
 * (later launches from SplashScreen, with target "none" or the launch's own) goes straight on to
 * MainActivity with the launch extras.
 */
public class OnBoardingMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasExtra checks only the key, so fromCardView set to false still shows the offer.
        if (!getIntent().hasExtra("fromCardView")) {
            try {
                Intent intent = new Intent(OnBoardingMainActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are removed, so a second copy is not stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish and return run whether or not the start succeeded, so this screen never stays
            // on the forwarding path.
            finish();
            return;
        }
        showPurchaseOffer();
    }

    /**
     * Buy asks the billing service; closing the offer closes this screen.
     */
    void showPurchaseOffer() {
        // The dialog stays cancelable, so back or an outside touch also dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.premium_offer_title)
                .setMessage(R.string.premium_offer_text)
                .setPositiveButton(R.string.premium_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The toast depends on Billing.isPaid; neither branch starts a
                            // purchase.
                            if (Billing.isPaid()) {
                                Toast.makeText(OnBoardingMainActivity.this, R.string.premium_already_paid, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OnBoardingMainActivity.this, R.string.purchase_not_available, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after buy, cancel, back or an outside touch, because each of them
                        // dismisses the dialog, so any way out of the offer closes the activity.
                        finish();
                    }
                })
                .show();
    }
}
