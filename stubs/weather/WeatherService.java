/*
 * Stand-in for the weather service that DataProvider.load asks, which can't be had here: its one
 * endpoint /api/KEY/conditions/geolookup/q/LAT,LNG.json. It reads observation points from a data
 * file (latitude,longitude,icon,feels-like °C a line) and answers each request with the current
 * observation of the point nearest to the coordinates asked for.
 *
 * Run: java stubs/weather/WeatherService.java PORT DATAFILE. The app reaches it through the JVM
 * properties http.proxyHost=127.0.0.1 and http.proxyPort=PORT; its URL stays as it is.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherService {
	private static final Pattern QUERY =
			Pattern.compile("/api/[^/]+/conditions/geolookup/q/(-?[0-9.]+),(-?[0-9.]+)\\.json");

	private final List<String[]> mPoints = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		WeatherService service = new WeatherService();
		for(String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			if(!line.isBlank() && !line.startsWith("#")) {
				service.mPoints.add(line.split(","));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", service::answer);
		server.start();
		System.out.println("weather service on 127.0.0.1:" + args[0] + ", " + service.mPoints.size() + " points");
	}

	private void answer(HttpExchange exchange) throws IOException {
		Matcher query = QUERY.matcher(exchange.getRequestURI().getPath());
		int status = 404;
		String body = "{\"response\":{\"error\":{\"type\":\"querynotfound\"}}}";
		if(query.matches() && !mPoints.isEmpty()) {
			String[] point = nearest(Double.parseDouble(query.group(1)), Double.parseDouble(query.group(2)));
			status = 200;
			// The reply holds only icon and feelslike_c, as strings, where the real service's
			// reply carries many more fields.
			body = "{\"current_observation\":{\"icon\":\"" + point[2].trim()
					+ "\",\"feelslike_c\":\"" + point[3].trim() + "\"}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The point with the shortest great-circle distance to lat, lng.
	 */
	private String[] nearest(double lat, double lng) {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for(String[] point : mPoints) {
			double pLat = Math.toRadians(Double.parseDouble(point[0].trim()));
			double pLng = Math.toRadians(Double.parseDouble(point[1].trim()));
			double qLat = Math.toRadians(lat);
			double h = Math.pow(Math.sin((pLat - qLat) / 2), 2) + Math.cos(pLat) * Math.cos(qLat)
					* Math.pow(Math.sin((pLng - Math.toRadians(lng)) / 2), 2);
			double distance = Math.asin(Math.sqrt(h));
			if(distance < bestDistance) {
				bestDistance = distance;
				best = point;
			}
		}
		return best;
	}
}
