/*
 * Binds the shared order list to state "2" with request code 10002, the flag isReceiptOrder and
 * the receipt button row.
 */
package com.bm.brarozo.fragment;

import com.brarozo.activity.R;

/**
 * 待收货订单（订单状态2）：退货、查看物流、确认收货
 */
public class CommodityOrder_ReceiptFragment extends CommodityOrder_StateFragment {

	public CommodityOrder_ReceiptFragment() {
		super("2", 10002, "isReceiptOrder",
				R.id.commodity_order_all_item_linearLayout_receipt_order);
	}
}
