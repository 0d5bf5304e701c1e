/*
 * Binds the shared order list to state "5" with request code 10005 and no detail flag, so the
 * detail screen gets no boolean extra.
 */
package com.bm.brarozo.fragment;

import com.brarozo.activity.R;

/**
 * 待付款订单（订单状态5）：取消订单、去付款
 */
public class CommodityOrder_NoPaymentFragment extends CommodityOrder_StateFragment {

	public CommodityOrder_NoPaymentFragment() {
		super("5", 10005, null,
				R.id.commodity_order_all_item_linearLayout_no_payment);
	}
}
