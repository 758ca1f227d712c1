// Stand-in for the game's sign-in server (a sign-in service is not rebuilt here).
// Start: java stubs/AuthServer.java PORT. The game reaches it through Java's proxy
// setting (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so the request line
// holds the whole address; the server takes its path and query. It checks pseudo and
// motdepasse against stubs/accounts.txt (one "pseudo motdepasse" pair a line) and
// answers 731298465 for a known pair, 0 otherwise.

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class AuthServer {

	public static void main(String[] args) throws Exception {
		Path accounts = Path.of("stubs", "accounts.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/projets/realm_of_fantasy/request-auth.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String field : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] nameValue = field.split("=", 2);
				query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			boolean known = Files.readAllLines(accounts).contains(query.get("pseudo") + " " + query.get("motdepasse"));
			byte[] answer = (known ? "731298465" : "0").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("Serveur d'identification sur le port " + args[0]);
	}
}
