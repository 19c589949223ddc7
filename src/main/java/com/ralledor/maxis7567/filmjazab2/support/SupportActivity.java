/*
 * Shows a back button and two contact buttons. Each contact button opens a support link from
 * TextPlans with an ACTION_VIEW intent, so the system chooses the app that handles it.
 */
package com.ralledor.maxis7567.filmjazab2.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.TextPlans;

/**
 * Opens the support links that MainActivity.getTextPlans stores in TextPlans.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findViewById(R.id.support_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.support_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL is read on each tap, not when the screen is created, so a value stored
                // in TextPlans after this screen opened is still used.
                intent.setData(Uri.parse(TextPlans.telegramSupportUrl));
                startActivity(intent);
            }
        });

        findViewById(R.id.support_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(TextPlans.whatsappAccountUrl));
                startActivity(intent);
            }
        });
    }
}
