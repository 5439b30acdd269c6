package com.ai.bmg.stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote REST-XML service: on 127.0.0.1 at the port given, answers each request
 * under /api with its method, path with query, and body; a POST whose body is not XML gets 415,
 * any other path 404. Usage: EchoServer PORT
 */
public class EchoServer {
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			boolean xml = !"POST".equals(exchange.getRequestMethod()) || type != null && type.contains("xml");
			byte[] out = (xml ? exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body : "")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			exchange.sendResponseHeaders(xml ? 200 : 415, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}
}
