package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the back-office sync server, which can't be had: a small HTTP server on loopback
 * that speaks the protocol of sk.galsato.esocrm.sync (one URL, any path, POST with header
 * moduleId, XML request bodies, compact XML SyncResponse replies). Its data comes from the files
 * data/&lt;MODULE&gt;.xml (one Row element per record, fields as attributes) and data/images; uploads
 * are kept in memory and feed the matching downloads. Plain JDK only.
 */
public class SyncServer {

	public static final int DEFAULT_PORT = 18480;

	/** The 26 download modules and the item element of their records. */
	static final Map<String, String> DOWNLOADS = Map.ofEntries(Map.entry("CRM_USER", "User"),
			Map.entry("CRM_KPO", "Zakaznik"), Map.entry("CRM_KPC", "PredCen"), Map.entry("CRM_LOKPC", "Cena"),
			Map.entry("CRM_KPROD", "Produkt"), Map.entry("CRM_KPRODMN", "StavSkladu"),
			Map.entry("CRM_KPRODSAD", "ProdSad"), Map.entry("CRM_KPRODSAD2", "ProdSad2"),
			Map.entry("CRM_TRASY", "Trasa"), Map.entry("CRM_KOS", "Osoba"), Map.entry("CRM_SURVEYS", "Anketa"),
			Map.entry("CRM_QUESTIONS", "Otazka"), Map.entry("CRM_MONITOR", "Monitor"),
			Map.entry("CRM_SKLAD", "Sklad"), Map.entry("CRM_STAT", "Stat"), Map.entry("CRM_KPLP", "PlatPodmienky"),
			Map.entry("CRM_KREK", "Reklamacie"), Map.entry("CRM_ULOHY", "Ulohy"), Map.entry("CRM_ZLA", "ZLA"),
			Map.entry("CRM_OBJ_STAV", "StavObj"), Map.entry("CRM_LOKTYD", "Loktyd"),
			Map.entry("CRM_OBJ_ESO", "ObjEso"), Map.entry("CRM_OBJP_ESO", "ObjpEso"), Map.entry("CRM_IMAGES", "Image"),
			Map.entry("EDEL_LODL", "EdelLodl"), Map.entry("EDEL_LODLP", "EdelLodlp"));

	/**
	 * The 12 upload modules: record element sent, item element of the reply, element holding the
	 * local id (echoed as Id), element the stored upload is keyed by (with the user).
	 */
	static final Map<String, String[]> UPLOADS = Map.ofEntries(
			Map.entry("CRM_OBJ", new String[] { "Obj", "Obj", "CRM_ID", "CRMOBJ" }),
			Map.entry("CRM_VYDAJ", new String[] { "Vydaj", "Vydaj", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_MON_FOR", new String[] { "MonFor", "MonFor", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_MON_CENY", new String[] { "MonCen", "MonCen", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_DNES", new String[] { "Dnes", "Dnes", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_ANSWERS", new String[] { "Odpov", "Odpov", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_ULOHY_UPDATE", new String[] { "Ulohy", "Ulohy", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_IMAGES_UPDATE", new String[] { "Image", "Image", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_IMAGES_REK_UPDATE", new String[] { "Image", "Image", "CRM_ID", "CRM_ID" }),
			Map.entry("EDEL_IMAGES_LODL_UPDATE", new String[] { "Image", "Image", "CRM_ID", "CRM_ID" }),
			Map.entry("CRM_UNIVERSAL", new String[] { "Universal", "Universal", "ID", "ID" }),
			Map.entry("EDEL_LODL_TO_ESO", new String[] { "EdelLodl", "EdelLodlSyncResponse", "CRMID", "ESOID" }));

	/** Row attributes that steer the server and are not sent as fields. */
	private static final Set<String> META = Set.of("ID", "USERS", "DELETED");

	/** A stored upload: the server id given to it and, for orders, the document number. */
	private record Upload(long serverId, String extDok) {
	}

	private final File dataDir;
	/** module -> id -> row; row keys are case-insensitive like the app's field matching */
	private final Map<String, TreeMap<Long, Map<String, String>>> tables = new HashMap<>();
	/** "module/user/key" -> stored upload */
	private final Map<String, Upload> uploads = new HashMap<>();
	/** user -> the CRM_IMAGES candidates fixed by the opening page request (offset -1) */
	private final Map<String, List<Map<String, String>>> imagePages = new HashMap<>();
	private long nextId = 90001;
	private int orders = 0;
	private HttpServer http;

	public SyncServer() throws Exception {
		this(new File("stubs/syncserver/data"));
	}

	public SyncServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		for (String module : DOWNLOADS.keySet()) {
			TreeMap<Long, Map<String, String>> table = new TreeMap<>();
			tables.put(module, table);
			File file = new File(dataDir, module + ".xml");
			if (!file.isFile()) continue;
			Element root = parse(Files.readAllBytes(file.toPath()));
			for (Element e : children(root)) {
				Map<String, String> row = row();
				NamedNodeMap attrs = e.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				table.put(Long.valueOf(row.get("Id")), row);
			}
		}
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		SyncServer server = args.length > 1 ? new SyncServer(new File(args[1])) : new SyncServer();
		server.start(port);
		System.out.println("Sync server on http://127.0.0.1:" + port + "/ with data from " + server.dataDir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		if (!"POST".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		byte[] out = answer(ex.getRequestHeaders().getFirst("moduleId"), body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The reply to one request; every reply is a SyncResponse, errors included. */
	private synchronized String answer(String module, byte[] body) {
		if ("CHECK".equals(module)) return reply("CHECK", "ok", 0, "");
		if (module == null || !DOWNLOADS.containsKey(module) && !UPLOADS.containsKey(module)) {
			return error(module, null, "ERR_MODULE", "Neznámy modul: " + module);
		}
		try {
			Element req = parse(body);
			String user = text(req, "User");
			if (DOWNLOADS.containsKey(module)) {
				if (!"CRM_USER".equals(module) && !isActiveUser(user)) {
					return error(module, null, "ERR_USER", "Neznámy používateľ: " + user);
				}
				return download(module, user, req);
			}
			String[] spec = UPLOADS.get(module);
			Map<String, String> fields = new LinkedHashMap<>();
			List<Map<String, String>> items = new ArrayList<>();
			Element rec = child(req, spec[0]);
			if (rec != null) flatten(rec, fields, items);
			String localId = fields.get(spec[2]);
			// rows the app could not fill (missing join partner) come as a request with no record
			if (blank(localId)) return reply(module, "ok", 0, "");
			if (!isActiveUser(user)) return error(module, localId, "ERR_USER", "Neznámy používateľ: " + user);
			return upload(module, user, spec, localId, fields, items);
		} catch (Exception e) {
			return error(module, null, "ERR_REQUEST", "Chybná požiadavka: " + e);
		}
	}

	/** Insert, update and delete of one download module, computed against the device's RecList. */
	private String download(String module, String user, Element req) {
		Set<String> have = ids(req, "RecList");
		Set<String> skip = ids(req, "SkipRecList");
		StringBuilder out = new StringBuilder();
		if ("CRM_IMAGES".equals(module)) return reply(module, "ok", imagePage(user, req, have, out), out);
		int count = 0;
		for (Map<String, String> row : tables.get(module).values()) {
			String id = row.get("Id");
			if (skip.contains(id)) continue;
			if (visible(module, row, user)) {
				record(out, module, row, have.contains(id) ? "U" : "I");
				count++;
			} else if (have.contains(id)) {
				// deleted on the server, or no longer this user's: ids the server never had stay
				out.append("<Rec><Id>").append(id).append("</Id><Op>D</Op></Rec>");
				count++;
			}
		}
		return reply(module, "ok", count, out);
	}

	/**
	 * CRM_IMAGES pages: the opening request (offset -1) fixes the images the device lacks (by KOD)
	 * and answers their number; page k holds rows [k*n, k*n+n); past the end count is -1.
	 */
	private int imagePage(String user, Element req, Set<String> have, StringBuilder out) {
		int offset = Integer.parseInt(text(req, "RowOffsetToSync"));
		int size = Integer.parseInt(text(req, "NumberOfRowsToSync"));
		List<Map<String, String>> snapshot = imagePages.get(user);
		if (offset < 0 || snapshot == null) {
			snapshot = new ArrayList<>();
			for (Map<String, String> row : tables.get("CRM_IMAGES").values()) {
				if (visible("CRM_IMAGES", row, user) && !have.contains(row.get("Kod"))) snapshot.add(row);
			}
			imagePages.put(user, snapshot);
		}
		if (offset < 0) return snapshot.isEmpty() ? -1 : snapshot.size();
		if (offset * size >= snapshot.size()) {
			imagePages.remove(user);
			return -1;
		}
		for (Map<String, String> row : snapshot.subList(offset * size, Math.min(snapshot.size(), offset * size + size))) {
			record(out, "CRM_IMAGES", row, "I");
		}
		return snapshot.size();
	}

	/** Stores one uploaded record, feeds the downloads it touches and answers what the module reads. */
	private String upload(String module, String user, String[] spec, String localId, Map<String, String> f,
			List<Map<String, String>> items) throws IOException {
		String key = module + "/" + user + "/" + f.get(spec[3]);
		Upload prev = uploads.get(key);
		if (prev == null && "CRM_OBJ".equals(module)) {
			if (find("CRM_KPO", "Ici", f.get("ICI"), user) == null) {
				return error(module, localId, "ERR_KPO", "Neznámy odberateľ, IČO: " + f.get("ICI"));
			}
			for (Map<String, String> item : items) {
				if (find("CRM_KPROD", "Kprod", item.get("KPROD"), user) == null) {
					return error(module, localId, "ERR_KPROD", "Neznámy produkt: " + item.get("KPROD"));
				}
			}
		}
		Upload up = prev;
		if (up == null) {
			long sid = nextId++;
			if ("CRM_ULOHY_UPDATE".equals(module)) {
				// a task keeps the id the device has for it, unless another user's task holds that id
				Map<String, String> task = tables.get("CRM_ULOHY").get(Long.valueOf(localId));
				if (task == null || visible("CRM_ULOHY", task, user)) sid = Long.parseLong(localId);
			}
			up = new Upload(sid, "CRM_OBJ".equals(module) ? storeOrder(sid, user, f, items) : null);
			uploads.put(key, up);
		}
		if ("CRM_ULOHY_UPDATE".equals(module)) {
			Map<String, String> task = tables.get("CRM_ULOHY").computeIfAbsent(up.serverId, id -> row());
			task.putIfAbsent("Id", String.valueOf(up.serverId));
			task.putIfAbsent("Users", user);
			for (String name : new String[] { "STS", "TYP", "IDKPO", "IDKOSZAD", "ZADPRZ", "ZADMNO", "IDKOSRIES", "RIESMNO",
					"RIESPRZ", "POPIS", "DTZAD", "DTPOZ", "DTUKON", "PPOPIS" }) {
				put(task, name, f.get(name));
			}
			// the device keeps these flags as Y/N, its download reads true/false
			task.put("ZADNEEV", String.valueOf("Y".equals(f.get("ZADNEEV"))));
			task.put("RIESNEEV", String.valueOf("Y".equals(f.get("RIESNEEV"))));
			task.put("ESO_ID", String.valueOf(up.serverId));
		} else if ("CRM_UNIVERSAL".equals(module) && "KPOGPS".equals(f.get("IDTZAV"))) {
			Map<String, String> kpo = tables.get("CRM_KPO").get(Long.valueOf(f.get("IDP")));
			if (kpo != null) {
				put(kpo, "ADR", f.get("ADR"));
				put(kpo, "LONGITUDE", f.get("LONGITUDE"));
				put(kpo, "LATITUDE", f.get("LATITUDE"));
			}
		} else if ("EDEL_LODL_TO_ESO".equals(module) && prev == null) {
			// the delivery note and its lines as approved on the device
			Map<String, String> lodl = tables.get("EDEL_LODL").get(Long.valueOf(f.get("ESOID")));
			if (lodl != null) lodl.put("StsExpd", "D");
			for (Map<String, String> item : items) {
				Map<String, String> line = tables.get("EDEL_LODLP").get(Long.valueOf(item.get("LODLP_ESOID")));
				if (line == null) continue;
				put(line, "MnMj", item.get("LODLP_MNMJ"));
				put(line, "Poz", item.get("LODLP_POZ"));
				put(line, "Krek", item.get("LODLP_KREK"));
				line.put("StsExpd", "D");
			}
		}
		StringBuilder out = new StringBuilder("<").append(spec[1]).append(">");
		element(out, "Id", localId);
		boolean dup = prev != null && "CRM_OBJ".equals(module);
		if (dup) element(out, "Op", "Dup");
		switch (module) {
		case "CRM_OBJ" -> {
			element(out, "EsoId", String.valueOf(up.serverId));
			element(out, "ExtDok", up.extDok);
		}
		case "CRM_DNES" -> element(out, "EsoId", String.valueOf(up.serverId));
		case "CRM_UNIVERSAL" -> {
			element(out, "EsoId", String.valueOf(up.serverId));
			element(out, "SyncSts", "E");
		}
		case "EDEL_LODL_TO_ESO" -> element(out, "EsoId", f.get("ESOID"));
		case "CRM_ULOHY_UPDATE", "CRM_IMAGES_UPDATE", "CRM_IMAGES_REK_UPDATE", "EDEL_IMAGES_LODL_UPDATE" ->
			element(out, "Eso_Id", String.valueOf(up.serverId));
		default -> {
		}
		}
		return reply(module, "ok", 1, out.append("</").append(spec[1]).append(">"));
	}

	/** An accepted order: its back-office copy (CRM_OBJ_ESO, CRM_OBJP_ESO) and item states (CRM_OBJ_STAV). */
	private String storeOrder(long esoId, String user, Map<String, String> f, List<Map<String, String>> items) {
		String extDok = String.format("OV%02d-%04d", Calendar.getInstance().get(Calendar.YEAR) % 100, ++orders);
		Map<String, String> obj = newRow("CRM_OBJ_ESO", esoId, user);
		obj.put("Dok", extDok);
		obj.put("Stav", "E");
		put(obj, "Ici", f.get("ICI"));
		put(obj, "Poz", f.get("POZ"));
		put(obj, "Loktyd", f.get("LOKTYD"));
		put(obj, "DtVys", f.get("DTVYS"));
		put(obj, "DtRoz", f.get("DTROZ"));
		put(obj, "Csdm", f.get("CSDM"));
		put(obj, "Cszak", f.get("CSZAK"));
		put(obj, "PRek", f.get("PREK"));
		for (Map<String, String> item : items) {
			Map<String, String> line = newRow("CRM_OBJP_ESO", nextId++, user);
			line.put("IdObj", String.valueOf(esoId));
			for (String name : new String[] { "KPROD", "MNOZS", "KMJ", "CENMJ", "KMJCEN", "CSDM", "CSZAK", "RC" }) {
				put(line, name, item.get(name));
			}
			put(line, "Lokzla", item.get("IDLOKZLA"));
			Map<String, String> state = newRow("CRM_OBJ_STAV", nextId++, user);
			put(state, "Dok", f.get("CRMOBJ"));
			put(state, "Kprod", item.get("KPROD"));
			state.put("Stav", "E");
			state.put("Mndl", "0");
		}
		return extDok;
	}

	private Map<String, String> newRow(String module, long id, String user) {
		Map<String, String> row = row();
		row.put("Id", String.valueOf(id));
		row.put("Users", user);
		tables.get(module).put(id, row);
		return row;
	}

	/**
	 * Appends one record of a download module; EDEL rows carry EsoId = Id, images their content.
	 * Fields go out in lower case: the app matches them case-insensitively, but a field written like
	 * its item element (cena in Cena, zla in ZLA) would close the record.
	 */
	private void record(StringBuilder out, String module, Map<String, String> row, String op) {
		String item = DOWNLOADS.get(module);
		out.append("<").append(item).append(">");
		element(out, "Id", row.get("Id"));
		element(out, "Op", op);
		if (module.startsWith("EDEL_")) element(out, "EsoId", row.get("Id"));
		for (Map.Entry<String, String> field : row.entrySet()) {
			if (!META.contains(field.getKey().toUpperCase()) && !blank(field.getValue())) {
				element(out, field.getKey().toLowerCase(), field.getValue());
			}
		}
		if ("CRM_IMAGES".equals(module)) {
			try {
				byte[] image = Files.readAllBytes(new File(new File(dataDir, "images"), row.get("Path")).toPath());
				element(out, "content", Base64.getEncoder().encodeToString(image));
			} catch (IOException e) {
				throw new IllegalStateException("image of row " + row.get("Id"), e);
			}
		}
		out.append("</").append(item).append(">");
	}

	private boolean visible(String module, Map<String, String> row, String user) {
		if ("true".equalsIgnoreCase(row.get("Deleted"))) return false;
		String users = row.get("Users");
		return "CRM_USER".equals(module) || blank(users) || Set.of(users.split(",")).contains(user);
	}

	private boolean isActiveUser(String user) {
		Map<String, String> row = blank(user) ? null : tables.get("CRM_USER").get(Long.valueOf(user));
		return row != null && visible("CRM_USER", row, user) && !"false".equalsIgnoreCase(row.get("IsActive"));
	}

	private Map<String, String> find(String module, String field, String value, String user) {
		for (Map<String, String> row : tables.get(module).values()) {
			if (value != null && value.equals(row.get(field)) && visible(module, row, user)) return row;
		}
		return null;
	}

	private static Map<String, String> row() {
		return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}

	private static void put(Map<String, String> row, String name, String value) {
		if (!blank(value)) row.put(name, value);
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	private static String reply(String module, String status, int count, CharSequence items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SyncResponse status=\"" + status + "\" module=\"" + esc(module)
				+ "\" count=\"" + count + "\"" + (items.length() == 0 ? "/>" : ">" + items + "</SyncResponse>");
	}

	private static String error(String module, String id, String code, String msg) {
		StringBuilder out = new StringBuilder("<SyncError>");
		if (id != null) element(out, "Id", id);
		element(out, "ErrorCode", code);
		element(out, "ErrorMsg", msg);
		return reply(String.valueOf(module), "error", 1, out.append("</SyncError>"));
	}

	private static void element(StringBuilder out, String name, String value) {
		out.append("<").append(name).append(">").append(esc(value)).append("</").append(name).append(">");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
				.getDocumentElement();
	}

	private static List<Element> children(Element parent) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element e) result.add(e);
		}
		return result;
	}

	private static Element child(Element parent, String name) {
		for (Element e : children(parent)) {
			if (e.getTagName().equals(name)) return e;
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}

	private static Set<String> ids(Element req, String list) {
		Set<String> result = new HashSet<>();
		Element e = child(req, list);
		if (e != null) for (Element id : children(e)) result.add(id.getTextContent());
		return result;
	}

	/** Leaf elements of a record by name (Header, nested Ulohy flattened); each Item separately. */
	private static void flatten(Element e, Map<String, String> into, List<Map<String, String>> items) {
		for (Element c : children(e)) {
			if ("Item".equals(c.getTagName()) && items != null) {
				Map<String, String> item = new LinkedHashMap<>();
				flatten(c, item, null);
				items.add(item);
			} else if (!children(c).isEmpty()) {
				flatten(c, into, items);
			} else {
				into.putIfAbsent(c.getTagName(), c.getTextContent());
			}
		}
	}
}
