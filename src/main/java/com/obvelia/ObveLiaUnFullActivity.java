/*
 * Shows a chapter's price and the user's balance from the intent extras, and offers buy, recharge
 * and cancel. buy sends the book, the chapter index and the coin price to the purchase manager.
 * The status of its answer decides what follows: either the screen finishes with a result code and
 * a toast, or the recharge screen opens while this one stays open. end toasts, sets the result and
 * closes the screen.
 */
package com.obvelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.Result;
import com.iflytek.business.purchase.PurchaseManager;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.Toast.ToastUtil;

import org.json.JSONObject;

import unnamed.R;

/**
 * The purchase of a chapter the user has not bought, opened by the reader (request code 1000)
 * with the chapter's price and the user's balance. Buying spends the balance the server keeps and
 * answers 2000; when the balance is too small the server refuses and the recharge screen opens.
 * Leaving without buying answers 2001, a purchase that failed 2002.
 */
public class ObveLiaUnFullActivity extends ObveLiaBaseActivity
{
	private String bookId = null;
	private String chapterIndex = null;
	private int coins = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obvelia_purchase);
		// This is set first as the default, so closing any way other than through end answers
		// 2001.
		setResult(2001);
		Intent intent = getIntent();
		bookId = intent.getStringExtra("contentID");
		chapterIndex = intent.getStringExtra("chapterIndex");
		// This is the coin price: it is shown and also sent with the purchase, and it is 0 if the
		// extra is missing.
		coins = intent.getIntExtra("coins", 0);

		ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(R.id.title);
		titleView.setTitle(getString(R.string.purchase_title), 0, getResources().getColor(R.color.title_text_color), true);
		titleView.setTitleViewListener(this);
		((TextView) findViewById(R.id.purchase_chapter)).setText(getString(R.string.purchase_chapter, chapterIndex));
		((TextView) findViewById(R.id.purchase_price)).setText(getString(R.string.purchase_price, coins,
				intent.getFloatExtra("price", 0f)));
		((TextView) findViewById(R.id.purchase_balance)).setText(getString(R.string.purchase_balance,
				intent.getIntExtra("userCoins", 0)));
		findViewById(R.id.purchase_buy).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				buy();
			}
		});
		findViewById(R.id.purchase_recharge).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				startActivity(new Intent(ObveLiaUnFullActivity.this, GuGuRechargeActivity.class));
			}
		});
		findViewById(R.id.purchase_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	private void buy()
	{
		PurchaseManager.getInstance().syncBuyChapter(new IObserver()
		{
			public void onStart()
			{
			}

			public void onResult(Result result)
			{
				try
				{
					JSONObject answer = new JSONObject(result.getJsonResult());
					// Status 1000 succeeds with 2000, and 1006 keeps the screen open and opens
					// recharge. Any other status fails with the server's own message and 2002.
					if (answer.getInt("status") == 1000)
					{
						end(2000, getString(R.string.purchase_done));
					}
					else if (answer.getInt("status") == 1006)
					{
						ToastUtil.showToast(ObveLiaUnFullActivity.this, answer.getString("message"), 1000);
						startActivity(new Intent(ObveLiaUnFullActivity.this, GuGuRechargeActivity.class));
					}
					else
					{
						end(2002, answer.getString("message"));
					}
				}
				catch (Exception e)
				{
					// A missing status or message counts as a failed purchase, through onError.
					onError(-2);
				}
			}

			public void onError(int errorCode)
			{
				end(2002, getString(R.string.purchase_failed));
			}
		}, bookId, chapterIndex, coins);
	}

	/**
	 * The toast comes first, then the result, then finish, so the reader receives this code once
	 * the screen closes.
	 */
	private void end(int resultCode, String message)
	{
		ToastUtil.showToast(this, message, 1000);
		setResult(resultCode);
		finish();
	}
}
