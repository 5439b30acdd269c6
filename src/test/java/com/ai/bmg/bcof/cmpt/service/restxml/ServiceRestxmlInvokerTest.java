package com.ai.bmg.bcof.cmpt.service.restxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;
import com.ai.bmg.stub.EchoServer;
import com.ai.bmg.stub.Engine;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceRestxmlInvokerTest {
	private static HttpServer server;
	private static IServiceInvoker invoker;

	@BeforeClass
	public static void start() throws Exception {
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
		Map busiParam = new HashMap(Map.of("id", "7", "MESSAGE", "{\"名\":\"é\"}"));
		Map sysParam = Map.of("id", "9", "tenant", "t1");
		Map ret = (Map) call("post", "/api", "{tenant}/user/{id}", busiParam, sysParam);
		assertEquals("POST /api/t1/user/7 {\"名\":\"é\"}", ret.get("MESSAGE"));
	}

	@Test
	public void getWithoutControllerPath() throws Exception {
		Map ret = (Map) call("GET", null, "user?id={id}", Map.of("id", "3"), Map.of());
		assertEquals("GET /user?id=3 ", ret.get("MESSAGE"));
	}

	@Test
	public void otherRestTypeReturnsNull() throws Exception {
		assertNull(call("PUT", "/api", "user", Map.of(), Map.of()));
	}
}
