/*
 * Exercises the REST-XML invoker, looked up by key through Engine, against a local EchoServer that
 * replies with the request's method, path with query, and body. Both are created once before all
 * tests, and the server is stopped after them. Each test goes through call, which points a
 * DomainInterfaceModel at the server's bound port and reads the echo back from the MESSAGE entry
 * of the returned map.
 */
package com.ai.bmg.bcof.cmpt.service.restxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;
import com.ai.bmg.stub.EchoServer;
import com.ai.bmg.stub.Engine;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceRestxmlInvokerTest {
	private static HttpServer server;
	private static IServiceInvoker invoker;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and call reads the bound port back from the
		// server.
		server = EchoServer.start(0);
		invoker = Engine.invoker("REST-XML");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static Object call(String restType, String controllerPath, String methodPath, Map busiParam,
			Map sysParam) throws Exception {
		DomainInterfaceModel info = new DomainInterfaceModel();
		info.setRestType(restType);
		info.setHttpIpPort("http://127.0.0.1:" + server.getAddress().getPort());
		info.setControllerPath(controllerPath);
		info.setMethodPath(methodPath);
		return invoker.invokeService("svc", info, busiParam, sysParam);
	}

	@Test
	public void postFillsVarsBusinessFirstAndSendsMessage() throws Exception {
		// Both maps hold id and the path gets 7, so business values take precedence; tenant comes
		// only from sysParam.
		Map busiParam = Map.of("id", "7", "MESSAGE", "<名>é</名>");
		Map sysParam = Map.of("id", "9", "tenant", "t1");
		Map ret = (Map) call("post", "/api", "{tenant}/user/{id}", busiParam, sysParam);
		assertEquals("POST /api/t1/user/7 <名>é</名>", ret.get("MESSAGE"));
	}

	@Test
	public void getWithoutControllerPathEncodesValues() throws Exception {
		Map ret = (Map) call("GET", null, "api/user?id={id}", Map.of("id", "3 /x&y"), Map.of());
		// With no controller path, the method path follows the base address after a slash. GET
		// sends no body, hence the trailing space.
		assertEquals("GET /api/user?id=3%20%2Fx%26y ", ret.get("MESSAGE"));
	}

	@Test
	public void errorStatusThrows() {
		Map busiParam = Map.of("MESSAGE", "<a/>");
		// The server answers 404 for any path outside /api.
		assertThrows(HttpException.class, () -> call("POST", null, "missing", busiParam, Map.of()));
		assertThrows(HttpException.class, () -> call("GET", null, "missing", busiParam, Map.of()));
	}

	@Test
	public void otherRestTypeReturnsNull() throws Exception {
		assertNull(call("PUT", "/api", "user", Map.of(), Map.of()));
	}
}
