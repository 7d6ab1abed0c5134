/*
 * Shows the shake-points screen. initViews sets the title and info texts, attaches a
 * ShakeScoreAdapter to the list, and wires the back button to finish with a slide transition.
 * initDatas and onClick are empty, and the back button uses its own listener, so this class's
 * onClick is never the handler in the shown code.
 */
package com.obdemex.wine.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.adapter.ShakeScoreAdapter;

public class ShakeScoreActivity extends BaseActivity implements
OnClickListener {
	private TextView TotalTv;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_score_detail_layout);
		
		initViews();
	}

	@Override
	protected void initViews() {
		TotalTv = (TextView) findViewById(R.id.shake_total_score_textview);//积分总数
		listView = (ListView) findViewById(R.id.shake_score_detail_listview);
		Button centerButton = (Button) findViewById(R.id.center_button);
		TextView shakeTv=(TextView) findViewById(R.id.shake_score_info_textview);
		Button backButton = (Button) findViewById(R.id.back_button);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Finishes first; the slide animation then applies to the closing transition.
				ShakeScoreActivity.this.finish();
				ShakeScoreActivity.this.overridePendingTransition(
						R.anim.left_to_right, R.anim.right_to_left);
				
			}
		});
		
		centerButton.setText("摇一摇获得积分");
		shakeTv.setText("摇一摇获得总积分");
		// Built with no arguments, so the rows come entirely from ShakeScoreAdapter itself.
		ShakeScoreAdapter adapter=new ShakeScoreAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initDatas() {
		
		
	}

	@Override
	public void onClick(View arg0) {
		
		
	}

}
