package com.selrafen.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrafen.AdView;
import com.selrafen.AdViewFull;
import com.selrafen.SuspensionAdView;

/**
 * The shortest host app: a banner, a button for the full-screen ad and one for the floating ad.
 * The appkey and l_channel come from the manifest's meta-data.
 */
public class ExampleActivity extends Activity {

	AdView banner;
	AdViewFull fullAd;
	SuspensionAdView floatingAd;
	Button fullButton, floatingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		banner = new AdView(this);
		root.addView(banner);
		fullButton = new Button(this);
		fullButton.setText("Full-screen ad");
		root.addView(fullButton);
		floatingButton = new Button(this);
		floatingButton.setText("Floating ad");
		root.addView(floatingButton);
		setContentView(root);

		fullAd = new AdViewFull(this);
		fullButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fullAd.GetFullAd();
			}
		});
		floatingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				floatingAd = new SuspensionAdView(ExampleActivity.this, root, 0, 200);
				floatingAd.show();
			}
		});
	}
}
