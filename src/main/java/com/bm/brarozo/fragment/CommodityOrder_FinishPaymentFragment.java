/*
 * Binds the shared order list to state "1" with detail request code 10001, the detail flag
 * isFinishPaymentOrder and the shipments button row.
 */
package com.bm.brarozo.fragment;

import com.brarozo.activity.R;

/**
 * 待发货订单（订单状态1）：退货
 */
public class CommodityOrder_FinishPaymentFragment extends CommodityOrder_StateFragment {

	public CommodityOrder_FinishPaymentFragment() {
		super("1", 10001, "isFinishPaymentOrder",
				R.id.commodity_order_all_item_linearLayout_shipments_order);
	}
}
