/*
 * Builds the customer-service tab and sends all four of its taps through one click handler. The
 * phone button opens the dialer with the fixed service number. The three rows each open the same
 * static-page screen through showPage, which differs only in the page name it passes.
 */
package com.bm.brarozo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.brarozo.activity.StaticPage_ProtocolActivity;
import com.brarozo.activity.R;

/**
 * 客服
 */
public class CustomerServiceFragment extends Fragment implements OnClickListener {

	private static final String SERVICE_PHONE = "4000000000"; // 客服电话

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to a parent, because the fragment manager adds
		// the returned view to the container itself.
		View view = inflater.inflate(R.layout.fragment_customerservice, null, false);
		((TextView) view.findViewById(R.id.public_tv_title)).setText("客服");
		view.findViewById(R.id.customerservice_button_call_phone).setOnClickListener(this);
		view.findViewById(R.id.customerservice_layout_using_help).setOnClickListener(this);
		view.findViewById(R.id.customerservice_layout_about_us).setOnClickListener(this);
		view.findViewById(R.id.customerservice_layout_terms_of_service).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customerservice_button_call_phone:// 拨打客服电话
			// ACTION_DIAL only fills the number into the dialer and leaves the call to the user,
			// so the result is the intent "tel:4000000000" and no call permission is involved.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
			break;
		case R.id.customerservice_layout_using_help:// 使用帮助
			showPage("using_help");
			break;
		case R.id.customerservice_layout_about_us:// 关于我们
			showPage("about_us");
			break;
		case R.id.customerservice_layout_terms_of_service:// 服务条款
			showPage("terms_of_service");
			break;
		}
	}

	// 静态页面以同名的键和值区分
	private void showPage(String page) {
		Intent intent = new Intent(getActivity(), StaticPage_ProtocolActivity.class);
		intent.putExtra(page, page);
		startActivity(intent);
	}
}
