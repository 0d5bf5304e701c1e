/*
 * Part of the stand-in backend (see Backend): the shopping cart (table cart) and
 * mall orders (table mallOrder: one settlement order per seller with its lines).
 * orderState: "0" provisional (addOrder/orderGeneration, not listed) → goodsReceipt
 * "5" awaiting payment (online; confirmed again when the user pays another way) or "1" (offline, payDate null) → callbackPayment
 * "1" paid → "2" shipped → orderConfirm "3" → orderComment "9"; cancelOrder 5 → 7;
 * salesReturn 1/2 → 8 (→ "4" returned, seller side).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.Backend.fail;
import static stubserver.Backend.image;
import static stubserver.Backend.map;
import static stubserver.Backend.ok;
import static stubserver.Backend.page;
import static stubserver.MallApi.num;
import static stubserver.MallApi.now;
import static stubserver.MallApi.str;

final class OrderApi {
	private static Store st;
	private static final AtomicInteger SERIAL = new AtomicInteger();

	static void register(Backend b) {
		st = b.store;
		b.on("shopping/insertShopping", r -> {
			String user = r.p("userCode"), id = r.p("leatherId");
			int n = num(r.p("buyNum"));
			Map<String, Object> c = st.row("commodity", "saleId", id);
			if (user == null)
				return fail("请先登录");
			if (c == null || !"1".equals(c.get("state")))
				return fail("商品不存在或已下架");
			Map<String, Object> line = cartLine(user, id);
			int total = n + (line == null ? 0 : num(line.get("buynum")));
			if (n < 1 || total > 999)
				return fail("购买数量应在1到999之间");
			if (total > num(c.get("saleCount")))
				return fail("库存不足");
			if (line == null)
				st.insert("cart", "shoppid", map("userCode", user, "leatherid", id, "sellerId", c.get("sellerId"), "buynum", String.valueOf(total), "adddate", now()));
			else
				line.put("buynum", String.valueOf(total));
			return ok();
		});
		b.on("shopping/queryShoppingByPage", r -> {
			if (r.p("userCode") == null)
				return fail("请先登录");
			Map<String, Object> out = ok();
			for (Map<String, Object> line : st.rows("cart", "userCode", r.p("userCode"))) {
				Map<String, Object> c = st.row("commodity", "saleId", line.get("leatherid"));
				if (c != null)
					group(out, c).add(item(line, c, "totlepirce"));
			}
			return out;
		});
		b.on("shopping/editNum", r -> {
			Map<String, Object> line = st.row("cart", "shoppid", r.p("shoppId"));
			int n = num(r.p("buyNum"));
			if (line == null)
				return fail("购物车中没有该商品");
			if (n < 1 || n > 999)
				return fail("购买数量应在1到999之间");
			line.put("buynum", String.valueOf(n));
			return ok();
		});
		b.on("shopping/del", r -> {
			Map<String, Object> line = st.row("cart", "shoppid", r.p("shoppId"));
			return line != null && st.table("cart").remove(line) ? ok() : fail("购物车中没有该商品");
		});
		b.on("settlementorder/addOrder", OrderApi::addOrder);
		b.on("settlementorder/orderGeneration", r -> {
			Map<String, Object> c = st.row("commodity", "saleId", r.p("leatherId"));
			int n = num(r.p("buyNum"));
			String error = r.p("userCode") == null ? "请先登录" : c == null || !"1".equals(c.get("state")) ? "商品不存在或已下架"
					: n < 1 || n > 999 ? "购买数量应在1到999之间" : n > num(c.get("saleCount")) ? "库存不足" : null;
			if (error != null) {
				Map<String, Object> f = fail(error);
				f.put("orderId", "");
				return f;
			}
			Map<String, Object> o = order(r.p("userCode"), c.get("sellerId"));
			lines(o).add(map("leatherId", c.get("saleId"), "buyNum", String.valueOf(n), "leatherPrice", c.get("saleDwjg"), "shoppid", ""));
			Map<String, Object> out = ok("orderId", o.get("settlementId"), "sellerName", sellerName(c.get("sellerId")));
			out.putAll(item(map("leatherid", c.get("saleId"), "buynum", String.valueOf(n)), c, "pirce"));
			out.remove("shoppid");
			return out;
		});
		b.on("settlementorder/goodsReceipt", OrderApi::goodsReceipt);
		b.on("settlementorder/paymentSingle", r -> {
			List<Map<String, Object>> orders = orders(r.p("orderId"));
			String type = r.p("paymentType", "");
			if (orders == null)
				return fail("订单不存在");
			for (Map<String, Object> o : orders)
				if (!"5".equals(o.get("orderState")) && !(type.equals("4") && "1".equals(o.get("orderState")) && "4".equals(o.get("paymentType"))))
					return fail("订单状态不能支付");
			if (!Arrays.asList("1", "2", "4").contains(type))
				return fail("此支付功能正在开发，请选择其他支付方式");
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), serial = String.format("%05d", SERIAL.incrementAndGet());
			String no = "P" + time + serial, tn = time + "00" + serial;
			for (Map<String, Object> o : orders) {
				o.put("paymentType", type);
				if (type.equals("4"))
					o.put("orderState", "1");
				o.put("paymentNo", no);
				o.put("txnTime", time);
				o.put("tn", tn);
			}
			return type.equals("2") ? ok("paymentNo", no, "txnTime", time, "tn", tn) : ok("paymentNo", no);
		});
		b.on("settlementorder/callbackPayment", r -> {
			List<Map<String, Object>> paid = new ArrayList<>();
			for (Map<String, Object> o : st.rows("mallOrder", "paymentNo", r.p("orderNo")))
				if ("5".equals(o.get("orderState")) && (r.p("txnTime", "").isEmpty() || r.p("txnTime").equals(o.get("txnTime")))) // Alipay has no txnTime
					paid.add(o);
			if (paid.isEmpty())
				return fail("支付流水号不存在或已支付");
			for (Map<String, Object> o : paid) {
				o.put("orderState", "1");
				o.put("payDate", now());
			}
			return ok();
		});
		b.on("settlementorder/queryByOrderState", OrderApi::list);
		b.on("settlementorder/cancelOrder", r -> {
			Map<String, Object> o = move(r.p("orderId"), "7", "5");
			if (o != null)
				for (Map<String, Object> l : lines(o))
					stock(l, 1);
			return o == null ? fail("订单当前状态不能取消") : ok();
		});
		b.on("settlementorder/orderConfirm", r -> move(r.p("orderId"), "3", "2") == null ? fail("订单当前状态不能确认收货") : ok());
		b.on("settlementorder/salesReturn", r -> {
			Map<String, Object> o = st.row("mallOrder", "settlementId", r.p("orderId"));
			if (o == null || r.p("userId") != null && !r.p("userId").equals(o.get("userCode")))
				return fail("订单不存在");
			if (r.p("reason", "").trim().isEmpty())
				return fail("请输入退货原因");
			if (move(r.p("orderId"), "8", "1", "2") == null)
				return fail("订单当前状态不能退货");
			o.put("returnReason", r.p("reason"));
			return ok();
		});
		b.on("settlementorder/orderComment", OrderApi::comment);
		// the parcel tracking page that LogisticsInfoActivity loads (http://www.kuaidi100.com/query?type=..&postid=..): the records, newest first
		b.on("query", r -> {
			for (Map<String, Object> t : st.rows("tracking", "postid", r.p("postid")))
				if (t.get("type").equals(r.p("type"))) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> records = new ArrayList<>((List<Map<String, Object>>) t.get("records"));
					records.sort((x, y) -> str(y.get("time")).compareTo(str(x.get("time"))));
					StringBuilder page = new StringBuilder("<html><body>");
					for (Map<String, Object> rec : records)
						page.append("<p>").append(rec.get("time")).append(" ").append(rec.get("context")).append("</p>");
					return page.append("</body></html>").toString();
				}
			return "<html><body>暂无物流信息</body></html>";
		});
	}

	/** Cart rows of the chosen commodities → one provisional order per seller. */
	private static Object addOrder(Req r) {
		String user = r.p("userCode");
		if (user == null)
			return fail("请先登录");
		List<Map<String, Object>> chosen = new ArrayList<>();
		for (String id : MallApi.values(r.p("leatherId", ""))) {
			Map<String, Object> line = cartLine(user, id), c = st.row("commodity", "saleId", id);
			if (line == null)
				return fail("购物车中没有该商品");
			if (c == null || !"1".equals(c.get("state")))
				return fail("商品不存在或已下架");
			if (num(line.get("buynum")) > num(c.get("saleCount")))
				return fail(c.get("saleName") + "库存不足");
			chosen.add(line);
		}
		if (chosen.isEmpty())
			return fail("请选择需要结算的商品");
		Map<String, Object> data = new LinkedHashMap<>(), bySeller = new LinkedHashMap<>();
		for (Map<String, Object> line : chosen) {
			Map<String, Object> c = st.row("commodity", "saleId", line.get("leatherid"));
			@SuppressWarnings("unchecked")
			Map<String, Object> o = (Map<String, Object>) bySeller.computeIfAbsent(str(c.get("sellerId")), k -> order(user, k));
			lines(o).add(map("leatherId", c.get("saleId"), "buyNum", line.get("buynum"), "leatherPrice", c.get("saleDwjg"), "shoppid", line.get("shoppid")));
			Map<String, Object> row = item(line, c, "totlepirce");
			row.put("orderId", o.get("settlementId"));
			group(data, c).add(row);
		}
		return ok("data", data);
	}

	/** Confirms provisional orders: address and payment type; offline orders are placed at once; chosen cart rows leave the cart. */
	private static Object goodsReceipt(Req r) {
		List<Map<String, Object>> orders = orders(r.p("settlementId"));
		String type = r.p("paymentType", "");
		if (orders == null)
			return fail("订单不存在");
		if (!Arrays.asList("1", "2", "4").contains(type))
			return fail("此支付功能正在开发，请选择其他支付方式");
		if (r.p("person", "").trim().isEmpty() || r.p("address", "").trim().isEmpty())
			return fail("请添加收货地址");
		for (Map<String, Object> o : orders) {
			if (!"0".equals(o.get("orderState")) && !"5".equals(o.get("orderState")))
				return fail("订单已确认");
			for (Map<String, Object> l : lines(o)) {
				Map<String, Object> c = st.row("commodity", "saleId", l.get("leatherId"));
				if (c == null || num(l.get("buyNum")) > num(c.get("saleCount")))
					return fail("库存不足");
			}
		}
		for (Map<String, Object> o : orders) {
			if ("0".equals(o.get("orderState")))
				for (Map<String, Object> l : lines(o))
					stock(l, -1);
			o.putAll(map("orderState", type.equals("4") ? "1" : "5", "paymentType", type, "payDate", null, "consignee", r.p("person"), "phone", r.p("phone"),
					"address", r.p("address"), "postCode", r.p("code"), "addDate", now()));
		}
		String user = str(orders.get(0).get("userCode"));
		for (String id : MallApi.values(r.p("shoppIds", ""))) {
			Map<String, Object> line = st.row("cart", "shoppid", id);
			if (line != null && user.equals(line.get("userCode")))
				st.table("cart").remove(line);
		}
		return ok();
	}

	/** The user's orders (provisional ones left out), newest first, each {sellerName: [lines with the order's fields]}. */
	private static Object list(Req r) {
		String state = r.p("orderState", "");
		if (r.p("userCode") == null)
			return fail("请先登录");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> o : st.rows("mallOrder", "userCode", r.p("userCode")))
			if (!"0".equals(o.get("orderState")) && (state.isEmpty() || MallApi.values(state).contains(str(o.get("orderState")))))
				all.add(o);
		all.sort(Comparator.comparing((Map<String, Object> o) -> str(o.get("addDate"))).thenComparingInt(o -> num(o.get("settlementId"))).reversed());
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> o : page(all, r)) {
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> l : lines(o)) {
				Map<String, Object> c = st.row("commodity", "saleId", l.get("leatherId"));
				Map<String, Object> item = map("leatherId", l.get("leatherId"), "leatherType", c == null ? "" : c.get("saleFenlei"),
						"url", c == null ? "" : image(str(c.get("pic"))), "leatherName", c == null ? "" : c.get("saleName"), "leatherPrice", l.get("leatherPrice"),
						"buyNum", l.get("buyNum"), "leatherUnit", c == null ? "" : c.get("saleCsdw"), "sellerId", o.get("sellerId"), "sellerName", sellerName(o.get("sellerId")));
				for (String k : new String[] {"settlementId", "orderState", "payDate", "consignee", "phone", "postCode", "address", "logisticsNo", "logcompany", "paymentNo"})
					item.put(k, k.equals("payDate") ? o.get(k) : str(o.get(k)));
				items.add(item);
			}
			data.add(map(sellerName(o.get("sellerId")), items));
		}
		return ok("data", data);
	}

	/** Stores the comments of an order's lines and its seller (content = JSON array); the order is then done (3 → 9). */
	private static Object comment(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		try {
			for (JsonElement e : JsonParser.parseString(r.p("content", "")).getAsJsonArray()) {
				JsonObject j = e.getAsJsonObject();
				Map<String, Object> row = new LinkedHashMap<>();
				for (String k : new String[] {"settlementId", "leatherid", "sellerid", "usercode", "username", "score", "commonttext", "commontState"})
					row.put(k, j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "");
				rows.add(row);
			}
		} catch (RuntimeException e) {
			return fail("评论内容格式不正确");
		}
		if (rows.isEmpty())
			return fail("评论内容不能为空");
		List<Map<String, Object>> done = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> o = st.row("mallOrder", "settlementId", row.get("settlementId"));
			if (o == null || !"3".equals(o.get("orderState")) && !done.contains(o))
				return fail("订单当前状态不能评论");
			if (!done.contains(o))
				done.add(o);
		}
		for (Map<String, Object> row : rows) {
			Map<String, Object> user = st.row("employee", "id", row.get("usercode"));
			if (str(row.get("username")).length() < 4)
				row.put("username", user != null && str(user.get("phone")).length() >= 4 ? user.get("phone") : "匿名用户");
			row.put("score", String.valueOf(Math.max(1, Math.min(5, num(row.get("score"))))));
			row.put("adddate", now());
			st.insert("mallComment", "id", row);
		}
		for (Map<String, Object> o : done)
			o.put("orderState", "9");
		return ok();
	}

	// --- helpers ---

	private static Map<String, Object> cartLine(String user, String id) {
		for (Map<String, Object> l : st.rows("cart", "userCode", user))
			if (l.get("leatherid").equals(id))
				return l;
		return null;
	}

	/** A cart-style row (cart, addOrder, orderGeneration); the unit price goes under priceKey. */
	private static Map<String, Object> item(Map<String, Object> line, Map<String, Object> c, String priceKey) {
		return map("leatherid", c.get("saleId"), "shoppid", line.get("shoppid"), "url", image(str(c.get("pic"))), "saleFenlei", c.get("saleFenlei"),
				"salename", c.get("saleName"), priceKey, c.get("saleDwjg"), "saleCsdw", c.get("saleCsdw"), "buynum", line.get("buynum"));
	}

	/** The list under the seller-name key of a grouped answer. */
	@SuppressWarnings("unchecked")
	private static List<Object> group(Map<String, Object> out, Map<String, Object> c) {
		return (List<Object>) out.computeIfAbsent(sellerName(c.get("sellerId")), k -> new ArrayList<>());
	}

	private static String sellerName(Object id) {
		Map<String, Object> s = MallApi.seller(id);
		return s == null ? "商家" + id : str(s.get("sellername"));
	}

	private static Map<String, Object> order(String user, Object seller) {
		return st.insert("mallOrder", "settlementId", map("userCode", user, "sellerId", seller, "orderState", "0", "paymentType", "", "payDate", null, "paymentNo", "",
				"txnTime", "", "tn", "", "consignee", "", "phone", "", "postCode", "", "address", "", "logcompany", "", "logisticsNo", "", "addDate", now(), "lines", new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> lines(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("lines");
	}

	/** The orders of a comma-joined id list, or null when one is unknown. */
	private static List<Map<String, Object>> orders(String ids) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String id : MallApi.values(ids == null ? "" : ids)) {
			Map<String, Object> o = st.row("mallOrder", "settlementId", id);
			if (o == null)
				return null;
			out.add(o);
		}
		return out.isEmpty() ? null : out;
	}

	/** Moves an order to state `to` when it is in one of the `from` states; null otherwise. */
	private static Map<String, Object> move(String id, String to, String... from) {
		Map<String, Object> o = st.row("mallOrder", "settlementId", id);
		if (o == null || !Arrays.asList(from).contains(str(o.get("orderState"))))
			return null;
		o.put("orderState", to);
		return o;
	}

	/** Puts a line's count back into (sign 1) or takes it from (sign -1) the commodity's stock. */
	private static void stock(Map<String, Object> line, int sign) {
		Map<String, Object> c = st.row("commodity", "saleId", line.get("leatherId"));
		if (c != null)
			c.put("saleCount", String.valueOf(num(c.get("saleCount")) + sign * num(line.get("buyNum"))));
	}
}
