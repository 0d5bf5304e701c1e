/*
 * Part of the stand-in backend (see Backend): the mall — commodities, sellers,
 * favourites, hot search words and mall comments. Tables: seller, commodity,
 * favourite, hotsearch, mallComment (seed/*.json); favourites of type 1 read the
 * auction table. Also holds the little helpers OrderApi and InspectorApi share.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Backend.fail;
import static stubserver.Backend.image;
import static stubserver.Backend.map;
import static stubserver.Backend.ok;
import static stubserver.Backend.page;

final class MallApi {
	static Store st;
	private static final List<String> PZ = Arrays.asList("水貂", "狐狸", "貉子", "獭兔");
	private static final String[] MULTI = {"saleLy", "saleXb", "saleYs", "saleJb", "saleCc", "salePz1", "saleMf", "saleQxd", "saleFenlei"};

	static void register(Backend b) {
		st = b.store;
		b.on("commodity/queryCommodityForPage", MallApi::commodities);
		b.on("commodity/queryObjectByID", r -> {
			Map<String, Object> c = st.row("commodity", "saleId", r.p("saleId"));
			return c == null ? fail("商品不存在") : detail(c);
		});
		b.on("seller/sellerList", MallApi::sellers);
		b.on("seller/shopProfile", r -> {
			Map<String, Object> s = st.row("seller", "sellerid", r.p("sellerId"));
			if (s == null)
				return fail("商家不存在");
			boolean has = !str(s.get("profile")).isEmpty();
			return ok("url", has ? "http://" + (r.host == null ? "www.shop.example" : r.host) + "/mobi/seller/profilePage.mobi?sellerId=" + s.get("sellerid") : null);
		});
		b.on("seller/profilePage", r -> {
			Map<String, Object> s = st.row("seller", "sellerid", r.p("sellerId"));
			String name = s == null ? "商家不存在" : html(s.get("sellername")), text = s == null ? "" : html(s.get("profile"));
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3><p>" + text + "</p>"
					+ (s == null ? "" : "<p>电话：" + html(s.get("phone")) + "</p>") + "</body></html>";
		});
		b.on("favourite/saveFavourite", r -> {
			String user = r.p("employeeId"), type = r.p("type"), id = r.p("auctionId");
			if (user == null)
				return fail("请先登录");
			if (target(type, id) == null)
				return fail("收藏对象不存在");
			if (favourite(user, type, id) == null)
				st.insert("favourite", "id", map("employeeId", user, "type", type, "targetId", id, "addDate", now()));
			return ok();
		});
		b.on("favourite/deleteFavourite", r -> {
			Map<String, Object> f = favourite(r.p("employeeId"), r.p("type"), r.p("auctionId"));
			if (f == null)
				return fail("尚未收藏");
			st.table("favourite").remove(f);
			return ok();
		});
		b.on("favourite/isExitFavourite", r -> favourite(r.p("userId"), r.p("type"), r.p("auctionId")) == null ? map("status", "0") : ok());
		b.on("favourite/findFavouriteList", MallApi::favourites);
		b.on("hotsearch/queryHotList", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> h : st.table("hotsearch"))
				rows.add(map("hotName", h.get("hotName")));
			return ok("rows", rows);
		});
		b.on("settlementorder/queryorderComment", r -> {
			String type = r.p("type", ""), uid = r.p("uid");
			if (!type.equals("1") && !type.equals("2") || uid == null)
				return fail("参数不正确");
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> c : st.table("mallComment"))
				if (type.equals(c.get("commontState")) && uid.equals(c.get(type.equals("1") ? "leatherid" : "sellerid")))
					all.add(c);
			all.sort(Comparator.comparing((Map<String, Object> c) -> str(c.get("adddate"))).reversed());
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : page(all, r))
				rows.add(map("username", c.get("username"), "score", c.get("score"), "adddate", c.get("adddate"), "commonttext", c.get("commonttext")));
			return ok("data", rows);
		});
	}

	/** Mall list: on-shelf commodities, filtered by seller, name (or pelt type), price and the pelt parameters (SQL-quoted lists 'a','b'), sorted. */
	private static Object commodities(Req r) {
		List<Predicate<Map<String, Object>>> tests = new ArrayList<>();
		tests.add(c -> "1".equals(c.get("state")));
		String seller = r.p("sellerId"), name = r.p("saleName"), pz = r.p("salePz"), min = r.p("minPrice"), max = r.p("maxPrice"), price = r.p("price");
		if (seller != null)
			tests.add(c -> seller.equals(c.get("sellerId")));
		if (name != null && !name.trim().isEmpty())
			tests.add(c -> str(c.get("saleName")).contains(name.trim()) || str(c.get("salePz")).equals(name.trim()));
		if (pz != null && !pz.isEmpty())
			tests.add(c -> values(pz).contains("其他") ? !PZ.contains(str(c.get("salePz"))) : values(pz).contains(str(c.get("salePz"))));
		for (String k : MULTI) {
			String v = r.p(k);
			if (v != null && !v.isEmpty())
				tests.add(c -> values(v).contains(str(c.get(k))));
		}
		if (min != null && !min.isEmpty())
			tests.add(c -> num(c.get("saleDwjg")) >= num(min));
		if (max != null && !max.isEmpty())
			tests.add(c -> num(c.get("saleDwjg")) <= num(max));
		if (price != null && !price.isEmpty()) {
			String[] ends = price.replace("以上", "").split("-");
			tests.add(c -> num(c.get("saleDwjg")) >= num(ends[0]) && (ends.length < 2 || num(c.get("saleDwjg")) <= num(ends[1])));
		}
		String sort = r.p("sortName", "addDate");
		Comparator<Map<String, Object>> by;
		if (sort.equals("addDate"))
			by = Comparator.comparing(c -> str(c.get("adddate")));
		else if (sort.equals("sale_count"))
			by = Comparator.comparingInt(c -> num(c.get("saleCount")));
		else if (sort.equals("sale_dwjg"))
			by = Comparator.comparingInt(c -> num(c.get("saleDwjg")));
		else
			return fail("排序方式不正确");
		by = by.thenComparingInt(c -> num(c.get("saleId")));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> c : st.table("commodity"))
			if (tests.stream().allMatch(t -> t.test(c)))
				all.add(c);
		all.sort("ASC".equalsIgnoreCase(r.p("sortType")) ? by : by.reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> c : page(all, r))
			rows.add(map("saleId", c.get("saleId"), "url", image(str(c.get("pic"))), "saleName", c.get("saleName"), "saleDwjg", c.get("saleDwjg"),
					"saleCount", c.get("saleCount"), "saleCsdw", c.get("saleCsdw"), "adddate", c.get("adddate"), "saleFenlei", c.get("saleFenlei")));
		return ok("rows", rows);
	}

	/** Commodity detail (queryObjectByID, scanCodeBuy): sysFile pictures and the commodity with its seller and inspector. */
	static Map<String, Object> detail(Map<String, Object> c) {
		List<Object> files = new ArrayList<>();
		files.add(map("moduleType", "1", "url", image(str(c.get("pic")))));
		if (c.get("pics") instanceof List)
			for (Object p : (List<?>) c.get("pics"))
				files.add(map("moduleType", "2", "url", image(str(p))));
		Map<String, Object> s = seller(c.get("sellerId")), y = st.row("skiner", "id", c.get("ypsId"));
		Map<String, Object> m = map("sellerName", s == null ? null : s.get("sellername"), "score", s == null ? null : s.get("score"),
				"buyNum", s == null ? null : s.get("buyNum"), "saleYps", y == null ? null : y.get("name"));
		for (String k : new String[] {"saleId", "sellerId", "saleName", "adddate", "saleDwjg", "saleCsdw", "saleCount", "salePz", "saleLy", "saleYs", "salePz1",
				"saleCc", "saleJb", "saleQxd", "saleXb", "saleMf", "textfield", "ypsId", "saleFenlei"})
			m.put(k, c.get(k));
		return ok("sysFile", files, "commodity", m);
	}

	private static Object sellers(Req r) {
		String sort = r.p("sortName", "buyNum and sa.score"), name = r.p("saleName");
		Comparator<Map<String, Object>> buy = Comparator.comparingDouble(s -> dbl(s.get("buyNum"))), score = Comparator.comparingDouble(s -> dbl(s.get("score")));
		Comparator<Map<String, Object>> by = sort.equals("buyNum") ? buy : sort.equals("sa.score") ? score : sort.equals("buyNum and sa.score") ? buy.thenComparing(score) : null;
		if (by == null)
			return fail("排序方式不正确");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> s : st.table("seller"))
			if (name == null || str(s.get("sellername")).contains(name.trim()))
				all.add(s);
		by = by.thenComparingInt(s -> -num(s.get("sellerid")));
		all.sort("ASC".equalsIgnoreCase(r.p("sortType")) ? by : by.reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> s : page(all, r))
			rows.add(map("sellerid", s.get("sellerid"), "sellername", s.get("sellername"), "logo", image(str(s.get("logo"))), "score", s.get("score"), "buyNum", s.get("buyNum")));
		return ok("sellerDate", rows);
	}

	/** A favourite's target: type 1 an auction (auction table), 2 a commodity, 3 a seller. */
	private static Map<String, Object> target(String type, String id) {
		return "1".equals(type) ? st.row("auction", "auctionId", id) : "2".equals(type) ? st.row("commodity", "saleId", id) : "3".equals(type) ? seller(id) : null;
	}

	private static Map<String, Object> favourite(String user, String type, String id) {
		for (Map<String, Object> f : st.rows("favourite", "employeeId", user))
			if (f.get("type").equals(type) && f.get("targetId").equals(id))
				return f;
		return null;
	}

	private static Object favourites(Req r) {
		String user = r.p("employeeId"), type = r.p("type");
		if (user == null)
			return fail("请先登录");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> f : st.rows("favourite", "employeeId", user))
			if (f.get("type").equals(type) && target(type, str(f.get("targetId"))) != null)
				all.add(f);
		all.sort(Comparator.comparingInt((Map<String, Object> f) -> num(f.get("id"))).reversed());
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> f : page(all, r)) {
			Map<String, Object> t = target(type, str(f.get("targetId")));
			if (type.equals("1"))
				rows.add(map("auctionId", t.get("auctionId"), "url", t.get("url"), "auctionName", t.get("auctName"), "proceedState", t.get("proceedState")));
			else if (type.equals("2"))
				rows.add(map("cid", t.get("saleId"), "url", image(str(t.get("pic"))), "fenlei", t.get("saleFenlei"), "name", t.get("saleName"), "state", t.get("state")));
			else
				rows.add(map("cid", t.get("sellerid"), "name", t.get("sellername"), "url", image(str(t.get("logo"))), "score", t.get("score"), "buyNum", t.get("buyNum")));
		}
		return ok("favouriteList", rows);
	}

	// --- little helpers shared with OrderApi and InspectorApi ---

	static Map<String, Object> seller(Object id) {
		return st.row("seller", "sellerid", id);
	}

	/** The values of a filter sent as 'a','b' (or a,b,). */
	static List<String> values(String v) {
		List<String> out = new ArrayList<>();
		for (String x : v.split(","))
			if (!(x = x.trim().replaceAll("^'+|'+$", "").trim()).isEmpty())
				out.add(x);
		return out;
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** Integer value of a text, 0 when it is none. */
	static int num(Object o) {
		try {
			return (int) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(Object o) {
		try {
			return Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String html(Object o) {
		return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
