/*
 * Collects a name, phone and address and hands them back to the activity that started this one.
 * All three fields share this activity as their TextWatcher, so after any edit afterTextChanged
 * rechecks them together. The submit view is enabled only while every field holds non-blank text.
 * Submitting returns the three strings, plus the "id" extra this activity was started with, under
 * result code 111, then finishes.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import me.meia.meiaedu.R;
import me.meia.meiaedu.widget.viewController.TitleUtils;

public class DeliveryInfoActivity extends BaseActivity implements  TextWatcher{
    private EditText mNameEdt,mPhoneEdt,mAddressEdt;
    private TextView mSubmitTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_info);
        mContext = this;
        TitleUtils.setTitle(this,"填写信息");
        mNameEdt = (EditText) findViewById(R.id.edt_name);
        mPhoneEdt = (EditText) findViewById(R.id.edt_phone);
        mAddressEdt = (EditText) findViewById(R.id.edt_address);
        // Each field registers the same watcher, so an edit to any one of them re-evaluates all
        // three.
        mNameEdt.addTextChangedListener(this);
        mPhoneEdt.addTextChangedListener(this);
        mAddressEdt.addTextChangedListener(this);

        mSubmitTxt=(TextView) findViewById(R.id.tv_submit);
        mSubmitTxt.setOnClickListener(v -> {
            Intent intent=new Intent();
            intent.putExtra("name",mNameEdt.getText().toString());
            intent.putExtra("phone",mPhoneEdt.getText().toString());
            intent.putExtra("address",mAddressEdt.getText().toString());
            // Returns the id it was started with, or -1 when the starting intent had none.
            intent.putExtra("id",getIntent().getIntExtra("id",-1));
            // The caller must check for 111, not RESULT_OK, to read these extras.
            setResult(111,intent);
            DeliveryInfoActivity.this.finish();
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimming makes whitespace-only input count as empty: "  " becomes "" and keeps submit
        // disabled. Until the first edit, the submit view keeps the enabled state set in its
        // layout.
        if(!TextUtils.isEmpty(mNameEdt.getText().toString().trim()) && !TextUtils.isEmpty(mPhoneEdt.getText().toString().trim())
                && !TextUtils.isEmpty(mAddressEdt.getText().toString().trim())){
            mSubmitTxt.setEnabled(true);
        }else{
            mSubmitTxt.setEnabled(false);
        }
    }

    /**
     * Left empty because only the final text, checked in afterTextChanged, matters.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
