/*
 * Collects feedback from four toggle options and a free-text field, then sends it by email.
 * Tapping an option flips its checked state. The toolbar's submit item calls submitFeedback, which
 * builds the text with buildFeedbackText and checks for a network and for content before handing
 * off to an email app. Leaving plays a slide-out animation.
 */
package com.cyveria.vpn.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseActivity;

import app.ads.NetUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView option1;
	private CheckedTextView option2;
	private CheckedTextView option3;
	private CheckedTextView option4;

	private EditText feedbackInput;

	private void goBack() {
		finish();
	}

	/**
	 * Joins the checked option labels with "&" and adds typed text as "&others:" plus the text,
	 * then trims one leading and one trailing "&". Option A alone gives "A&", trimmed to "A". Text
	 * x alone gives "&others:x", trimmed to "others:x". A with x gives "A&&others:x", which is
	 * kept as is. Nothing checked or typed gives an empty string.
	 */
	private String buildFeedbackText() {
		StringBuilder builder = new StringBuilder();
		if (option1.isChecked()) {
			builder.append(option1.getText().toString());
			builder.append("&");
		}
		if (option2.isChecked()) {
			builder.append(option2.getText().toString());
			builder.append("&");
		}
		if (option3.isChecked()) {
			builder.append(option3.getText().toString());
			builder.append("&");
		}
		if (option4.isChecked()) {
			builder.append(option4.getText().toString());
			builder.append("&");
		}
		String other = feedbackInput.getText().toString();
		if (!TextUtils.isEmpty(other)) {
			builder.append("&");
			builder.append("others:");
			builder.append(other);
		}
		String feedback = builder.toString();
		if (feedback.startsWith("&")) {
			feedback = feedback.substring(1, feedback.length());
		}
		if (feedback.endsWith("&")) {
			feedback = feedback.substring(0, feedback.length() - 1);
		}
		return feedback;
	}

	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.feedback_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initViews() {
		option1 = findViewById(R.id.option_1);
		option2 = findViewById(R.id.option_2);
		option3 = findViewById(R.id.option_3);
		option4 = findViewById(R.id.option_4);
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		TextView faqText = findViewById(R.id.faq_button);
		faqText.setOnClickListener(this);
		// Underlines the FAQ link; setFlags replaces the paint's existing flags, so anti-aliasing
		// is set again here.
		faqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		feedbackInput = findViewById(R.id.feedback_content);
		// Makes the field multi-line, wrapping text instead of scrolling it sideways.
		feedbackInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		feedbackInput.setHorizontallyScrolling(false);
		feedbackInput.setSingleLine(false);
	}

	private void sendEmail(String feedback) {
		try {
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps. If starting it
			// throws, the user is told that no email app was found.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + getString(R.string.feedback_email)));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getString(com.wang.avi.R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, feedback);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.feedback_no_email_app, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The network is checked before the content, so an offline user sees the network message even
	 * when the feedback is empty.
	 */
	private void submitFeedback() {
		String feedback = buildFeedbackText();
		if (!NetUtils.isNetworkAvailable(this.getBaseContext())) {
			Toast.makeText(getApplicationContext(), R.string.feedback_no_network, Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(feedback)) {
				Toast.makeText(getApplicationContext(), R.string.feedback_empty_content, Toast.LENGTH_SHORT).show();
			} else {
				sendEmail(feedback);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// On KitKat and later, leaving plays a slide-out to the right with no entry animation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			overridePendingTransition(R.anim.anim_no_anim, R.anim.right_out);
		}
	}

	@Override
	public void onClick(View v) {
		// Option taps only toggle their checked state; nothing is sent until submit.
		switch (v.getId()) {
			case R.id.option_1:
				option1.setChecked(!option1.isChecked());
				break;
			case R.id.option_2:
				option2.setChecked(!option2.isChecked());
				break;
			case R.id.option_3:
				option3.setChecked(!option3.isChecked());
				break;
			case R.id.option_4:
				option4.setChecked(!option4.isChecked());
				break;
			case R.id.faq_button:
				NetUtils.openFaq();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initToolbar();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.feedback_submit) {
			submitFeedback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true whenever a menu is given, which keeps the menu shown; a null menu goes to
		// super.
		if (menu != null) {
			try {
				menu.findItem(R.id.feedback_submit);
				return true;
			} catch (Exception ignored) {
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
