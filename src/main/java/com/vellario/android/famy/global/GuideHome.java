package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The home screen's guide (MEMBER_COUNT): alone in the family it tells how to invite the others,
 * else how to see where a member is.
 */
public class GuideHome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_home);

		int memberCount = getIntent().getIntExtra("MEMBER_COUNT", 0);
		((TextView) findViewById(R.id.text_guide)).setText(memberCount <= 1 ? R.string.guide_home_invite : R.string.guide_home_members);

		findViewById(R.id.btn_guide_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
