package me.meia.meiaedu.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.meia.meiaedu.utils.SPUtils;

/**
 * Base of every screen: mContext and mSpfs, the "config" preferences, are set before the
 * subclass body runs.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected SharedPreferences mSpfs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSpfs = SPUtils.getSP(this);
    }
}
