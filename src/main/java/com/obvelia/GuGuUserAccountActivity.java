/*
 * Shows the signed-in account's user id and name from SystemInfo under a styled title bar, and
 * offers logout behind a confirm dialog. Confirming clears four stored settings and the matching
 * SystemInfo fields, then closes the screen. Cancelling only dismisses the dialog.
 */
package com.obvelia;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.util.setting.IflySetting;
import com.iflytek.view.dialog.XAlertDialog;
import com.renledor.NetworkDelegate.NetworkState;

import org.apache.http.Header;

import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DimensionIds;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;

public class GuGuUserAccountActivity extends ObveLiaBaseActivity implements
		View.OnClickListener, ServerInterfaceDelegate {
	private TextView accountIdView;
	private TextView accountNameView;

	/**
	 * Must run after setContentView, since every view here is looked up in that layout. The id and
	 * name are read once from SystemInfo, so later changes appear only when the screen is created
	 * again.
	 */
	private void initViews() {
		View logoutBtn = findViewById(ResourceIds.account_logout_btn);
		logoutBtn.setOnClickListener(this);
		
		accountIdView = (TextView) findViewById(ResourceIds.account_id);
		accountIdView.setText(SystemInfo.pluginUserlID);
		
		accountNameView = (TextView) findViewById(ResourceIds.account_username);
		accountNameView.setText(SystemInfo.userAccount);

		ObveLiaTitleView channelTitleView = (ObveLiaTitleView) findViewById(ResourceIds.title_view);
		if (channelTitleView != null) {
			// Clears any click listener on the title view itself; title actions go to this
			// activity through setTitleViewListener instead.
			channelTitleView.setOnClickListener(null);
			channelTitleView.setTitleViewListener(this);
			RelativeLayout layout = (RelativeLayout) channelTitleView.findViewById(ResourceIds.title_body_view);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			params.height = (int) DimenIds.titleBar.height;
			channelTitleView.setStyle(1, DrawableIds.title_button_normal, DrawableIds.title_button_pressed);
			// The title text is fixed; its size comes from a dimension resource truncated to whole
			// pixels.
			channelTitleView.setTitle(
					"账户",
					(int) getResources().getDimension(DimensionIds.title_text_size),
					getResources().getColor(ColorIds.title_text_color), false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.account_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.account_logout_btn) {
			final XAlertDialog dialog = new XAlertDialog(this);
			dialog.setMessage("退出当前账号不会删除消费记录，下次登录依然可以使用本账号免费阅读已购买的书籍。");
			dialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears both the persisted settings and the in-memory SystemInfo fields, so
					// the two stores agree on the logged-out state. loginType is stored as null
					// but reset to 0 in memory.
					IflySetting.getInstance().setSetting("pluginUserlID", null);
					IflySetting.getInstance().setSetting("userAccount", null);
					IflySetting.getInstance().setSetting("pluginToken", null);
					IflySetting.getInstance().setSetting("loginType", null);
					SystemInfo.pluginUserlID = null;
					SystemInfo.userAccount = null;
					SystemInfo.pluginToken = null;
					SystemInfo.loginType = 0;
					GuGuUserAccountActivity.this.finish();
				}
			});
			// Cancel dismisses the dialog and leaves the account untouched.
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void InterfaceNotify(ServerInterface instance, NetworkState state,
								int iflytekErrCode, int httpErrCode, byte[] respData,
								int contentLength, String retDescription, Header[] headers) {
		
	}
}
