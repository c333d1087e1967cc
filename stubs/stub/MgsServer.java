package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.jtds.jdbc.Driver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Stand-in for the firm's web service (MGS, MyData.asmx), for the tests and the start example. It
 * listens on 127.0.0.1:1222, the port MGS_WS fixes (so one at a time), at /MGSService/MyData.asmx
 * and answers the operations the app calls, SOAP 1.1 or 1.2 alike, in the reply shapes MGS_WS
 * reads: Get_Debt, Get_Brunva_mk, Get_Brunva_sq, Get_Brunva_sq_sh, Get_Brunva_sq_srl,
 * Get_tmps_zedds, Save_Data and Get_And_Data. Like the real service it fronts the firm's database:
 * every answer is read from, and every upload written to, the dbo tables of stubs/mssql_dbo.sql in
 * the SQL Server stand-in's H2 database (Driver.connection(baza)), which the tests fill. Text there
 * is in the database's form (Georgian letters under Cyrillic codes, as the SQL path writes it); the
 * service speaks Georgian. A request must be well-formed XML (else HTTP 400) and its values are
 * read with their entities decoded; values go out unescaped, as the app reads them. Its rules:
 * - a document (zedds, STATUS>=0, arx=0) moves its client's debt by FULL_AMOUNT-tanxa, a return
 *   (type1 5) the other way; a payment is a document of type1 0 with the sum in tanxa; a client's
 *   debt per grouping is its opening balance in valebi plus these moves;
 * - a product's stock on a route (qseli key_rl) is the sum of raod*nsh1 over its rows: the loaded
 *   stock (ID=0) and the document lines (ID>0; nsh1 -1 for a sale, 1 for a return);
 * - turnover lists a client's documents or a product's document lines by date, oldest first;
 * - Save_Data stores the clients by key_m (a new one joins its route's valebi with 0), then the
 *   documents with their lines under their client's route with the next free IDs; a document of a
 *   client the firm doesn't know refuses the whole upload;
 * - Get_And_Data gives for key_rl what the SQL download reads (AsyncRequest), the debts and stock
 *   computed as above, one stock row per product; Get_tmps_zedds gives the route's pending waybills
 *   (tmp_zedds, tmp_qseli).
 */
public class MgsServer {
	static final String MOVE = "CASE WHEN z.type1=5 THEN z.tanxa-z.FULL_AMOUNT ELSE z.FULL_AMOUNT-z.tanxa END",
			SIGN = "CASE WHEN z.type1=5 THEN -1 ELSE 1 END", LIVE = "z.STATUS>=0 AND z.arx=0",
			LINES = " FROM dbo.qseli b INNER JOIN dbo.zedds z ON z.ID=b.Zd_Id AND z.key_rl=b.key_rl LEFT JOIN dbo.klients k"
					+ " ON k.key_m=z.key_m WHERE b.key_p=? AND b.ID>0 AND b.STATUS>=0 AND b.arx=0 AND " + LIVE;
	/** The Cyrillic codes the database keeps the Georgian letters ა..ჰ under. */
	static final String CYR;

	static {
		StringBuilder s = new StringBuilder();
		for (int i = 192; i < 229; i++) if (i != 199 && i != 206 && i != 213 && i != 226) s.append((char) (i + 848));
		CYR = s.toString();
	}

	private HttpServer http;
	private final String baza;

	private MgsServer(String baza) {
		this.baza = baza;
	}

	/** Starts the service over the firm's database baza (the app's srv_baza, e.g. "MGS_AND"). */
	public static MgsServer start(String baza) throws IOException {
		MgsServer s = new MgsServer(baza);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 1222), 0);
		s.http.createContext("/MGSService/MyData.asmx", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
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
		Matcher m = Pattern.compile("Body>\\s*<(\\w+)").matcher(b);
		String op = m.find() ? m.group(1) : "", r;
		try {
			r = answer(op, b);
		} catch (Exception e) {
			String msg = e.getMessage() == null ? e.toString() : e.getMessage();
			r = op.equals("Get_Debt") ? "<rt_Objects><Status>0</Status><Err_msg>" + msg + "</Err_msg><Objects></Objects></rt_Objects>"
					: "<BRUNVA><STATUS>0</STATUS><" + (op.equals("Get_Brunva_sq_srl") ? "Err_msg>" + msg + "</Err_msg>" : "ERR_MSG>" + msg + "</ERR_MSG>")
					+ "<SIA></SIA></BRUNVA>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + r + "</" + op + "Result></"
				+ op + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(200, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	private String answer(String op, String b) throws Exception {
		try (Connection c = Driver.connection(baza)) {
			switch (op) {
				case "Get_Debt":
					return "<rt_Objects><Status>1</Status><Err_msg></Err_msg><Objects>" + rows(c, "Object", "ID,Name,Debt",
							"SELECT k.key_m,k.name_m,(SELECT COALESCE(SUM(vali1),0) FROM dbo.valebi WHERE key_m=k.key_m AND arx=0)+(SELECT COALESCE(SUM("
									+ MOVE + "),0) FROM dbo.zedds z WHERE z.key_m=k.key_m AND " + LIVE + ") FROM dbo.klients k WHERE k.key_kl=? ORDER BY k.key_m",
							v(b, "sn")) + "</Objects></rt_Objects>";
				case "Get_Brunva_mk":
					return head(c, "SN", "ERR_MSG", "ობიექტი ვერ მოიძებნა", "SELECT key_m,key_kl,name_m FROM dbo.klients WHERE key_m=?", v(b, "ID"))
							+ rows(c, "MIMD", "KEY_RL,TANXA1,TANXA,VALI,DATE", "SELECT z.key_rl," + SIGN + "*z.FULL_AMOUNT," + SIGN + "*z.tanxa,"
							+ "(SELECT COALESCE(SUM(vali1),0) FROM dbo.valebi WHERE key_m=z.key_m AND arx=0)+SUM(" + MOVE
							+ ") OVER (ORDER BY z.date1,z.key_rl,z.ID),z.date1 FROM dbo.zedds z WHERE z.key_m=? AND " + LIVE
							+ " ORDER BY z.date1,z.key_rl,z.ID", v(b, "ID")) + "</SIA></BRUNVA>";
				case "Get_Brunva_sq":
					return sq(c, "key_p=?", v(b, "ID_P"), "z.key_m=?", v(b, "ID_M"));
				case "Get_Brunva_sq_sh":
					return sq(c, "BAR_CODE=?", db(v(b, "BAR_CODE")), "k.key_kl=?", v(b, "KEY_KL"));
				case "Get_Brunva_sq_srl":
					return head(c, "BAR_KOD", "Err_msg", "საქონელი ვერ მოიძებნა", "SELECT key_p,BAR_CODE,W_NAME FROM dbo.goods WHERE key_p=?", v(b, "ID_P"))
							+ rows(c, "MIMD", "NAME_M,KEY_KL,KEY_RL,RAOD,PRISE,NASHTI,DATE", "SELECT k.name_m,k.key_kl,z.key_rl," + SIGN + "*b.raod,b.prise2,"
							+ "(SELECT COALESCE(SUM(raod*nsh1),0) FROM dbo.qseli WHERE key_rl=b.key_rl AND key_p=b.key_p AND ID=0 AND arx=0)"
							+ "+SUM(b.raod*b.nsh1) OVER (PARTITION BY b.key_rl ORDER BY z.date1,z.ID,b.ID),z.date1" + LINES
							+ " ORDER BY z.date1,z.key_rl,z.ID,b.ID", v(b, "ID_P")) + "</SIA></BRUNVA>";
				case "Get_tmps_zedds":
					return "<BRUNVA><STATUS>1</STATUS><ERR_MSG></ERR_MSG><SIA>" + rows(c, "MIMD", "key_zd,rsge,key_dg,promo,key_m,stat_rs,tanxa_2,tanxa,date",
							"SELECT key_zd,rsge,key_dg,promo,key_m,stat_rs,tanxa_2,tanxa,date1 FROM dbo.tmp_zedds WHERE key_rl=? ORDER BY key_zd", rl(v(b, "key_rl")))
							+ "</SIA><GOODS_SIA>" + rows(c, "goods", "key_chq,key_zd,rsge,key_p,raod,tanxa_2,prise2", "SELECT b.key_chq,b.key_zd,b.rsge,b.key_p,"
							+ "b.raod,b.tanxa_2,b.prise2 FROM dbo.tmp_qseli b INNER JOIN dbo.tmp_zedds a ON a.key_zd=b.key_zd WHERE a.key_rl=? ORDER BY b.key_chq",
							rl(v(b, "key_rl"))) + "</GOODS_SIA></BRUNVA>";
				case "Save_Data":
					return save(c, b);
				case "Get_And_Data":
					return andData(c, rl(v(b, "key_rl")));
			}
			throw new Exception("უცნობი ოპერაცია " + op);
		}
	}

	/** A product's document lines for the clients klCond picks (Get_Brunva_sq and _sh). */
	private String sq(Connection c, String gCond, Object gArg, String klCond, Object klArg) throws Exception {
		String h = head(c, "SN", "ERR_MSG", "საქონელი ვერ მოიძებნა", "SELECT key_p,BAR_CODE,W_NAME FROM dbo.goods WHERE " + gCond, gArg);
		return h + rows(c, "MIMD", "KEY_RL,TANXA1,TANXA,VALI,DATE", "SELECT z.key_rl," + SIGN + "*b.raod," + SIGN + "*b.tanxa_2,b.prise2,z.date1"
				+ LINES + " AND " + klCond + " ORDER BY z.date1,z.key_rl,z.ID,b.ID", v(h, "ID"), klArg) + "</SIA></BRUNVA>";
	}

	/** The turnover header of the client or product the query finds (ID, the given tag, NAME). */
	private String head(Connection c, String snTag, String errTag, String none, String sql, Object arg) throws Exception {
		ResultSet r = q(c, sql, arg);
		if (!r.next()) throw new Exception(none);
		return "<BRUNVA><STATUS>1</STATUS><" + errTag + "></" + errTag + "><ID>" + r.getLong(1) + "</ID><" + snTag + ">" + geo(r.getString(2))
				+ "</" + snTag + "><NAME>" + geo(r.getString(3)) + "</NAME><SIA>";
	}

	private String andData(Connection c, int rl) throws Exception {
		StringBuilder s = new StringBuilder("<BRUNVA><STATUS>1</STATUS><ERR_MSG></ERR_MSG><KLIENTS>");
		s.append(rows(c, "MIMD", "key_m,key_kl,name_m,name_kl,misam,mobile,tel2,city,key_dg,vali1,key_rl,key_rg,key_kt2,shen_my,shen_srv,fasd",
				"SELECT k.key_m,k.key_kl,k.name_m,k.name_kl,k.misam,k.mobile,k.tel2,k.city,v.key_dg,COALESCE(v.vali1,0)+(SELECT COALESCE(SUM(" + MOVE
						+ "),0) FROM dbo.zedds z WHERE z.key_m=k.key_m AND z.key_dg=v.key_dg AND " + LIVE + ")," + (rl == 0 ? "v.key_rl2" : "k.key_rl")
						+ ",k.key_rg,k.key_kt2,k.shen_my,k.shen_srv,k.fasd FROM dbo.klients k INNER JOIN dbo.valebi v ON k.key_m=v.key_m"
						+ " WHERE v.arx=0 AND v.key_rl=? ORDER BY k.key_m", rl));
		s.append("</KLIENTS><PR_JG>").append(rows(c, "MIMD", "key_pj,NAME,enb1", "SELECT key_pj,NAME,enb1 FROM dbo.pr_jg WHERE dlt1=1 AND key_pj>0"));
		s.append("</PR_JG><GOODS_DG>").append(rows(c, "MIMD", "key_dg,NAME,enb1", "SELECT key_dg,NAME,enb1 FROM dbo.goods_dg WHERE dlt1=1 AND key_dg>0"));
		s.append("</GOODS_DG><MOMC_KT2>").append(rows(c, "MIMD", "kat2,name_eng,name", "SELECT kat2,name_eng,name FROM dbo.momc_kt2 WHERE kat2>0"));
		s.append("</MOMC_KT2><REGION>").append(rows(c, "MIMD", "key_rg,key_mx,name,enb1", "SELECT key_rg,key_mx,name,enb1 FROM dbo.region"));
		s.append("</REGION><MXARE>").append(rows(c, "MIMD", "key_mx,name", "SELECT key_mx,name FROM dbo.mxare")).append("</MXARE>");
		if (rl != 0) {
			String t = "zd_id,date,zd_nom,rsge,name_rl,real_tp,car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo,car1_ucxo,car2_ucxo";
			s.append(rows(c, "MTAVARI", t, "SELECT " + t + " FROM dbo.mtavari WHERE arx=0 AND key_rl=?", rl));
			ResultSet m = q(c, "SELECT real_tp,key_sk FROM dbo.mtavari WHERE arx=0 AND key_rl=?", rl);
			int real = 0, sk = 0;
			if (m.next()) {
				real = m.getInt(1);
				sk = m.getInt(2);
			}
			s.append("<NASHTI>").append(stock(c, real == 1 ? rl : sk)).append("</NASHTI>");
			if (real == 1) s.append("<SK_NASHTI>").append(stock(c, sk)).append("</SK_NASHTI>");
			t = "key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,key_dg,key_pj,cona,kuti,k_price";
			s.append("<GOODS>").append(rows(c, "MIMD", t, "SELECT " + t + " FROM dbo.goods WHERE key_p>0 ORDER BY key_p")).append("</GOODS>");
		}
		return s.append("</BRUNVA>").toString();
	}

	/** One row per product of route rl: its first stock row with the stock left. */
	private String stock(Connection c, int rl) throws SQLException {
		return rows(c, "MIMD", "key_sch,key_p,raod,prise1,prise2", "SELECT a.key_sch,a.key_p,(SELECT SUM(raod*nsh1) FROM dbo.qseli WHERE arx=0 AND "
				+ "key_rl=a.key_rl AND key_p=a.key_p),a.prise1,a.prise2 FROM dbo.qseli a WHERE a.arx=0 AND a.ID=0 AND a.key_rl=? AND a.key_sch="
				+ "(SELECT MIN(key_sch) FROM dbo.qseli WHERE arx=0 AND ID=0 AND key_rl=a.key_rl AND key_p=a.key_p) ORDER BY a.key_p", rl);
	}

	private String save(Connection c, String b) throws Exception {
		c.setAutoCommit(false);
		try {
			for (String k : list(b, "klient")) {
				Object[] a = {db(v(k, "key_kl")), db(v(k, "name_m")), db(v(k, "name_kl")), db(v(k, "misam")), db(v(k, "mobile")),
						db(v(k, "tel2")), v(k, "key_rl"), v(k, "key_rg"), v(k, "kat2"), v(k, "key_m")};
				if (u(c, "UPDATE dbo.klients SET key_kl=?,name_m=?,name_kl=?,misam=?,mobile=?,tel2=?,key_rl=?,key_rg=?,key_kt2=?,"
						+ "srv_rd1=srv_rd1+2 WHERE key_m=?", a) == 0) {
					u(c, "INSERT INTO dbo.klients (key_kl,name_m,name_kl,misam,mobile,tel2,key_rl,key_rg,key_kt2,key_m,srv_rd1) "
							+ "VALUES (?,?,?,?,?,?,?,?,?,?,1)", a);
					u(c, "INSERT INTO dbo.valebi (key_m,key_dg,vali1,key_rl,key_rl2,arx) VALUES (?,1,0,?,?,0)", v(k, "key_m"), v(k, "key_rl"), v(k, "key_rl"));
				}
			}
			for (String z : list(b, "zedd")) {
				String h = z.substring(z.indexOf("</goods_list>"));
				ResultSet r = q(c, "SELECT key_rl FROM dbo.klients WHERE key_m=?", v(h, "key_m"));
				if (!r.next()) throw new Exception("ობიექტი ვერ მოიძებნა: " + v(h, "key_m"));
				int rl = r.getInt(1), type = Integer.parseInt(v(h, "type"));
				long id = next(c, "zedds", rl);
				u(c, "INSERT INTO dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,COMMENT,STATUS,key_m,date1,tanxa,type1,rsge,dlt1,key_dg,arx,srv_rd1) "
								+ "VALUES (?,?,?,?,'',?,?,?,?,?,?,1,?,0,1)", id, rl, db(v(h, "zedd_nom")), v(h, "tanxit"), v(h, "status"), v(h, "key_m"),
						date(v(h, "date")), v(h, "Tanxa"), type, v(h, "rsge"), v(h, "key_dg"));
				for (String g : list(z, "goods")) {
					int st = Integer.parseInt(v(g, "status1"));
					u(c, "INSERT INTO dbo.qseli (ID,Zd_Id,key_rl,key_p,rsge,raod,prise2,tanxa_2,srv_rd1,nsh1,STATUS,arx) VALUES (?,?,?,?,?,?,?,?,1,?,?,0)",
							next(c, "qseli", rl), id, rl, v(g, "key_p"), v(h, "rsge"), v(g, "raod"), v(g, "price"), v(g, "tanxit"),
							st < 0 ? 0 : type == 5 ? 1 : -1, st);
				}
			}
			c.commit();
		} catch (Exception e) {
			c.rollback();
			throw e;
		}
		return "<BRUNVA><STATUS>1</STATUS><ERR_MSG></ERR_MSG></BRUNVA>";
	}

	private static long next(Connection c, String tbl, int rl) throws SQLException {
		ResultSet r = q(c, "SELECT COALESCE(MAX(ID),0)+1 FROM dbo." + tbl + " WHERE key_rl=?", rl);
		r.next();
		return r.getLong(1);
	}

	/** The rows of a query as row elements, its columns in turn under the given tags. */
	private static String rows(Connection c, String row, String tags, String sql, Object... a) throws SQLException {
		String[] t = tags.split(",");
		StringBuilder s = new StringBuilder();
		ResultSet r = q(c, sql, a);
		ResultSetMetaData m = r.getMetaData();
		while (r.next()) {
			s.append('<').append(row).append('>');
			for (int i = 1; i <= t.length; i++) {
				Object o = r.getObject(i);
				String x = o == null ? (m.getColumnClassName(i).equals(String.class.getName()) ? "" : "0")
						: o instanceof java.util.Date ? new SimpleDateFormat("dd.MM.yyyy").format(o)
						: o instanceof String ? geo((String) o) : num(o);
				s.append('<').append(t[i - 1]).append('>').append(x).append("</").append(t[i - 1]).append('>');
			}
			s.append("</").append(row).append('>');
		}
		return s.toString();
	}

	private static String num(Object o) {
		return o instanceof BigDecimal || o instanceof Double ? new BigDecimal(o.toString()).setScale(3, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString() : o.toString();
	}

	private static ResultSet q(Connection c, String sql, Object... a) throws SQLException {
		PreparedStatement p = c.prepareStatement(sql);
		for (int i = 0; i < a.length; i++) p.setObject(i + 1, a[i]);
		return p.executeQuery();
	}

	private static int u(Connection c, String sql, Object... a) throws SQLException {
		PreparedStatement p = c.prepareStatement(sql);
		for (int i = 0; i < a.length; i++) p.setObject(i + 1, a[i]);
		return p.executeUpdate();
	}

	static int rl(String s) {
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	/** Save_Data's dates are dd.MM.yyyy, as the service's own. */
	static java.sql.Date date(String s) {
		try {
			return new java.sql.Date(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(s).getTime());
		} catch (ParseException e) {
			return null;
		}
	}

	static String v(String t, String tag) {
		int i = t.indexOf("<" + tag + ">"), e = t.indexOf("</" + tag + ">");
		return i < 0 || e < i ? "" : t.substring(i + tag.length() + 2, e).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	static List<String> list(String t, String tag) {
		List<String> l = new ArrayList<>();
		for (int i = t.indexOf("<" + tag + ">"); i >= 0; i = t.indexOf("<" + tag + ">", i)) {
			int e = t.indexOf("</" + tag + ">", i);
			l.add(t.substring(i + tag.length() + 2, e));
			i = e;
		}
		return l;
	}

	/** Database text to Georgian. */
	static String geo(String s) {
		char[] c = s.trim().toCharArray();
		for (int i = 0; i < c.length; i++) if (CYR.indexOf(c[i]) >= 0) c[i] = (char) (4304 + CYR.indexOf(c[i]));
		return new String(c);
	}

	/** Georgian to the database's text. */
	static String db(String s) {
		char[] c = s.trim().toCharArray();
		for (int i = 0; i < c.length; i++) if (c[i] >= 4304 && c[i] < 4304 + CYR.length()) c[i] = CYR.charAt(c[i] - 4304);
		return new String(c);
	}
}
