/*
 * Test host activity that records each dialog report it receives as text.
 */
package com.fennero.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennero.common.customdialog.DialogActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app in the tests: an AppCompatActivity that records what its dialogs report.
 */
public class AppActivity extends AppCompatActivity implements DialogActionListener {
    /**
     * Filled in click order as "positive <id>" or "negative <id>", so tests compare it against an
     * expected list.
     */
    public final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat needs a Theme.AppCompat descendant, and setting it before super.onCreate lets
        // the AppCompat delegate see it from the start.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPositiveClick(int dialogId) {
        reports.add("positive " + dialogId);
    }

    @Override
    public void onNegativeClick(int dialogId) {
        reports.add("negative " + dialogId);
    }
}
