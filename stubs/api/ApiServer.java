package api;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the video API server (alone/api.php), which can't be had. It serves the
 * catalogue in stubs/catalogue.txt and the pictures in stubs/pic/, and records the plays and
 * registrations that it is sent. The app reaches it through the JVM's proxy settings, so it
 * takes requests in absolute form and answers by path and act.
 */
public class ApiServer extends NanoHTTPD {
	private final File dir;
	private final List<String[]> videos = new ArrayList<String[]>();
	private final List<String[]> packs = new ArrayList<String[]>();
	private final Set<String> devices = new HashSet<String>();
	/** The parameters of each play (use_log_add) and registration (reg), in arrival order. */
	public final List<Map<String, String>> plays = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/**
	 * Loads dir/catalogue.txt: tab-separated lines, "video" or "pack" first, as its header says.
	 */
	public ApiServer(File dir) throws IOException {
		super("127.0.0.1", 0);
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (fields[0].equals("video")) {
				videos.add(fields);
			} else if (fields[0].equals("pack")) {
				packs.add(fields);
			}
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		String base = "http://" + session.getHeaders().get("host") + "/alone/pic/";
		if (uri.contains("/alone/pic/")) {
			File picture = new File(dir, "pic/" + uri.substring(uri.lastIndexOf('/') + 1));
			if (picture.isFile()) {
				try {
					return newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(picture), picture.length());
				} catch (IOException e) {
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
				}
			}
		} else if (uri.endsWith("/alone/api.php")) {
			Map<String, String> params = session.getParms();
			String act = params.get("act");
			if ("video_get".equals(act)) {
				StringBuilder xml = new StringBuilder("<get_video>");
				for (String[] v : videos) {
					xml.append("<video>").append(element("resid", v[1])).append(element("resname", v[2]))
							.append(element("feature", v[3])).append(element("picurl", base + v[4]))
							.append(element("playurl", v[5])).append("</video>");
				}
				return xml(xml.append("</get_video>"));
			} else if ("video_package_get".equals(act)) {
				String[] limit = params.get("limit").split(",");
				int offset = Integer.parseInt(limit[0]);
				int count = Integer.parseInt(limit[1]);
				StringBuilder xml = new StringBuilder("<video_package_get>");
				int index = 0;
				for (String[] p : packs) {
					if (p[1].equals(params.get("pid")) && index++ >= offset && count-- > 0) {
						xml.append("<pack>").append(element("packageid", p[2])).append(element("packagename", p[3]))
								.append(element("teminaltype", p[4])).append(element("pic", base + p[5]))
								.append(element("url", p[6])).append(element("packagedescription", p[7])).append("</pack>");
					}
				}
				return xml(xml.append("</video_package_get>"));
			} else if ("use_log_add".equals(act)) {
				plays.add(params);
				return xml(new StringBuilder(element("state", "1")));
			} else if ("reg".equals(act)) {
				registrations.add(params);
				boolean known;
				synchronized (devices) {
					known = !devices.add(params.get("imei"));
				}
				return xml(new StringBuilder(element("state", known ? "0" : "1")));
			}
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + uri);
	}

	private static String element(String name, String text) {
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static Response xml(StringBuilder body) {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8",
				new java.io.ByteArrayInputStream(bytes), bytes.length);
	}
}
