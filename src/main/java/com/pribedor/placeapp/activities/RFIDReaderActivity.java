/*
 * Reads an NFC tag from the launching intent or a later one and shows its ID as spaced hex bytes.
 * When started with the "is_return" extra, it broadcasts the ID under FILTER_RESULT with the key
 * "result" and finishes instead of staying open. Until a tag arrives, the info text shows a
 * placeholder.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.sollatra.cemacsf.R;

import java.util.Locale;

public class RFIDReaderActivity extends BaseActivity {

	static String TAG = "NFCREADER";
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String FILTER_RESULT = "com.sollatra.cemacsf.RFID.Result";
	private boolean isReturn;
	private TextView mTvInfo;

	/**
	 * Each byte becomes two uppercase hex digits plus a space, so {0x04, 0xA1} gives "04 A1 " with
	 * a trailing space.
	 */
	public static String bytesToHex(byte[] data) {
		StringBuffer buf = new StringBuffer(); // 缓冲区， StringBuffer 存放在堆中
		for (int i = 0; i < data.length; i++) {
			buf.append(byteToHex(data[i]).toUpperCase(Locale.ENGLISH));
			buf.append(" ");
		}
		return buf.toString();
	}

	public static String byteToHex(byte data) {
		StringBuffer buf = new StringBuffer();
		// The byte is sign-extended to int before the shift, so the mask is needed: (byte)0xA1
		// becomes 0xFFFFFFA1, shifts to 0x0FFFFFFA, and masks to 0xA.
		buf.append(toHexChar((data >>> 4) & 0x0F));
		buf.append(toHexChar(data & 0x0F));
		return buf.toString();
	}

	/**
	 * Valid only for 0 to 15. Values 10 to 15 map to lowercase a to f, which bytesToHex then
	 * upper-cases.
	 */
	public static char toHexChar(int i) {
		if ((0 <= i) && (i <= 9))
			return (char) ('0' + i); // char 可进行运算（ASCALL）
		else {
			return (char) ('a' + (i - 10));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before handleIntent, which depends on it; onNewIntent keeps the value from the
		// launching intent.
		isReturn = getIntent().getBooleanExtra("is_return", false);
		handleIntent(getIntent());
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_rfid_reader;
	}

	@Override
	protected void initComponents() {
		mTvInfo = (TextView) findViewById(R.id.tv_info);
		mTvInfo.setTextColor(getTextColor());
		mTvInfo.setText("Comming Soon");
		mTvInfo.setVisibility(View.VISIBLE);
		setNavTitle(mTAConfigs.getConfig("TabRFReader", mTATranslations.getTranslation("menu_rfidreader", "menu_rfidreader").getValue()));
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RFIDReaderActivity.this.onBackPressed();
			}
		});

	}

	@Override
	protected void addListener() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Handles tags delivered to an instance that is already running.
		handleIntent(intent);
	}

	@SuppressLint("NewApi")
	private void handleIntent(Intent intent) {
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// An intent without a tag is ignored, leaving the placeholder text.
		if (tag != null) {
			String tagId = bytesToHex(tag.getId());
			mTvInfo.setText("TagID: " + tagId);
			if (isReturn) {
				Intent intentResult = new Intent(FILTER_RESULT);
				intentResult.putExtra("result", tagId);
				sendBroadcast(intentResult);
				finish();
			}
		}
	}
}
