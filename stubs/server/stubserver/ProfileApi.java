/*
 * Part of the stand-in backend (see Backend): the user's profile, avatar, bank
 * card, shipping addresses, regions and feedback. Tables: employee, address,
 * region, feedback.
 */
package stubserver;

import java.util.List;
import java.util.Map;

final class ProfileApi {
	private static final String[] ADDRESS = {"id", "consignee", "phone", "pca", "postCode", "address", "isDef", "province", "city", "area"};
	private static final String[] PROFILE = {"userName", "email", "companyName", "requirement"};
	private static final String[] CARD = {"bankName", "bankCode", "eNo"};

	static void register(Backend b) {
		Store s = b.store;
		b.on("employee/findById", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("id"));
			return u == null ? Backend.fail("用户不存在！") : Backend.ok("pic", u.get("pic"));
		});
		b.on("employee/imageUpload", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("id"));
			byte[] img = r.file("userImage");
			if (u == null)
				return Backend.fail("用户不存在！");
			if (img == null || img.length == 0)
				return Backend.fail("请选择要上传的头像！");
			String path = "/upload/" + u.get("id") + "-" + (s.files.size() + 1) + ".jpg";
			s.files.put(path, img);
			u.put("pic", "http://img.shop.example" + path);
			return Backend.ok("pic", u.get("pic"));
		});
		b.on("employee/findEmployee", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("userId"));
			return u == null ? Backend.fail("用户不存在！") : Backend.ok("emp", AccountApi.pick(u, PROFILE));
		});
		b.on("employee/updateEmployee", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("id"));
			if (u == null)
				return Backend.fail("用户不存在！");
			for (String k : PROFILE)
				if (r.p(k) != null)
					u.put(k, r.p(k));
			return Backend.ok();
		});
		b.on("employee/viewBank", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("userId"));
			if (u == null)
				return Backend.fail("用户不存在！");
			if (u.get("bankCode") == null || "".equals(u.get("bankCode")))
				return Backend.map("status", "2");
			Map<String, Object> card = AccountApi.pick(u, CARD);
			card.put("userName", u.get("cardName"));
			return Backend.ok("employee", card);
		});
		b.on("employee/updateBank", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("id"));
			if (u == null)
				return Backend.fail("用户不存在！");
			String holder = r.p("userName", ""), bank = r.p("bankName", ""), code = r.p("bankCode", ""), eNo = r.p("eNo", "");
			boolean clear = (holder + bank + code + eNo).isEmpty();
			if (!clear && (holder.isEmpty() || bank.isEmpty() || code.isEmpty() || eNo.isEmpty()))
				return Backend.fail("请填写完整的银行卡信息！");
			u.put("cardName", holder);
			u.put("bankName", bank);
			u.put("bankCode", code);
			u.put("eNo", eNo);
			return Backend.ok();
		});

		b.on("add/getListAdd", r -> r.p("userId") == null ? Backend.fail("请先登录！")
				: Backend.ok("addlist", AccountApi.pick(s.rows("address", "userId", r.p("userId")), ADDRESS)));
		b.on("add/getDefAdd", r -> {
			if (r.p("userId") == null)
				return Backend.fail("请先登录！");
			for (Map<String, Object> a : s.rows("address", "userId", r.p("userId")))
				if ("1".equals(a.get("isDef")))
					return Backend.ok("defAdd", AccountApi.pick(a, ADDRESS));
			return Backend.map("status", "2");
		});
		b.on("add/saveAddress", r -> {
			String user = r.p("userId");
			if (user == null || s.row("employee", "id", user) == null)
				return Backend.fail("请先登录！");
			List<Map<String, Object>> mine = s.rows("address", "userId", user);
			if (r.p("consignee", "").isEmpty() || r.p("phone", "").isEmpty() || r.p("address", "").isEmpty())
				return Backend.fail("请填写完整的收货地址！");
			if (mine.size() >= 10)
				return Backend.fail("最多添加十个地址！");
			Map<String, Object> a = Backend.map("userId", user, "isDef", mine.isEmpty() ? "1" : "0");
			fill(a, r);
			return Backend.ok("id", s.insert("address", "id", a).get("id"));
		});
		b.on("add/updateAdd", r -> {
			Map<String, Object> a = s.row("address", "id", r.p("id"));
			if (a == null || (r.p("userId") != null && !r.p("userId").equals(a.get("userId"))))
				return Backend.fail("该地址不存在！");
			fill(a, r);
			return Backend.ok();
		});
		b.on("add/delAdd", r -> {
			Map<String, Object> a = s.row("address", "id", r.p("addressId"));
			if (a == null)
				return Backend.fail("该地址不存在！");
			s.table("address").remove(a);
			return Backend.ok();
		});
		b.on("add/setDefAdd", r -> {
			Map<String, Object> a = s.row("address", "id", r.p("addressId"));
			if (a == null || !a.get("userId").equals(r.p("userId")))
				return Backend.fail("该地址不存在！");
			for (Map<String, Object> x : s.rows("address", "userId", a.get("userId")))
				x.put("isDef", x == a ? "1" : "0");
			return Backend.ok();
		});
		b.on("add/getProvince", r -> Backend.ok("list", AccountApi.pick(s.rows("region", "level", "1"), "code", "name")));
		b.on("add/getCity", r -> {
			String level = "2".equals(r.p("type")) ? "3" : "2";
			List<Map<String, Object>> kids = s.rows("region", "parent", r.p("code"));
			kids.removeIf(x -> !level.equals(x.get("level")));
			return Backend.ok("list", AccountApi.pick(kids, "code", "name"));
		});

		b.on("feed/saveFeedBack", r -> {
			Map<String, Object> u = s.row("employee", "id", r.p("userId"));
			if (u == null)
				return Backend.fail("请先登录！");
			if (r.p("content", "").trim().isEmpty())
				return Backend.fail("反馈内容不能为空！");
			s.insert("feedback", "id", Backend.map("userId", u.get("id"), "nickName", r.p("nickName"),
					"content", r.p("content"), "time", AccountApi.now()));
			return Backend.ok();
		});
	}

	/** Copies the address fields the request carries (a field left out keeps its value). */
	private static void fill(Map<String, Object> a, Req r) {
		for (int i = 1; i < ADDRESS.length; i++)
			if (i != 6 && r.p(ADDRESS[i]) != null)
				a.put(ADDRESS[i], r.p(ADDRESS[i]));
	}
}
