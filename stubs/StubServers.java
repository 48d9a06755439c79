/*
 * Stand-in for the three outside servers that the widget calls and that can't be reached here:
 * the weather feed (export.yandex.ru, port 80), the IP echo (ip2country.sourceforge.net, port 80)
 * and the geo lookup (ipgeobase.ru, port 7020). It binds 127.0.0.1 on those ports; the run points
 * the names at this machine with -Djdk.net.hosts.file=stubs/hosts.
 * Start: java stubs/StubServers.java [path to cities.xml]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {
	// image codes of the feed and the weather text that goes with each
	static final String[][] WEATHER = {
			{ "skc_d", "ясно" }, { "bkn_d", "малооблачно" }, { "ovc", "облачно" },
			{ "bkn_-ra_d", "облачно с прояснениями, возможен дождь" }, { "ovc_-ra", "небольшой дождь" },
			{ "ovc_ra", "дождь" }, { "ovc_ts_ra", "гроза" }, { "bkn_-sn_d", "облачно, небольшой снег" },
			{ "ovc_sn", "снег" }, { "fg_d", "туман" }, { "ovc_gr", "град" }, { "bl", "метель" } };

	// address ranges (as prefixes) of the geo lookup and their cities, all in cities.xml
	static final String[][] RANGES = { { "127.", "Москва" }, { "10.", "Санкт-Петербург" },
			{ "192.168.", "Киев" } };

	static final Map<String, String[]> cities = new HashMap<String, String[]>(); // id -> city, country

	public static void main(String[] args) throws IOException {
		String xml = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0]
				: "src/main/res/xml/cities.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<city id=\"(\\d+)\"[^>]*country=\"([^\"]*)\"[^>]*>([^<]+)</city>").matcher(xml);
		while (m.find()) {
			cities.put(m.group(1), new String[] { m.group(3), m.group(2) });
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		HttpServer web = HttpServer.create(new InetSocketAddress(local, 80), 0);
		web.createContext("/weather-ng/forecasts/", StubServers::forecast);
		web.createContext("/ip2c.php", ex -> send(ex, 200, "application/json", "{\"ip\": \""
				+ ex.getRemoteAddress().getAddress().getHostAddress() + "\"}", StandardCharsets.UTF_8));
		web.start();
		HttpServer geo = HttpServer.create(new InetSocketAddress(local, 7020), 0);
		geo.createContext("/geo", StubServers::geo);
		geo.start();
		System.out.println("stand-ins ready: " + cities.size() + " cities");
	}

	static void send(HttpExchange ex, int code, String type, String body, Charset cs) throws IOException {
		byte[] bytes = body.getBytes(cs);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=" + cs.name());
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static void geo(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String ip = query != null && query.startsWith("ip=") ? query.substring(3) : "";
		String city = null;
		for (String[] range : RANGES) {
			if (ip.startsWith(range[0])) city = range[1];
		}
		Charset cp1251 = Charset.forName("windows-1251");
		send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n<ip-answer><ip value=\""
				+ ip + "\">" + (city == null ? "<message>Not found</message>" : "<city>" + city + "</city>")
				+ "</ip></ip-answer>", cp1251);
	}

	static void forecast(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".xml", "");
		String[] city = cities.get(id);
		if (city == null) {
			send(ex, 404, "text/plain", "no forecast for " + id, StandardCharsets.UTF_8);
			return;
		}
		int seed = Integer.parseInt(id);
		LocalDate today = LocalDate.now();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<forecast city=\""
				+ city[0] + "\" country=\"" + city[1] + "\">\n");
		String[] now = weather(seed, today);
		xml.append("<fact><temperature>").append(temperature(seed, today, 2)).append("</temperature><weather_type>")
				.append(now[1]).append("</weather_type><image-v3>").append(now[0]).append("</image-v3><wind_speed>")
				.append(1 + (seed + today.getDayOfMonth()) % 9).append(".0</wind_speed><humidity>")
				.append(50 + (seed + today.getDayOfYear()) % 45).append("</humidity><pressure>")
				.append(730 + (seed + today.getDayOfMonth()) % 30).append("</pressure></fact>\n");
		xml.append("<yesterday><temperature>").append(temperature(seed, today.minusDays(1), 2))
				.append("</temperature></yesterday>\n");
		for (int d = 0; d < 10; d++) {
			LocalDate date = today.plusDays(d);
			String[] w = weather(seed, date);
			xml.append("<day date=\"").append(date).append("\">\n");
			for (int part = 1; part <= 4; part++) {
				int t = temperature(seed, date, part);
				xml.append("<day_part typeid=\"").append(part).append("\"><temperature_from>").append(t - 2)
						.append("</temperature_from><temperature_to>").append(t + 1).append("</temperature_to>");
				if (part == 2) {
					xml.append("<temperature-data><from>").append(t - 2).append("</from><to>").append(t + 1)
							.append("</to></temperature-data>");
				}
				xml.append("<image-v3>").append(part == 4 ? w[0].replace("_d", "_n") : w[0])
						.append("</image-v3></day_part>\n");
			}
			xml.append("</day>\n");
		}
		send(ex, 200, "text/xml", xml.append("</forecast>\n").toString(), StandardCharsets.UTF_8);
	}

	// weather of a city on a day: one of WEATHER, from the city id and the date
	static String[] weather(int seed, LocalDate date) {
		return WEATHER[(seed + date.getDayOfYear() * 7) % WEATHER.length];
	}

	// a day part's temperature: colder in winter and at night, and each city and day its own
	static int temperature(int seed, LocalDate date, int part) {
		double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
		int[] partShift = { 0, -3, 2, 0, -5 };
		return (int) Math.round(5 + 15 * season) + (seed + date.getDayOfYear() * 3) % 7 - 3 - seed % 5
				+ partShift[part];
	}
}
