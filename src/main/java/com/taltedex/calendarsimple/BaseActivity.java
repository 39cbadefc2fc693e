package com.taltedex.calendarsimple;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens that host support fragments (MainTab, EditBirthdayActivity).
 */
public class BaseActivity extends AppCompatActivity {
}
