package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for the tax service's waybill SOAP 1.2 service (WayBillService.asmx), for tests and the
 * start example. It runs in-process on 127.0.0.1 at a free port (start(), url()); the app is pointed
 * at it through the "rs_url" pref of "My_settings". It answers only the operations RsGe_my calls,
 * in the reply shapes RsGe_my's substring parser reads, and keeps its state in memory: service
 * users, a tax-id register, units, error codes, bar codes and the waybills saved to it. The caller
 * fills that state with the add* methods or defaults(). A request must be well-formed XML (else
 * HTTP 400) and its values are read with their entities decoded; values are echoed unescaped, as
 * the app reads them.
 */
public class RsGeServer {
	/** Refusal codes; defaults() puts their texts in the error-code table. */
	public static final int ERR_USER = -101, ERR_NOT_FOUND = -102, ERR_STATUS = -103, ERR_TIN = -104,
			ERR_UNIT = -105, ERR_UN_ID = -106;

	public static class User {
		public String su, sp, unId, sUserId, tin;
	}

	public static class Goods {
		public long id;
		public String barCode, name, unitTxt = "";
		public int unitId, vatType, status = 1;
		public double qty, price, amount;
	}

	public class Waybill {
		public long id, parId;
		public int type, status, isConfirmed;
		public String number = "", sellerTin = "", sellerName = "", buyerTin = "", buyerName = "",
				startAddress = "", endAddress = "", driverTin = "", driverName = "", carNumber = "",
				beginDate = "", comment = "";
		public List<Goods> goods = new ArrayList<>();

		/** Adds a goods line with its own ID; the amount is quantity times price. */
		public Waybill addGoods(String barCode, String name, int unitId, double qty, double price) {
			synchronized (RsGeServer.this) {
				Goods g = new Goods();
				g.id = nextGoodsId++;
				g.barCode = barCode;
				g.name = name;
				g.unitId = unitId;
				g.unitTxt = nz(units.get(unitId));
				g.qty = qty;
				g.price = price;
				g.amount = round(qty * price);
				goods.add(g);
				return this;
			}
		}
	}

	private HttpServer http;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tins = new LinkedHashMap<>();
	private final Map<Integer, String> units = new LinkedHashMap<>();
	private final List<String[]> errors = new ArrayList<>();
	private final List<String[]> barCodes = new ArrayList<>();
	private final Map<Long, Waybill> waybills = new LinkedHashMap<>();
	private long nextId = 1001, nextGoodsId = 5001, nextNumber = 100000001;

	/** Starts an empty stand-in on 127.0.0.1 at a free port. */
	public static RsGeServer start() throws IOException {
		RsGeServer s = new RsGeServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to put in the app's "rs_url" pref. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/WayBillService/WayBillService.asmx";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized User addUser(String su, String sp, String unId, String sUserId, String tin) {
		User u = new User();
		u.su = su;
		u.sp = sp;
		u.unId = unId;
		u.sUserId = sUserId;
		u.tin = tin;
		users.put(su, u);
		return u;
	}

	public synchronized void addTin(String tin, String name) {
		tins.put(tin, name);
	}

	public synchronized void addUnit(int id, String name) {
		units.put(id, name);
	}

	public synchronized void addError(int id, String text, int type) {
		errors.add(new String[] {"" + id, text, "" + type});
	}

	public synchronized void addBarCode(String code, String name, int unitId, String unitTxt, int aId) {
		barCodes.add(new String[] {code, name, "" + unitId, unitTxt, "" + aId});
	}

	/**
	 * Adds a waybill as if the seller had saved it (e.g. an incoming one for the type-10 list, or a
	 * type-6 sub-waybill: set parId). Names come from the register; an active one gets a number.
	 * beginDate is "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss".
	 */
	public synchronized Waybill addWaybill(int type, int status, String sellerTin, String buyerTin, String beginDate) {
		Waybill w = new Waybill();
		w.id = nextId++;
		w.type = type;
		w.status = status;
		w.sellerTin = sellerTin;
		w.sellerName = nz(tins.get(sellerTin));
		w.buyerTin = buyerTin;
		w.buyerName = nz(tins.get(buyerTin));
		w.beginDate = beginDate;
		if (status > 0) w.number = "" + nextNumber++;
		waybills.put(w.id, w);
		return w;
	}

	public synchronized Waybill waybill(long id) {
		return waybills.get(id);
	}

	public synchronized List<Waybill> waybills() {
		return new ArrayList<>(waybills.values());
	}

	/**
	 * A compact data set: the app's default user "s22:12345678910"/"123456" (tax id 12345678910),
	 * a register with that firm, a client, a supplier and a driver, three units, the refusal texts,
	 * two bar codes, an incoming active waybill from the supplier, and an active type-4 waybill
	 * with one type-6 sub-waybill to the client.
	 */
	public synchronized RsGeServer defaults() {
		addUser("s22:12345678910", "123456", "731", "1452", "12345678910");
		addTin("12345678910", "შპს დისტრიბუცია");
		addTin("206322102", "შპს კლიენტი");
		addTin("404400400", "შპს მომწოდებელი");
		addTin("01001011111", "გიორგი ბერიძე");
		addUnit(1, "ცალი");
		addUnit(2, "კგ");
		addUnit(99, "სხვა");
		addError(ERR_USER, "მომხმარებელი ან პაროლი არასწორია", 1);
		addError(ERR_NOT_FOUND, "ზედნადები ვერ მოიძებნა", 1);
		addError(ERR_STATUS, "ზედნადების სტატუსი ამის საშუალებას არ იძლევა", 1);
		addError(ERR_TIN, "საიდენტიფიკაციო კოდი ვერ მოიძებნა", 1);
		addError(ERR_UNIT, "ერთეული ვერ მოიძებნა", 2);
		addError(ERR_UN_ID, "გამყიდველის უნიკალური ნომერი არასწორია", 1);
		addBarCode("4860001000017", "წყალი 0.5ლ", 1, "ცალი", 0);
		addBarCode("4860001000024", "შაქარი", 2, "კგ", 0);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Waybill in = addWaybill(2, 1, "404400400", "12345678910", today + "T09:00:00");
		in.startAddress = "თბილისი, საწყობი 1";
		in.endAddress = "თბილისი, მაღაზია 2";
		in.addGoods("4860001000017", "წყალი 0.5ლ", 1, 24, 0.8);
		Waybill dist = addWaybill(4, 1, "12345678910", "", today + "T08:00:00");
		dist.driverTin = "01001011111";
		dist.driverName = tins.get("01001011111");
		dist.carNumber = "AA-001-AA";
		dist.startAddress = "თბილისი, საწყობი 1";
		dist.addGoods("4860001000017", "წყალი 0.5ლ", 1, 48, 0.8);
		Waybill sub = addWaybill(6, 1, "12345678910", "206322102", today + "T10:00:00");
		sub.parId = dist.id;
		sub.endAddress = "ბათუმი, მაღაზია 3";
		sub.comment = "ობ:1";
		sub.addGoods("4860001000017", "წყალი 0.5ლ", 1, 12, 0.8);
		return this;
	}

	private void handle(HttpExchange x) throws IOException {
		String b = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(b)));
		} catch (Exception e) {
			x.sendResponseHeaders(400, -1);
			x.close();
			return;
		}
		int i = b.indexOf('<', b.indexOf("Body>") + 1);
		String op = b.substring(i + 1).split("[ />]", 2)[0];
		String r = reply(op, b);
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ (r == null ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code>"
						+ "<soap:Reason><soap:Text xml:lang=\"en\">Unknown operation</soap:Text></soap:Reason></soap:Fault>"
						: "<" + op + "Response xmlns=\"http://tempuri.org/\">" + r + "</" + op + "Response>")
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		x.sendResponseHeaders(r == null ? 500 : 200, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	/** The body of the operation's Response element, or null for an unknown operation. */
	private synchronized String reply(String op, String b) {
		User u = users.get(arg(b, "su"));
		if (u != null && !u.sp.equals(arg(b, "sp"))) u = null;
		Waybill w = u == null ? null : waybills.get(toLong(arg(b, "waybill_id")));
		boolean mine = w != null && w.sellerTin.equals(u.tin);
		boolean bought = w != null && w.buyerTin.equals(u.tin);
		switch (op) {
		case "chek_service_user":
			return res(op, u != null) + el("un_id", u == null ? "-1" : u.unId)
					+ el("s_user_id", u == null ? "-1" : u.sUserId);
		case "get_name_from_tin":
			return res(op, u == null ? "" : nz(tins.get(arg(b, "tin"))));
		case "get_waybill_units": {
			if (u == null) return res(op, "");
			StringBuilder s = new StringBuilder();
			for (Map.Entry<Integer, String> e : units.entrySet())
				s.append(el("WAYBILL_UNIT", el("ID", e.getKey()) + el("NAME", e.getValue())));
			return res(op, el("WAYBILL_UNITS", s));
		}
		case "get_error_codes": {
			if (u == null) return res(op, "");
			StringBuilder s = new StringBuilder();
			for (String[] e : errors)
				s.append(el("ERROR_CODE", el("ID", e[0]) + el("TEXT", e[1]) + el("TYPE", e[2])));
			return res(op, el("ERROR_CODES", s));
		}
		case "get_bar_codes": {
			if (u == null) return res(op, ERR_USER);
			StringBuilder s = new StringBuilder();
			int n = 0;
			for (String[] c : barCodes) {
				if (!c[0].startsWith(arg(b, "bar_code"))) continue;
				s.append(el("BAR_CODE", el("CODE", c[0]) + el("NAME", c[1]) + el("UNIT_ID", c[2])
						+ el("UNIT_TXT", c[3]) + el("A_ID", c[4])));
				n++;
			}
			// the items go beside the result: the app reads the result as a bare number
			return res(op, n) + s;
		}
		case "get_waybills":
		case "get_buyer_waybills":
		case "get_buyer_waybills_ex":
		case "get_waybill_goods_list": {
			StringBuilder s = new StringBuilder();
			if (u != null) for (Waybill v : list(op, b, u)) {
				if (!op.equals("get_waybill_goods_list")) s.append(el("WAYBILL", head(v)));
				else for (Goods g : v.goods)
					s.append(el("WAYBILL", el("TYPE", v.type) + el("STATUS", v.status)
							+ el("WAYBILL_NUMBER", v.number) + el("BUYER_TIN", v.buyerTin)
							+ el("BEGIN_DATE", v.beginDate) + goods(g)));
			}
			return res(op, el("WAYBILL_LIST", s));
		}
		case "get_waybill": {
			if (!mine && !bought) return res(op, el("STATUS", ERR_NOT_FOUND));
			StringBuilder g = new StringBuilder(), sub = new StringBuilder();
			for (Goods x : w.goods) g.append(el("GOODS", goods(x)));
			if (w.type == 4) for (Waybill v : waybills.values()) {
				if (v.type != 6 || v.parId != w.id) continue;
				double q = 0;
				for (Goods x : v.goods) q += x.qty;
				sub.append(el("SUB_WAYBILL", el("ID", v.id) + el("TYPE", v.type) + el("STATUS", v.status)
						+ el("FULL_AMOUNT", total(v)) + el("TOTAL_QUANTITY", round(q))
						+ el("WAYBILL_NUMBER", v.number) + el("BUYER_TIN", v.buyerTin)
						+ el("BUYER_NAME", v.buyerName) + el("BEGIN_DATE", v.beginDate)));
			}
			// GOODS_LIST is always present: the app cuts it out before reading the header
			return res(op, el("WAYBILL", head(w) + el("GOODS_LIST", g)
					+ (w.type == 4 ? el("SUB_WAYBILLS", sub) : "")));
		}
		case "save_waybill":
			return res(op, el("RESULT", save(b, u)));
		case "send_waybill":
			if (!mine) return res(op, u == null ? ERR_USER : ERR_NOT_FOUND);
			if (w.status != 0) return res(op, ERR_STATUS);
			w.status = 1;
			if (w.number.isEmpty()) w.number = "" + nextNumber++;
			return res(op, w.number);
		case "close_waybill":
			return res(op, !mine ? (u == null ? ERR_USER : ERR_NOT_FOUND) : move(w, w.status == 1, 2));
		case "ref_waybill":
			return res(op, !mine ? (u == null ? ERR_USER : ERR_NOT_FOUND) : move(w, w.status > 0, -2));
		case "del_waybill":
			if (!mine) return res(op, u == null ? ERR_USER : ERR_NOT_FOUND);
			if (w.status != 0) return res(op, ERR_STATUS);
			waybills.remove(w.id);
			return res(op, 1);
		case "confirm_waybill":
		case "reject_waybill":
			if (!bought || w.status <= 0) return res(op, false);
			w.isConfirmed = op.equals("confirm_waybill") ? 1 : -1;
			return res(op, true);
		default:
			return null;
		}
	}

	/** Moves w to status to when allowed: 1 as the result, else the refusal code. */
	private static int move(Waybill w, boolean allowed, int to) {
		if (!allowed) return ERR_STATUS;
		w.status = to;
		return 1;
	}

	/**
	 * The list calls' filter. Seller side (get_waybills, get_waybill_goods_list): the user's own
	 * waybills, buyer_tin = the buyer. Buyer side: waybills to the user, buyer_tin = the seller.
	 */
	private List<Waybill> list(String op, String b, User u) {
		boolean buyer = op.startsWith("get_buyer");
		List<String> types = Arrays.asList(arg(b, "itypes").split(","));
		List<String> statuses = Arrays.asList(arg(b, "statuses").split(","));
		String tin = arg(b, "buyer_tin").trim(), car = arg(b, "car_number"), driver = arg(b, "driver_tin");
		String from = arg(b, "begin_date_s"), to = arg(b, "begin_date_e"), conf = arg(b, "is_confirmed");
		List<Waybill> r = new ArrayList<>();
		for (Waybill w : waybills.values()) {
			if (!(buyer ? w.buyerTin : w.sellerTin).equals(u.tin)) continue;
			if (!tin.isEmpty() && !tin.equals(buyer ? w.sellerTin : w.buyerTin)) continue;
			if (!types.get(0).isEmpty() && !types.contains("" + w.type)) continue;
			if (!statuses.get(0).isEmpty() && !statuses.contains("" + w.status)) continue;
			if (!car.isEmpty() && !car.equals(w.carNumber)) continue;
			if (!driver.isEmpty() && !driver.equals(w.driverTin)) continue;
			if (w.beginDate.compareTo(from) < 0 || (!to.isEmpty() && w.beginDate.compareTo(to) > 0)) continue;
			if (!conf.isEmpty() && !conf.equals("" + w.isConfirmed)) continue;
			r.add(w);
		}
		return r;
	}

	/**
	 * Stores a new waybill (ID 0) or updates the user's own saved or active one, and returns the
	 * RESULT body: STATUS (the stored status, or a refusal code), ID, WAYBILL_NUMBER and the
	 * GOODS_LIST with each line's ID, STATUS and BAR_CODE; a refused line carries ERROR.
	 */
	private String save(String b, User u) {
		String x = arg(b, "WAYBILL"), gl = arg(x, "GOODS_LIST");
		String h = x.replace("<GOODS_LIST>" + gl + "</GOODS_LIST>", "");
		long id = toLong(arg(h, "ID"));
		Waybill old = waybills.get(id);
		int err = u == null ? ERR_USER
				: !u.unId.equals(arg(h, "SELER_UN_ID")) ? ERR_UN_ID
				: id != 0 && (old == null || !old.sellerTin.equals(u.tin)) ? ERR_NOT_FOUND
				: old != null && old.status != 0 && old.status != 1 ? ERR_STATUS
				: arg(h, "CHEK_BUYER_TIN").equals("1") && !tins.containsKey(arg(h, "BUYER_TIN")) ? ERR_TIN
				: arg(h, "CHEK_DRIVER_TIN").equals("1") && !tins.containsKey(arg(h, "DRIVER_TIN")) ? ERR_TIN : 0;
		List<Goods> gs = new ArrayList<>();
		StringBuilder bad = new StringBuilder();
		for (int i = gl.indexOf("<GOODS>"); i >= 0; i = gl.indexOf("<GOODS>", i + 1)) {
			String t = gl.substring(i, gl.indexOf("</GOODS>", i));
			Goods g = new Goods();
			g.id = toLong(arg(t, "ID"));
			g.name = arg(t, "W_NAME");
			g.unitId = (int) toLong(arg(t, "UNIT_ID"));
			g.unitTxt = g.unitId == 99 ? arg(t, "UNIT_TXT") : nz(units.get(g.unitId));
			g.qty = toDouble(arg(t, "QUANTITY"));
			g.price = toDouble(arg(t, "PRICE"));
			g.amount = toDouble(arg(t, "AMOUNT"));
			g.barCode = arg(t, "BAR_CODE");
			g.status = (int) toLong(arg(t, "STATUS"));
			g.vatType = (int) toLong(arg(t, "VAT_TYPE"));
			if (!units.containsKey(g.unitId)) {
				bad.append(el("GOODS", el("ID", g.id) + el("W_NAME", g.name) + el("ERROR", ERR_UNIT)));
				if (err == 0) err = ERR_UNIT;
			}
			gs.add(g);
		}
		if (err != 0) return el("STATUS", err) + el("ID", id) + el("GOODS_LIST", bad);
		Waybill w = old != null ? old : addWaybill(0, 0, u.tin, "", "");
		w.type = (int) toLong(arg(h, "TYPE"));
		w.parId = toLong(arg(h, "PAR_ID"));
		w.buyerTin = arg(h, "BUYER_TIN");
		w.buyerName = nz(tins.get(w.buyerTin));
		w.startAddress = arg(h, "START_ADDRESS");
		w.endAddress = arg(h, "END_ADDRESS");
		w.driverTin = arg(h, "DRIVER_TIN");
		w.driverName = nz(tins.get(w.driverTin));
		w.carNumber = arg(h, "CAR_NUMBER");
		w.comment = arg(h, "COMMENT");
		String d = arg(h, "BEGIN_DATE");
		if (old == null || !d.isEmpty())
			w.beginDate = d.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) : d;
		if (toLong(arg(h, "STATUS")) > 0 && w.status == 0) {
			w.status = 1;
			if (w.number.isEmpty()) w.number = "" + nextNumber++;
		}
		StringBuilder r = new StringBuilder();
		w.goods = new ArrayList<>();
		for (Goods g : gs) {
			if (g.status >= 0) {
				if (g.id == 0) g.id = nextGoodsId++;
				w.goods.add(g);
			}
			r.append(el("GOODS", el("ID", g.id) + el("STATUS", g.status) + el("BAR_CODE", g.barCode)));
		}
		return el("STATUS", w.status) + el("ID", w.id) + el("WAYBILL_NUMBER", w.number) + el("GOODS_LIST", r);
	}

	/** The waybill's own fields; every name is a whole tag, none nested, so order does not matter. */
	private String head(Waybill w) {
		return el("ID", w.id) + el("TYPE", w.type) + el("STATUS", w.status) + el("WAYBILL_NUMBER", w.number)
				+ el("BEGIN_DATE", w.beginDate) + el("FULL_AMOUNT", total(w)) + el("IS_CONFIRMED", w.isConfirmed)
				+ el("IS_CORRECTED", 0) + el("PAR_ID", w.parId) + el("SELLER_TIN", w.sellerTin)
				+ el("SELLER_NAME", w.sellerName) + el("BUYER_TIN", w.buyerTin) + el("BUYER_NAME", w.buyerName)
				+ el("START_ADDRESS", w.startAddress) + el("END_ADDRESS", w.endAddress)
				+ el("DRIVER_TIN", w.driverTin) + el("DRIVER_NAME", w.driverName)
				+ el("CAR_NUMBER", w.carNumber) + el("COMMENT", w.comment);
	}

	private static String goods(Goods g) {
		return el("ID", g.id) + el("BAR_CODE", g.barCode) + el("W_NAME", g.name)
				+ el("UNIT_ID", g.unitId) + el("UNIT_TXT", g.unitTxt) + el("QUANTITY", g.qty)
				+ el("PRICE", g.price) + el("AMOUNT", g.amount) + el("VAT_TYPE", g.vatType);
	}

	private static double total(Waybill w) {
		double t = 0;
		for (Goods g : w.goods) t += g.amount;
		return round(t);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** The text of the first <tag>...</tag> (a self-closed or absent one gives ""). */
	private static String arg(String s, String tag) {
		int i = s.indexOf("<" + tag + ">");
		int j = i < 0 ? -1 : s.indexOf("</" + tag + ">", i);
		String v = j < 0 ? "" : s.substring(i + tag.length() + 2, j);
		// a text value (no markup) with its entities decoded; a section as it is
		return v.indexOf('<') >= 0 ? v : v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String el(String tag, Object v) {
		return "<" + tag + ">" + v + "</" + tag + ">";
	}

	private static String res(String op, Object v) {
		return el(op + "Result", v);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
