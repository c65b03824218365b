// Stands in for the campus-forum backend that can't be had: the HTTP side (api endpoint, uploaded images, about page, APK).
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 校园论坛的替代服务器，只听 127.0.0.1：
 * POST /university/Interface.php（multipart/form-data，api 部分选接口），
 * GET /university/images/、/university/images_c/ 下上传的文件，/university/about.html，
 * 以及 versions_update 给出的安装包（支持 Range）。
 */
public class ForumServer {

	private static final String ABOUT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于</title></head><body>"
			+ "<h3>校园论坛</h3><p>关注你的学校，发帖、评论、交朋友、约活动。</p>"
			+ "<p>本页由替代服务器提供。</p></body></html>";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Forum forum;

	private ForumServer(HttpServer server) throws IOException {
		this.server = server;
		forum = new Forum("http://127.0.0.1:" + getPort() + "/university/");
		server.createContext("/university/", this::handle);
		server.setExecutor(executor);
	}

	/** 在 127.0.0.1 的 port 上启动（0 表示任选一个空闲端口）。 */
	public static ForumServer start(int port) throws IOException {
		ForumServer s = new ForumServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(Integer.parseInt(args[0])).getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/university/Interface.php")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				Map<String, Object> reply = forum.call(new Forum.Req(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body)));
				send(ex, 200, "application/json; charset=utf-8", Forum.json(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/university/about.html")) {
				send(ex, 200, "text/html; charset=utf-8", ABOUT.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/university/download/" + forum.apkName)) {
				download(ex, forum.apk);
			} else {
				byte[] file = null;
				synchronized (forum) {
					if (path.startsWith("/university/images/")) file = forum.images.get(path.substring(19));
					else if (path.startsWith("/university/images_c/")) file = forum.imagesC.get(path.substring(21));
				}
				if (file == null) send(ex, 404, "text/plain; charset=utf-8", "404 找不到文件".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
			}
		} finally {
			ex.close();
		}
	}

	/** 安装包：有 Range: bytes=a-b 时回 206，给出 a 到 b（b 超出时到文件末尾）的字节。 */
	private static void download(HttpExchange ex, byte[] apk) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		String[] ab = range.substring(6).split("-", 2);
		int from, to = apk.length - 1;
		try {
			from = Integer.parseInt(ab[0].trim());
			if (ab.length > 1 && !ab[1].isBlank()) to = Math.min(to, Integer.parseInt(ab[1].trim()));
		} catch (NumberFormatException e) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 拆开 multipart/form-data：每个部分的名字、文件名（文本部分没有）和内容。 */
	static Map<String, List<Forum.Part>> multipart(String contentType, byte[] body) {
		Map<String, List<Forum.Part>> parts = new LinkedHashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) return parts;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) return parts;
		pos += first.length;
		// pos 停在分隔行之后：“--”表示结束，否则是本部分的 CRLF 和头
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headStart = pos + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) break;
			int end = indexOf(body, delim, headEnd + 4);
			if (end < 0) break;
			Forum.Part p = new Forum.Part();
			for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition:")) continue;
				for (String param : line.split(";")) {
					String[] kv = param.trim().split("=", 2);
					if (kv.length < 2) continue;
					String v = kv[1].trim().replaceAll("^\"|\"$", "");
					if (kv[0].equalsIgnoreCase("name")) p.name = v;
					else if (kv[0].equalsIgnoreCase("filename")) p.filename = v;
				}
			}
			p.data = Arrays.copyOfRange(body, headEnd + 4, end);
			if (p.name != null) parts.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p);
			pos = end + delim.length;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
