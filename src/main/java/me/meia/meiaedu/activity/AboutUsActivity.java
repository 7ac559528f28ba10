/*
 * Shows the about screen with two coloured text links, privacy policy and terms of service. Each
 * opens WebActivity with its URL under the "web_load_url" extra, the same key the push handler
 * uses for url notifications.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import me.meia.meiaedu.R;
import me.meia.meiaedu.widget.viewController.TitleUtils;

public class AboutUsActivity extends BaseActivity {


    private TextView privacyTextView;
    /**
     * Passed unchanged to WebActivity, so changing either URL changes only the page its link
     * opens.
     */
    private String url="https://eduapp.example/Privacy-Policy.html";
    private TextView serviceTextView;
    private String serviceUrl="https://eduapp.example/termsofservice";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TitleUtils.setTitle(this,"关于");

        privacyTextView=findViewById(R.id.privacy);
        privacyTextView.setTextColor(getResources().getColor(R.color.blue_k));
        privacyTextView.setOnClickListener(v -> {
            Intent intent=new Intent(this,WebActivity.class);
            intent.putExtra("web_load_url",url);
            startActivity(intent);
        });

        serviceTextView=findViewById(R.id.termsofservice);
        serviceTextView.setTextColor(getResources().getColor(R.color.blue_k));
        serviceTextView.setOnClickListener(v -> {
            Intent intent=new Intent(this,WebActivity.class);
            intent.putExtra("web_load_url",serviceUrl);
            startActivity(intent);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
