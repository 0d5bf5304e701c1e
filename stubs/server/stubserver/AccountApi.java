/*
 * Part of the stand-in backend (see Backend): accounts (verification code,
 * register, login, password, logout), adverts, the location log and the map
 * service's reverse geocoder. Tables: employee, identCode, advert, log, region.
 */
package stubserver;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Registers request handlers on a Backend; the handlers read their parameters through Req.p, look
 * up or change rows of the shared Store and answer with Backend.ok or Backend.fail. Login and
 * logout both work on the employee row: login stores the caller's imei and logout blanks it. The
 * geocoder path builds its own JSON with Gson, picking the seeded region rows nearest to the given
 * point. pick and now are package-private helpers giving row copies and the current time as text.
 */
final class AccountApi {
	static void register(Backend b) {
		Store s = b.store;
		b.on("employee/getIdentCode", r -> {
			String phone = r.p("phone");
			if (phone == null || phone.isEmpty())
				return Backend.fail("请输入手机号！");
			// handleType "0" refuses a phone that is already registered and "1" one that is not;
			// any other value, or none, passes both checks.
			boolean known = s.row("employee", "phone", phone) != null;
			if ("0".equals(r.p("handleType")) && known)
				return Backend.fail("该手机号已注册！");
			if ("1".equals(r.p("handleType")) && !known)
				return Backend.fail("该手机号尚未注册！");
			// nextInt's upper bound is exclusive, so the code always has six digits, 100000 to
			// 999999; it is also sent back in the answer.
			String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
			// Dropping the phone's earlier codes first leaves at most one stored code per phone.
			s.table("identCode").removeIf(x -> phone.equals(x.get("phone")));
			s.insert("identCode", "id", Backend.map("phone", phone, "code", code, "handleType", r.p("handleType", "0"), "time", now()));
			return Backend.ok("identCode", code);
		});
		b.on("employee/saveEmployee", r -> {
			String phone = r.p("phone"), pwd = r.p("pwd");
			if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty())
				return Backend.fail("请输入手机号和密码！");
			if (s.row("employee", "phone", phone) != null)
				return Backend.fail("该手机号已注册！");
			// type defaults to "3" and state to "1", the only state login accepts; the other
			// fields start blank, and pic starts as null.
			s.insert("employee", "id", Backend.map("phone", phone, "password", pwd, "type", r.p("type", "3"), "state", r.p("state", "1"),
					"imei", "", "pic", null, "userName", "", "email", "", "companyName", "", "requirement", "",
					"cardName", "", "bankName", "", "bankCode", "", "eNo", ""));
			return Backend.ok();
		});
		b.on("employee/findEmployeeById", r -> {
			Map<String, Object> u = s.row("employee", "phone", r.p("phone"));
			if (u == null)
				return Backend.fail("该手机号尚未注册！");
			// Login compares the stored plain password with the "password" parameter, while
			// registration and reset take it from "pwd".
			if (!u.get("password").equals(r.p("password")))
				return Backend.fail("密码错误！");
			// The account type is checked only when the caller sends one.
			if (r.p("type") != null && !r.p("type").equals(u.get("type")))
				return Backend.fail("该账号不能在此登录！");
			if (!"1".equals(u.get("state")))
				return Backend.fail("该账号已停用！");
			u.put("imei", r.p("imei", ""));
			return Backend.ok("id", u.get("id"), "pic", u.get("pic"));
		});
		b.on("employee/resetPassword", r -> {
			Map<String, Object> u = s.row("employee", "phone", r.p("phone"));
			if (u == null)
				return Backend.fail("该手机号尚未注册！");
			if (r.p("pwd") == null || r.p("pwd").isEmpty())
				return Backend.fail("请输入密码！");
			u.put("password", r.p("pwd"));
			return Backend.ok();
		});
		b.on("employee/logout", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("id"));
			if (u == null)
				return Backend.fail("用户不存在！");
			u.put("imei", "");
			return Backend.ok();
		});
		// Each advert is cut down to its picUrl, which is "" when missing.
		b.on("advert/getAllAdverts", r -> Backend.ok("advertList", pick(s.table("advert"), "picUrl")));
		b.on("log/insertLog", r -> {
			if (r.p("location") == null)
				return Backend.fail("缺少位置信息！");
			s.insert("log", "id", Backend.map("phone", r.p("phone", ""), "location", r.p("location"), "time", now()));
			return Backend.ok();
		});
		b.on("geocoder/v2", r -> geocode(s, r));
	}

	/** Reverse geocoder as the map service answers it: nearest seeded city (and its nearest area); JSONP when a callback is named. */
	private static String geocode(Store s, Req r) {
		Map<String, Object> out;
		double lat, lng;
		try {
			// Any runtime error while reading "lat,lng", such as a missing parameter, one number
			// only or a non-number, makes both NaN, which leads to the status 2 answer.
			String[] ll = r.p("location").split(",");
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			lat = lng = Double.NaN;
		}
		Map<String, Object> city = Double.isNaN(lat) ? null : nearest(s.rows("region", "level", "2"), lat, lng);
		if (city == null) {
			out = Backend.map("status", 2, "message", "Request Parameter Error:location error");
		} else {
			// Areas are the region rows whose parent is the city's code; when none of them has
			// coordinates, the district is empty.
			Map<String, Object> area = nearest(s.rows("region", "parent", city.get("code")), lat, lng);
			// The city's parent code must name a region row; that row's name is the province.
			String province = String.valueOf(s.row("region", "code", city.get("parent")).get("name"));
			String cityName = (String) city.get("name"), district = area == null ? "" : (String) area.get("name");
			// A province named like its city is left out: province 北京市, city 北京市 and district 朝阳区
			// give 北京市朝阳区.
			out = Backend.map("status", 0, "result", Backend.map("location", Backend.map("lng", lng, "lat", lat),
					"formatted_address", (province.equals(cityName) ? "" : province) + cityName + district,
					"addressComponent", Backend.map("province", province, "city", cityName, "district", district)));
		}
		String json = new GsonBuilder().create().toJson(out);
		String cb = r.p("callback");
		// With callback=cb the body becomes cb&&cb({...}), so the page calls the function only if
		// it exists.
		return cb == null || cb.isEmpty() ? json : cb + "&&" + cb + "(" + json + ")";
	}

	/**
	 * Compares squared flat distances in degrees, which keep the order of the distances
	 * themselves, so no square root is needed; rows without lat are skipped, and null comes back
	 * when none is left.
	 */
	private static Map<String, Object> nearest(List<Map<String, Object>> rows, double lat, double lng) {
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, Object> x : rows) {
			if (x.get("lat") == null)
				continue;
			double dy = Double.parseDouble((String) x.get("lat")) - lat;
			// Scaling the longitude gap by cos(lat) shrinks it as meridians converge: at latitude
			// 60 one degree of longitude counts as half a degree.
			double dx = (Double.parseDouble((String) x.get("lng")) - lng) * Math.cos(Math.toRadians(lat));
			// Strict < keeps the first of equally near rows.
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = x;
			}
		}
		return best;
	}

	/** Copies of rows with only the given keys; a missing value becomes "". */
	static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
		List<Map<String, Object>> out = new java.util.ArrayList<>();
		for (Map<String, Object> x : rows)
			out.add(pick(x, keys));
		return out;
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, row.get(k) == null ? "" : row.get(k));
		return m;
	}

	static String now() {
		// Formatted in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
