/*
 * Part of the stand-in backend (see Backend): fur inspectors (tables skiner,
 * skinerComment, skinerRecord) and fur certificates read from a QR code (table
 * furcert, keyed pcCode = the 20-char work-order code; a commodity carrying the
 * same workOrder is the listed pelt).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Backend.fail;
import static stubserver.Backend.image;
import static stubserver.Backend.map;
import static stubserver.Backend.ok;
import static stubserver.Backend.page;
import static stubserver.MallApi.str;

final class InspectorApi {
	private static Store st;
	private static final String[] FUR = {"pcCode", "pcState", "pcName", "pcNo", "pcType", "pcSource", "pcColor", "pcSize", "pcLevel", "pcClarity", "pcMaoFeng", "pcSex",
			"pcShippers", "pcCKNo", "pcCKName", "pcTel", "pcResume", "pcRecord", "pcWay", "pcPrice", "pcMessage"};

	static void register(Backend b) {
		st = b.store;
		b.on("skiner/findSkinerMobiList", r -> {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> s : page(st.table("skiner"), r))
				rows.add(map("id", s.get("id"), "name", s.get("name"), "resume", s.get("resume"), "userImages", image(str(s.get("pic")))));
			return ok("rows", rows);
		});
		b.on("skiner/findYanPiCommentList", r -> {
			if (st.row("skiner", "id", r.p("skinerId")) == null)
				return fail("验皮师不存在");
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : page(newest(st.rows("skinerComment", "skinerId", r.p("skinerId")), "addDate"), r))
				rows.add(map("stars1", c.get("stars1"), "addDate", c.get("addDate"), "comment1", c.get("comment1")));
			return ok("rows", rows);
		});
		b.on("skiner/findYanPiRecordList", r -> st.row("skiner", "id", r.p("skinerId")) == null ? fail("验皮师不存在") : ok("rows", records(r)));
		b.on("skiner/findYanPiAndRecord", r -> {
			Map<String, Object> s = st.row("skiner", "id", r.p("skinerId"));
			return s == null ? fail("验皮师不存在")
					: ok("yanpishi", map("id", s.get("id"), "name", s.get("name"), "resume", s.get("resume"), "userImages", image(str(s.get("pic")))), "rows", records(r));
		});
		b.on("TwoCode/getInfo", r -> {
			Map<String, Object> f = st.row("furcert", "pcCode", r.p("code"));
			return f == null ? fail("未找到该皮草信息") : ok("bean", fur(f));
		});
		b.on("settlementorder/scanCodeBuy", r -> {
			String code = r.p("workOrder");
			Map<String, Object> f = st.row("furcert", "pcCode", code), c = st.row("commodity", "workOrder", code);
			if (c != null && "1".equals(c.get("state"))) {
				Map<String, Object> out = MallApi.detail(c);
				out.put("leatherStatus", "1");
				return out;
			}
			if (f == null)
				return fail("未找到该工单号的皮草信息");
			String msg = !"1".equals(f.get("pcState")) ? "该皮草证书已失效" : c == null ? "该皮草尚未上架销售" : "该皮草已下架";
			return ok("leatherStatus", "0", "bean", fur(f), "msg", str(f.get("pcMessage")).isEmpty() ? msg : f.get("pcMessage"));
		});
	}

	private static List<Object> records(Req r) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> x : page(newest(st.rows("skinerRecord", "yanpiId", r.p("skinerId")), "addDate"), r))
			rows.add(map("id", x.get("id"), "yanpiId", x.get("yanpiId"), "yanpiName", x.get("yanpiName"), "pType", x.get("pType"), "pCount", x.get("pCount"), "addDate", x.get("addDate")));
		return rows;
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String dateKey) {
		rows.sort(Comparator.comparing((Map<String, Object> x) -> str(x.get(dateKey))).reversed());
		return rows;
	}

	/** A certificate as the FurParameter fields: pcUrl the cover, pcUrl1 two more pictures "a,b". */
	private static Map<String, Object> fur(Map<String, Object> f) {
		Map<String, Object> m = map("pcUrl", image(str(f.get("pic"))), "userImages", image(str(f.get("pic")) + "-owner"), "pcVideo", f.get("video"));
		for (String k : FUR)
			m.put(k, f.get(k));
		List<String> more = new ArrayList<>();
		if (f.get("pics") instanceof List)
			for (Object p : (List<?>) f.get("pics"))
				more.add(image(str(p)));
		m.put("pcUrl1", String.join(",", more));
		return m;
	}
}
