/*
 * Stand-in for the app's PHP server (a server that can't be had here): listens on port 80, dispatches on
 * the page's file name, reads the form post and answers flat JSON with StatusID ("1" done, "0" failed with
 * Error). Its state is kept in memory, loaded from stubs/seed.txt by start().
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class HomeServer {
	static final String[] IR = { "AirON", "AirOFF", "AirCool", "AirFan", "AirTempPlus", "AirTempMinus", "AirSleep",
			"TVONOFF", "TVInput", "TVVolPlus", "TVVolMinus", "TVMute", "TVCHPlus", "TVCHMinus", "IROther1",
			"IROther2", "IROther3", "IROther4", "IROther5", "IROther6" };
	static final String[] ACCOUNT = { "BoxURL", "BoxPort", "BoxURL2", "BoxPort2", "Admin", "IRRemote", "CloudID",
			"CloudControl", "EnergyMode" };
	static final String[] TIMER = { "Loop", "HourON", "MinON", "HourOFF", "MinOFF" };
	static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
	static final Map<String, Map<String, Map<String, String>>> tables = new HashMap<>();
	private static HttpServer server;

	static class Fail extends RuntimeException {
		Fail(String error) {
			super(error);
		}
	}

	/** Starts the server once and (re)loads the seed. */
	public static synchronized void start() throws IOException {
		tables.clear();
		for (String t : new String[] { "user", "allow", "switch", "status", "cloud" }) {
			tables.put(t, new TreeMap<>());
		}
		for (String line : Files.readAllLines(Paths.get("stubs/seed.txt"))) {
			String[] part = line.split(" ");
			if (line.startsWith("#") || part.length < 2) continue;
			Map<String, String> row = new HashMap<>();
			for (int i = 2; i < part.length; i++) {
				row.put(part[i].substring(0, part[i].indexOf('=')), part[i].substring(part[i].indexOf('=') + 1));
			}
			tables.get(part[0]).put(part[1], row);
		}
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (pair.contains("=")) form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
			String body;
			try {
				body = json(answer(page, form), "1", "");
			} catch (RuntimeException e) {
				body = json(new HashMap<>(), "0", e.getMessage());
			}
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/** The row of a table, or null. */
	public static synchronized Map<String, String> get(String table, String key) {
		return tables.get(table).get(key);
	}

	static Map<String, String> row(String table, String key) {
		Map<String, String> row = tables.get(table).get(key);
		if (row == null) throw new Fail("Unknown " + table + " " + key);
		return row;
	}

	static void remove(String table, String key) {
		row(table, key);
		tables.get(table).remove(key);
	}

	static Map<String, String> pick(Map<String, String> row, String def, String... fields) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String f : fields) out.put(f, row.getOrDefault(f, def));
		return out;
	}

	static void copy(Map<String, String> form, Map<String, String> row, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (form.get(pairs[i]) == null) throw new Fail("Missing " + pairs[i]);
			row.put(pairs[i + 1], form.get(pairs[i]));
		}
	}

	static synchronized Map<String, String> answer(String page, Map<String, String> form) {
		String user = form.get("sUser");
		String box = page.endsWith("Box2") ? "2" : "1";
		String sw = user + "/" + box + "/" + form.getOrDefault("sSWCommandNumber", form.get("sSWNumber"));
		String cloud = form.get("sCloudID") + "/" + form.get("sSWCommandNumber");
		Map<String, String> done = new HashMap<>();
		switch (page.replace("Box2", "")) {
		case "CheckLogin":
			if (!tables.get("user").containsKey(user) || !row("user", user).get("Password").equals(form.get("sPassword")))
				throw new Fail("Username or Password incorrect");
			return pick(row("user", user), "", ACCOUNT);
		case "GetRemoteCommand":
			return pick(row("user", user), "", IR);
		case "UpdateIRCodeData":
			if (!java.util.Arrays.asList(IR).contains(form.get("sIRDBfill"))) throw new Fail("Unknown IR slot");
			copy(form, row("user", user), "sIRCode", form.get("sIRDBfill"));
			return done;
		case "GetGuestAccountName": {
			Map<String, String> out = new LinkedHashMap<>();
			for (int i = 1; i <= 10; i++) {
				String guest = row("user", user).getOrDefault("Guest" + i, "NO");
				out.put("Guest" + i, guest);
				if (tables.get("user").containsKey(guest)) out.put("Guest" + i + "Password", row("user", guest).get("Password"));
			}
			return out;
		}
		case "UpdateAccountURL":
		case "UpdateGuestMode":
			copy(form, row("user", user), "sBoxURL", "BoxURL", "sBoxPORT", "BoxPort", "sClodBoxID", "CloudID",
					"sCloudControl", "CloudControl");
			return done;
		case "UpdateUserButtonAllow": {
			row("user", form.get("sGuestUser"));
			Map<String, String> allow = tables.get("allow").computeIfAbsent(form.get("sGuestUser"), k -> new HashMap<>());
			for (int i = 1; i <= 10; i++) copy(form, allow, "sAllowSW" + i, "ASW" + i);
			return done;
		}
		case "GetSwitchAllow": {
			row("user", form.get("sGuestUser"));
			Map<String, String> allow = tables.get("allow").getOrDefault(form.get("sGuestUser"), done);
			Map<String, String> out = new LinkedHashMap<>();
			for (int i = 1; i <= 20; i++) out.put("ASW" + i, allow.getOrDefault("ASW" + i, "NO"));
			return out;
		}
		case "UpdateGuestUserList": {
			int slot = Integer.parseInt(form.get("sGuestNumber"));
			if (slot < 0 || slot > 9) throw new Fail("Unknown guest number " + slot);
			copy(form, row("user", user), "sGuestName", "Guest" + (slot + 1));
			return done;
		}
		case "UpdateUserPassword":
			copy(form, row("user", user), "sPassword", "Password");
			return done;
		case "DeleteGuestUser":
			remove("user", user);
			return done;
		case "DeleteButtonAllow":
			remove("allow", user);
			return done;
		case "GetSwitchList": {
			row("user", user);
			Map<String, String> out = new LinkedHashMap<>();
			int count = 0;
			for (Map.Entry<String, Map<String, String>> e : tables.get("switch").entrySet()) {
				String[] key = e.getKey().split("/");
				if (!key[0].equals(user)) continue;
				out.put("Box" + count, key[1]);
				out.put("No" + count, key[2]);
				out.put("Name" + count, e.getValue().get("Name"));
				out.put("Toggle" + count, e.getValue().get("Toggle"));
				Map<String, String> status = tables.get("status").getOrDefault(e.getKey(), done);
				for (String f : TIMER) out.put(f + count, status.getOrDefault(f, f.equals("Loop") ? "OFF" : "0"));
				count++;
			}
			out.put("Count", String.valueOf(count));
			return out;
		}
		case "GetSwitchDOWInfo": {
			Map<String, String> out = pick(row("status", sw), "OFF", DAYS);
			out.put("USEOFF", row("status", sw).getOrDefault("USEOFF", "OFF"));
			return out;
		}
		case "updateSwitchName":
			copy(form, row("switch", sw), "sSWName", "Name", "sSWToggle", "Toggle");
			return done;
		case "UpdateNewDataTimer":
			copy(form, row("status", sw), "sSWLoop", "Loop", "sSWHourON", "HourON", "sSWMinON", "MinON",
					"sSWHourOFF", "HourOFF", "sSWMinOFF", "MinOFF");
			return done;
		case "UpdateDOWSaveTimer":
			for (String d : DAYS) copy(form, row("status", sw), "s" + d, d);
			copy(form, row("status", sw), "sUseOff", "USEOFF");
			return done;
		case "DeleteSwitchStatus":
			remove("status", sw);
			return done;
		case "DeleteSwitchAccount":
			remove("switch", sw);
			return done;
		case "updateCloudTimer":
			copy(form, tables.get("cloud").computeIfAbsent(cloud, k -> new HashMap<>()), "sSWCloudTimer", "Timer");
			return done;
		case "updateSWToggle":
			copy(form, tables.get("cloud").computeIfAbsent(cloud, k -> new HashMap<>()), "sSWState", "Toggle");
			return done;
		default:
			return null;
		}
	}

	static String json(Map<String, String> fields, String status, String error) {
		if (fields == null) return null;
		StringBuilder out = new StringBuilder("{\"StatusID\":\"" + status + "\",\"Error\":\"" + error + "\"");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			out.append(",\"").append(e.getKey()).append("\":\"")
					.append(String.valueOf(e.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return out.append('}').toString();
	}
}
