package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.R;

/**
 * Confirms a newly configured plan after SetPlanActivity saved it.
 */
public class AllSetActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_set);

		// "extra.plan.p" carries SetPlanActivity's setup type: 2 roaming, 3 and 4 shared, others mobile.
		int messageId;
		switch (getIntent().getIntExtra("extra.plan.p", 1))
		{
			case 2:
				messageId = R.string.AllSet_RoamingPlan;
				break;
			case 3:
			case 4:
				messageId = R.string.AllSet_SharedPlan;
				break;
			default:
				messageId = R.string.AllSet_MobilePlan;
				break;
		}
		((TextView) findViewById(R.id.all_set_message)).setText(messageId);

		findViewById(R.id.all_set_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
