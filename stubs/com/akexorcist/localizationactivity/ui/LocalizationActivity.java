/*
 * Stand-in for com.akexorcist:localization's activity (not served by any registry here). It shows the
 * saved language, and recreates itself when setLanguage changes the language or when the language was
 * changed elsewhere while it was in the background.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

public class LocalizationActivity extends AppCompatActivity {
    private String language;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizationApplicationDelegate.localize(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        language = LocalizationApplicationDelegate.getLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!language.equals(LocalizationApplicationDelegate.getLanguage(this))) {
            recreate();
        }
    }

    public void setLanguage(String language) {
        if (!language.equals(this.language)) {
            LocalizationApplicationDelegate.setLanguage(this, language);
            recreate();
        }
    }
}
