/*
 * Shared AppCompatActivity base that adds no behavior of its own.
 */
package me.meia.meiaedu.common.view.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
