/*
 * Part of the stand-in backend (see Backend): auctions — sessions (yard), lots
 * (auction), bids (bid), margin orders (margin), UnionPay transactions (unionPay),
 * won-lot sale orders (saleOrder), refund requests (cancelOrder) and evaluations
 * (evaluation). A lot's state follows its begin/end time against the clock: the
 * seed gives beginOffsetMinutes/endOffsetMinutes, turned into beginTime/endTime
 * (yyyy-MM-dd HH:mm:ss) at the first read after a load; "2" coming, "1" running,
 * "3" ended. When a lot ends, the top bidder at or above the reserve
 * (currentMoney) gets a sale order and the margins are transferred or released.
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Backend.fail;
import static stubserver.Backend.map;
import static stubserver.Backend.ok;
import static stubserver.Backend.page;

/**
 * Registers the auction paths on a Backend through on(), so every request first runs tick(), which
 * stamps seed dates, moves each lot's proceedState with the clock and settles each lot once it
 * ends. A bid raises a running lot's currentPrice and top bidder, but only for a user whose margin
 * is held. Settling turns held margins into transferred or released ones and creates the winner's
 * sale order. Payment asks unionPay for a tn, then paid marks the margin or sale order paid; a
 * paid sale order then moves through receipt, refund or evaluation by its sendState. All handlers
 * share the static Store that register sets.
 */
final class AuctionApi {
	/**
	 * Set by register and read by every helper, so register must run before tick or any handler.
	 */
	private static Store st;
	private static final String SHARE = "http://www.shop.example/auction/share.html";
	/**
	 * The nine fur keys that screen filters on; the static block pairs each with the option list
	 * at the same index.
	 */
	private static final String[] FUR = {"leatherName", "lSource", "sex", "leatherType", "level", "size", "color", "leatherLength", "definition"};
	/** The named options of each filter; "其他" (other) matches a value outside them. */
	private static final Map<String, List<String>> OPTIONS = new LinkedHashMap<>();
	static {
		// Each string lists the named options of the FUR key at the same index, so the two arrays
		// must keep the same order and length.
		String[] lists = {"水貂,狐狸,貉子,獭兔", "进口,国产", "公,母",
				"咖啡,白,银蓝,米黄,黑,铁灰,黑十字,马赫根尼,黎明,红棕,佳瓜,帕斯条,珍珠,金珍珠,铂金黄,红棕偏红,蓝宝石,星尘,紫罗兰,冬季蓝,咖啡十字,米黄十字,蓝宝石十字,银蓝十字,珍珠十字,紫罗兰十字,富贵白",
				"天鹅绒,皇冠,沙嘎,沙嘎2,I级,II级,残1,残2", "30,20,0,60,50,40,1,2,3,4,5,6",
				"Black黑,XXDK最深,XD较深,DARK深,MEDIUM中色,PALE浅,XPL较浅,XXPL更浅,XXXPL最浅色", "中毛,短毛,中短毛,长毛,大长毛,中长毛,短1,短2,天鹅绒", "1,2,3,4"};
		for (int i = 0; i < FUR.length; i++)
			OPTIONS.put(FUR[i], Arrays.asList(lists[i].split(",")));
	}

	static void register(Backend b) {
		st = b.store;
		// Yards come in ascending id order, cut to the requested page.
		on(b, "yardManager/findYard", r -> ok("rows", page(sorted(st.table("yard"), "id", false), r)));
		// Matches lots whose name contains the trimmed saleName; a missing or blank saleName
		// matches every lot.
		on(b, "auction/getAuctionList", r -> lots(r, a -> s(a.get("auctName")).contains(r.p("saleName", "").trim())));
		on(b, "auction/initSubjectDetail", r -> r.p("yardId") == null ? fail("缺少专场编号") : lots(r, a -> r.p("yardId").equals(a.get("yardId"))));
		on(b, "auction/searchScreeningAuction", AuctionApi::screen);
		on(b, "auction/getAuctionListById", r -> {
			Map<String, Object> a = lot(r.p("auctionId"));
			// A missing lot is answered with status "0" built here instead of through fail, so the
			// share url is still sent.
			if (a == null)
				return map("url", SHARE, "status", "0", "error", "拍品不存在");
			List<Object> pics = new ArrayList<>();
			// The seed's pics list is used when it has one; otherwise the lot's single url is its
			// only picture.
			for (Object p : a.get("pics") instanceof List ? (List<?>) a.get("pics") : List.of(a.get("url")))
				pics.add(map("url", p));
			return ok("url", SHARE, "data", map("auction", out(a), "picList", pics));
		});
		on(b, "auction/getAuctionPriceById", r -> {
			Map<String, Object> a = lot(r.p("auctionId"));
			return a == null ? fail("拍品不存在") : ok("data", map("currentPrice", a.get("currentPrice"), "attendPeople", a.get("attendPeople"),
					"employeeId", s(a.get("employeeId")), "proceedState", a.get("proceedState")));
		});
		on(b, "auction/getLeatherListByAuctionId", r -> {
			Map<String, Object> a = lot(r.p("auctionId"));
			if (a == null)
				return fail("拍品不存在");
			Map<String, Object> d = new LinkedHashMap<>();
			for (String k : new String[] {"sex", "level", "lSource", "leatherType", "color", "size", "leatherLength", "definition", "checkLeather"})
				d.put(k, s(a.get(k)));
			return ok("data", d);
		});
		// Without a userCode the answer carries data "0" as well as the error; otherwise data is
		// "1" only for a held or transferred margin.
		on(b, "auction/selectMarginOrder", r -> r.p("userCode") == null ? map("status", "0", "error", "请先登录", "data", "0")
				: ok("data", paidMargin(r.p("userCode"), r.p("auctionId")) ? "1" : "0"));
		on(b, "auction/saveMarginOrder", AuctionApi::saveMargin);
		on(b, "auction/updateManualBid", r -> bid(r, false));
		on(b, "auction/updateAutomaticBid", r -> bid(r, true));
		on(b, "auction/findAuctionEvaByUserId", r -> {
			List<Object> out = new ArrayList<>();
			// The user's evaluations, newest first, each with the lot's name and picture, or ""
			// when the lot is gone.
			for (Map<String, Object> e : page(sorted(st.rows("evaluation", "userId", r.p("userId")), "evaluationId", true), r)) {
				Map<String, Object> a = lot(e.get("auctionId"));
				out.add(map("auctionId", e.get("auctionId"), "auctName", a == null ? "" : a.get("auctName"), "url", a == null ? "" : a.get("url")));
			}
			return ok("data", out);
		});
		on(b, "margin/findMarginOrderList", r -> r.p("userCode") == null ? fail("请先登录")
				: ok("marginList", page(sorted(st.rows("margin", "userCode", r.p("userCode")), "marginId", true), r)));
		on(b, "payment/payment", AuctionApi::unionPay);
		on(b, "payment/findPaymentState", AuctionApi::paid);
		on(b, "sale/getGoodList", r -> {
			if (r.p("userCode") == null)
				return fail("请先登录");
			List<Object> out = new ArrayList<>();
			// Lots come newest first, and a lot is listed once if the user placed any bid on it,
			// whether or not they lead; bidPrice is the lot's current price, not the user's own
			// bid, and proceedState filters only when given.
			for (Map<String, Object> a : sorted(st.table("auction"), "auctionId", true)) {
				boolean mine = false;
				for (Map<String, Object> bid : st.rows("bid", "auctionId", a.get("auctionId")))
					mine |= bid.get("employeeId").equals(r.p("userCode"));
				if (mine && (r.p("proceedState") == null || r.p("proceedState").equals(a.get("proceedState")))) {
					Map<String, Object> row = out(a);
					row.put("bidPrice", s(a.get("currentPrice")));
					out.add(row);
				}
			}
			return ok("rows", page(out, r));
		});
		on(b, "sale/getSaleOrderList", AuctionApi::saleOrders);
		on(b, "sale/updateSaleOrderState", r -> {
			// The app's saleNo is matched against orderId, the PM number that settle makes.
			Map<String, Object> o = st.row("saleOrder", "orderId", r.p("saleNo"));
			if (o == null)
				return fail("订单不存在");
			// Receipt needs a paid order that has been shipped (sendState "1"); it then moves to
			// "2", which evaluate requires.
			if (!"1".equals(o.get("payState")) || !"1".equals(o.get("sendState")))
				return fail("订单当前状态不能确认收货");
			o.put("sendState", "2");
			o.put("receiveDate", now());
			return ok();
		});
		on(b, "cancelOrder/saveCancelOrder", AuctionApi::refund);
		on(b, "evaluation/saveEvaluation", AuctionApi::evaluate);
		on(b, "evaluation/list", r -> {
			for (Map<String, Object> e : st.rows("evaluation", "userId", r.p("userId")))
				if (e.get("auctionId").equals(r.p("auctionId"))) {
					Map<String, Object> a = lot(e.get("auctionId"));
					return ok("data", map("busName", a == null ? "" : s(a.get("createName")), "addDate", e.get("addDate"), "auctName", a == null ? "" : s(a.get("auctName")),
							"busStars", e.get("busStars"), "leatherContent", e.get("leatherContent"), "leatherStars", e.get("leatherStars"), "busContent", e.get("busContent")));
				}
			return fail("没有找到该评价");
		});
	}

	/** Registers a path whose handler first brings the lots up to the clock. */
	private static void on(Backend b, String path, Backend.Api api) {
		// tick runs before each handler, so states and settlements are current when the handler
		// reads them.
		b.on(path, r -> {
			tick();
			return api.call(r);
		});
	}

	// --- lots and their clock ---

	/** Brings every lot's times and state up to the clock; settles the lots that have just ended. Seed rows get dates from their offsets. */
	static synchronized void tick() {
		// Rows of these tables that lack addDate get now plus addOffsetMinutes; the offset key is
		// removed, and a missing offset counts as 0 minutes.
		long now = System.currentTimeMillis();
		for (String t : List.of("bid", "margin", "saleOrder", "cancelOrder", "evaluation"))
			for (Map<String, Object> m : st.table(t))
				if (m.get("addDate") == null)
					m.put("addDate", fmt("yyyy-MM-dd HH:mm:ss", now + num(m.remove("addOffsetMinutes")) * 60000));
		for (Map<String, Object> a : new ArrayList<>(st.table("auction"))) {
			// Dates are fixed only once, so offsets count from the first tick after a load: begin
			// -10 and end 30 make a lot running for the next half hour.
			if (a.get("beginTime") == null || a.get("endTime") == null) {
				a.put("beginTime", fmt("yyyy-MM-dd HH:mm:ss", now + num(a.get("beginOffsetMinutes")) * 60000));
				a.put("endTime", fmt("yyyy-MM-dd HH:mm:ss", now + num(a.get("endOffsetMinutes")) * 60000));
			}
			// A lot is coming before beginTime, running until endTime and ended from endTime on;
			// unreadable times parse as 0, which makes the lot ended.
			String state = now < time(a.get("beginTime")) ? "2" : now < time(a.get("endTime")) ? "1" : "3";
			a.put("proceedState", state);
			// The settled flag keeps each lot from settling twice.
			if (state.equals("3") && !"1".equals(a.get("settled")))
				settle(a);
		}
	}

	private static void settle(Map<String, Object> a) {
		a.put("settled", "1");
		String top = s(a.get("employeeId"));
		// A sale needs a top bidder and a price at or above the reserve: 5200 against currentMoney
		// 5000 sells, 4900 does not.
		boolean sold = !top.isEmpty() && num(a.get("currentPrice")) >= num(a.get("currentMoney"));
		// Held margins ("0") become "2", transferred, for the winner and "1", released, for
		// everyone else, so every held margin is released when the lot is unsold; unpaid "9" rows
		// stay as they are.
		for (Map<String, Object> m : st.rows("margin", "auctionId", a.get("auctionId")))
			if ("0".equals(m.get("payState")))
				m.put("payState", sold && top.equals(m.get("userCode")) ? "2" : "1");
		if (!sold)
			return;
		// The loop above has just set the winner's margin to "2", which paidMargin still counts,
		// so the margin is deducted: price 5200 with margin 1000 leaves a payment of 4200.
		long price = num(a.get("currentPrice")), margin = paidMargin(top, a.get("auctionId")) ? num(a.get("margin")) : 0;
		Map<String, Object> o = st.insert("saleOrder", "saleId", map("auctionId", a.get("auctionId"), "userCode", top, "bidPrice", String.valueOf(price),
				"margin", String.valueOf(margin), "payment", String.valueOf(price - margin), "payState", "0", "sendState", "0", "sendName", "", "sendNo", "",
				"payName", "", "paymentNo", "", "evaluationState", "0", "addDate", now()));
		// orderId comes from the new saleId: 7 gives PM00000007.
		o.put("orderId", String.format("PM%08d", num(o.get("saleId"))));
	}

	private static Map<String, Object> lot(Object id) {
		return st.row("auction", "auctionId", id);
	}

	/** A lot as the callers read it (fur parameters included, bookkeeping left out). */
	private static Map<String, Object> out(Map<String, Object> a) {
		// Works on a copy, so removing the bookkeeping keys leaves the stored lot intact;
		// employeeId is "" when nobody has bid, and yardName is "" when the yard is missing.
		Map<String, Object> m = new LinkedHashMap<>(a);
		m.keySet().removeAll(List.of("pics", "beginOffsetMinutes", "endOffsetMinutes", "settled"));
		m.put("employeeId", s(a.get("employeeId")));
		Map<String, Object> y = st.row("yard", "id", a.get("yardId"));
		m.put("yardName", y == null ? "" : y.get("name"));
		return m;
	}

	/** Lots that pass a test: running first, then coming, then ended. */
	private static Object lots(Req r, Predicate<Map<String, Object>> test) {
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> all = sorted(st.table("auction"), "auctionId", false);
		// Sorted by id first, then by state text; List.sort is stable, so lots stay in id order
		// within "1" running, "2" coming and "3" ended.
		all.sort(Comparator.comparing(a -> s(a.get("proceedState"))));
		for (Map<String, Object> a : all)
			if (test.test(a))
				out.add(out(a));
		return ok("data", page(out, r));
	}

	/** The fur-parameter filter: each value list comes as "a,b," ; price as "lo-hi" or "5000" (and above). */
	private static Object screen(Req r) {
		// "3000-5000" keeps prices from 3000 up to but not including 5000; "5000" and "5000-"
		// (split drops the trailing empty part) keep 5000 and above; "-5000", "a" and "1-2-3"
		// fail.
		String price = r.p("price", "").trim();
		long lo = 0, hi = Long.MAX_VALUE;
		if (!price.isEmpty()) {
			String[] p = price.split("-");
			if (!p[0].trim().matches("\\d+") || p.length > 2 || p.length == 2 && !p[1].trim().matches("\\d+"))
				return fail("价格区间有误");
			lo = Long.parseLong(p[0].trim());
			hi = p.length == 2 ? Long.parseLong(p[1].trim()) : hi;
		}
		long min = lo, max = hi;
		return lots(r, a -> {
			for (String k : FUR) {
				List<String> want = new ArrayList<>();
				// Blank entries are dropped, so "白,黑," asks for 白 or 黑.
				for (String v : r.p(k, "").split(","))
					if (!v.trim().isEmpty())
						want.add(v.trim());
				String has = s(a.get(k));
				// A key passes when nothing is asked for it, when the lot's value is asked for, or
				// when 其他 is asked and the value is none of the named options, an empty value
				// included.
				if (!want.isEmpty() && !want.contains(has) && !(want.contains("其他") && !OPTIONS.get(k).contains(has)))
					return false;
			}
			long now = num(a.get("currentPrice"));
			// Long.MAX_VALUE stands for no upper bound, so it is not applied as an exclusive
			// limit.
			return now >= min && (max == Long.MAX_VALUE || now < max);
		});
	}

	// --- margins and bids ---

	private static boolean paidMargin(Object user, Object auctionId) {
		// A margin counts as paid while held ("0") or transferred ("2"); unpaid ("9") and released
		// ("1") ones do not.
		for (Map<String, Object> m : st.rows("margin", "userCode", user))
			if (m.get("auctionId").equals(auctionId) && List.of("0", "2").contains(m.get("payState")))
				return true;
		return false;
	}

	private static Object saveMargin(Req r) {
		String user = r.p("userCode");
		Map<String, Object> a = lot(r.p("auctionNo"));
		if (user == null)
			return fail("请先登录");
		if (a == null)
			return fail("拍品不存在");
		if ("3".equals(a.get("proceedState")))
			return fail("拍卖已结束");
		if (r.p("consignee", "").isEmpty() || r.p("pca", "").isEmpty())
			return fail("请添加收货地址！");
		Map<String, Object> m = null;
		// The last of this user's margins for the lot is the one checked.
		for (Map<String, Object> x : st.rows("margin", "userCode", user))
			if (x.get("auctionId").equals(a.get("auctionId")))
				m = x;
		// An unpaid margin ("9") is reused with its address refreshed, so asking again returns the
		// same marginNo instead of making a second row.
		if (m != null && !"9".equals(m.get("payState")))
			return fail("您已缴纳该拍品的保证金");
		if (m == null) {
			m = st.insert("margin", "marginId", map("userCode", user, "auctionId", a.get("auctionId"), "typeName", a.get("auctName"),
					"payment", a.get("margin"), "addDate", now(), "payState", "9"));
			// marginNo comes from marginId, so 3 gives BZ00000003; unionPay and paid look margins
			// up by it.
			m.put("marginNo", String.format("BZ%08d", num(m.get("marginId"))));
		}
		for (String k : new String[] {"consignee", "phone", "postCode", "pca"})
			m.put(k, r.p(k, ""));
		return ok("marginNo", m.get("marginNo"));
	}

	private static Object bid(Req r, boolean auto) {
		String user = r.p("employeeId");
		Map<String, Object> a = lot(r.p("auctionId"));
		if (user == null)
			return fail("请先登录");
		if (a == null)
			return fail("拍品不存在");
		if (!"1".equals(a.get("proceedState")))
			return fail("2".equals(a.get("proceedState")) ? "拍卖尚未开始" : "拍卖已结束");
		if (!paidMargin(user, a.get("auctionId")))
			return fail("请先缴纳保证金");
		// Prices must be plain digits; an automatic bid also needs a bidMaxPrice in digits.
		if (!r.p("currentPrice", "").matches("\\d+") || auto && !r.p("bidMaxPrice", "").matches("\\d+"))
			return fail("出价金额有误");
		// The lowest accepted bid is the current price plus the rang step: 5000 and 100 need at
		// least 5100.
		long price = Long.parseLong(r.p("currentPrice")), least = num(a.get("currentPrice")) + num(a.get("rang"));
		// A bid below that, or an automatic bid above its own maximum, answers status "2" with the
		// current price and stores nothing.
		if (price < least || auto && price > Long.parseLong(r.p("bidMaxPrice")))
			return map("status", "2", "currentPrice", a.get("currentPrice"));
		// first stays true only if the user has no earlier bid on the lot, so attendPeople counts
		// bidders while bidTime counts bids.
		boolean first = true;
		for (Map<String, Object> x : st.rows("bid", "auctionId", a.get("auctionId")))
			first &= !user.equals(x.get("employeeId"));
		st.insert("bid", "bidId", map("auctionId", a.get("auctionId"), "employeeId", user, "price", String.valueOf(price), "auto", auto ? "1" : "0",
				"bidMaxPrice", r.p("bidMaxPrice", ""), "addDate", now()));
		a.put("currentPrice", String.valueOf(price));
		a.put("employeeId", user);
		a.put("bidTime", String.valueOf(num(a.get("bidTime")) + 1));
		a.put("attendPeople", String.valueOf(num(a.get("attendPeople")) + (first ? 1 : 0)));
		return ok("currentPrice", a.get("currentPrice"));
	}

	// --- payment (margin: methodType "0", sale order: "1") ---

	private static Map<String, Object> order(String methodType, String no) {
		// methodType "1" finds a sale order by orderId; any other value finds a margin by
		// marginNo.
		return "1".equals(methodType) ? st.row("saleOrder", "orderId", no) : st.row("margin", "marginNo", no);
	}

	private static boolean unpaid(String methodType, Map<String, Object> o) {
		// Unpaid is "0" for a sale order but "9" for a margin, whose "0" means held.
		return ("1".equals(methodType) ? "0" : "9").equals(o.get("payState"));
	}

	/** UnionPay: a transaction number (tn) for an unpaid margin or sale order. */
	private static Object unionPay(Req r) {
		// The number is read from saleNo for a sale order and from marginNo for a margin;
		// methodType defaults to margin.
		String type = r.p("methodType", "0"), no = "1".equals(type) ? r.p("saleNo") : r.p("marginNo");
		Map<String, Object> o = order(type, no);
		if (o == null)
			return fail("订单不存在");
		if (!unpaid(type, o))
			return fail("订单无需支付");
		// An optional payment is compared after num truncates both sides, so "4200.00" matches
		// 4200.
		if (r.p("payment") != null && num(r.p("payment")) != num(o.get("payment")))
			return fail("支付金额与订单不符");
		String txnTime = fmt("yyyyMMddHHmmss", System.currentTimeMillis());
		Map<String, Object> t = st.insert("unionPay", "payId", map("orderNo", no, "methodType", type, "amount", o.get("payment"), "txnTime", txnTime, "state", "0"));
		// tn is the 14-digit txnTime followed by the 7-digit payId: payId 12 adds 0000012.
		t.put("tn", txnTime + String.format("%07d", num(t.get("payId"))));
		return ok("tn", t.get("tn"), "txnTime", txnTime);
	}

	/** The app reports a successful payment: UnionPay with the txnTime of an issued tn, Alipay with an empty txnTime. */
	private static Object paid(Req r) {
		String type = r.p("methodType", "0"), no = r.p("orderNo"), txnTime = r.p("txnTime", "");
		Map<String, Object> o = order(type, no), t = null;
		if (o == null)
			return fail("订单不存在");
		// With a txnTime the report must match an issued transaction of this order number and
		// type, which is then marked state "1"; an empty txnTime is taken as Alipay.
		if (!txnTime.isEmpty()) {
			for (Map<String, Object> x : st.rows("unionPay", "orderNo", no))
				if (x.get("methodType").equals(type) && x.get("txnTime").equals(txnTime))
					t = x;
			if (t == null)
				return fail("没有该笔银联交易");
			t.put("state", "1");
		}
		// Only an unpaid order changes, so a repeated report still answers ok and keeps the first
		// payment's details; a paid margin becomes held ("0") and a paid sale order "1".
		if (unpaid(type, o)) {
			o.put("payState", "1".equals(type) ? "1" : "0");
			o.put("payName", t == null ? "支付宝" : "银联");
			// An Alipay paymentNo is ALI, the current time and the order's own id.
			o.put("paymentNo", t == null ? "ALI" + fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + o.get("1".equals(type) ? "saleId" : "marginId") : t.get("tn"));
			o.put("payDate", now());
		}
		return ok();
	}

	// --- sale orders (won lots), refunds, evaluations ---

	private static Object saleOrders(Req r) {
		String pay = r.p("payState"), state = r.p("orderState"), user = r.p("userCode");
		if (user == null)
			return fail("请先登录");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> o : sorted(st.rows("saleOrder", "userCode", user), "saleId", true)) {
			// A given payState wins over orderState, and payState "1" keeps only orders not yet
			// shipped; orderState lists only paid orders, "3" giving received or evaluated ones
			// (sendState "2" or "3") and "4" refunds ("4" or "5"); with neither, every order is
			// kept.
			String p = s(o.get("payState")), send = s(o.get("sendState"));
			// payState "0" unpaid, "1" paid awaiting shipment; orderState "0" shipped, "3" received (to evaluate / evaluated), "4" refund
			boolean keep = pay != null ? p.equals(pay) && (!pay.equals("1") || send.equals("0"))
					: state == null || p.equals("1") && (state.equals("0") ? send.equals("1") : state.equals("3") ? List.of("2", "3").contains(send)
							: state.equals("4") ? List.of("4", "5").contains(send) : send.equals(state));
			if (keep) {
				Map<String, Object> a = st.row("auction", "auctionId", o.get("auctionId"));
				// The lot's fields default to "" and are filled in as text when the lot still
				// exists.
				Map<String, Object> m = map("auctionId", o.get("auctionId"), "url", "", "auctName", "", "createId", "", "createName", "", "leatherId", "");
				if (a != null)
					for (String k : m.keySet())
						m.put(k, s(a.get(k)));
				for (String k : new String[] {"payment", "bidPrice", "margin", "payState", "sendState", "orderId", "sendName", "sendNo", "payName", "paymentNo", "evaluationState"})
					m.put(k, s(o.get(k)));
				out.add(m);
			}
		}
		return ok("rows", page(out, r));
	}

	private static Object refund(Req r) {
		Map<String, Object> o = st.row("saleOrder", "orderId", r.p("orderNo"));
		// userCode is optional; an order of another user is reported as missing.
		if (o == null || r.p("userCode") != null && !r.p("userCode").equals(o.get("userCode")))
			return fail("订单不存在");
		if (r.p("reason", "").trim().isEmpty())
			return fail("请输入退款原因！");
		// A refund needs a paid order whose sendState is "0" to "3"; fromSendState keeps that
		// state, and the order moves to "4".
		if (!"1".equals(o.get("payState")) || !List.of("0", "1", "2", "3").contains(s(o.get("sendState"))))
			return fail("订单当前状态不能申请退款");
		Map<String, Object> c = map("orderNo", o.get("orderId"), "userCode", o.get("userCode"), "fromSendState", o.get("sendState"), "addDate", now());
		for (String k : new String[] {"userName", "money", "paymentNo", "payType", "reason", "coption", "state"})
			c.put(k, r.p(k, ""));
		st.insert("cancelOrder", "cancelId", c);
		o.put("sendState", "4");
		return ok();
	}

	private static Object evaluate(Req r) {
		Map<String, Object> o = null;
		// The last paid order of this user for the lot is taken.
		for (Map<String, Object> x : st.rows("saleOrder", "userCode", r.p("userId")))
			if (x.get("auctionId").equals(r.p("auctionId")) && "1".equals(x.get("payState")))
				o = x;
		if (o == null)
			return fail("没有该拍品的订单");
		// Evaluation needs a received order ("2"); "3" means it was already evaluated, which is
		// the state this step leaves it in.
		if (!"2".equals(o.get("sendState")))
			return fail("3".equals(o.get("sendState")) ? "您已评价过该拍品" : "确认收货后才能评价");
		for (String k : new String[] {"leatherStars", "busStars"})
			if (!r.p(k, "").matches("[1-5]"))
				return fail("请打分（1-5星）！");
		if (r.p("leatherContent", "").trim().isEmpty() || r.p("busContent", "").trim().isEmpty())
			return fail("评论内容不能为空！");
		Map<String, Object> e = map("userId", r.p("userId"), "auctionId", r.p("auctionId"), "eType", "1", "addDate", now());
		for (String k : new String[] {"nickName", "leatherNo", "leatherStars", "leatherContent", "busNo", "busStars", "busContent"})
			e.put(k, r.p(k, ""));
		st.insert("evaluation", "evaluationId", e);
		o.put("sendState", "3");
		o.put("evaluationState", "1");
		return ok();
	}

	// --- little helpers ---

	private static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/**
	 * Parses as a double and truncates toward zero: "12.9" gives 12, "-3.7" gives -3, and blank or
	 * non-numeric text gives 0.
	 */
	private static long num(Object o) {
		try {
			return (long) Double.parseDouble(s(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(String pattern, long millis) {
		// Uses the JVM's default time zone, as time() does when it parses the text back.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private static String now() {
		return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	private static long time(Object text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(text)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A copy of the rows ordered by a numeric key. */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key, boolean newestFirst) {
		// Values that are not numbers sort as 0; the list passed in keeps its order.
		List<Map<String, Object>> out = new ArrayList<>(rows);
		Comparator<Map<String, Object>> c = Comparator.comparingLong(m -> num(m.get(key)));
		out.sort(newestFirst ? c.reversed() : c);
		return out;
	}
}
