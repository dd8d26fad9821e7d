/*
 * Shows a help screen with an expandable list filled by HelpExpandableAdapter. The toolbar's back
 * control finishes the screen, and a help button opens feedback.
 */
package com.cyveria.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.cyveria.vpn.R;
import com.cyveria.vpn.adapter.HelpExpandableAdapter;
import com.cyveria.vpn.base.BaseActivity;

import app.ads.NetUtils;

public class FAQActivity extends BaseActivity {

	private ExpandableListView faqList;
	private HelpExpandableAdapter faqAdapter;
	private ImageView helpButton;

	private void goBack() {
		finish();
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.faq_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		helpButton = findViewById(R.id.help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetUtils.openFeedback();
			}
		});
		faqList = findViewById(R.id.help_list);
		// Passing null removes the default expand arrow from each group.
		faqList.setGroupIndicator(null);
		faqAdapter = new HelpExpandableAdapter();
		faqAdapter.initTexts();
		faqList.setAdapter(faqAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		initViews();
	}
}
