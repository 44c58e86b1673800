package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's full-screen activities.
 */
public class AppBaseActivity extends AppCompatActivity {
}
