package com.ai.bmg.stub;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Stand-in for the service engine's part (the engine can't be had here): scans the components,
 * takes the invoker whose key is given and calls it, with the name=value arguments as business
 * parameters (MESSAGE is the body) and the JVM's system properties as system parameters.
 * Usage: Engine KEY REST_TYPE HTTP_IP_PORT CONTROLLER_PATH|- METHOD_PATH [name=value ...]
 */
public class Engine {
	public static IServiceInvoker invoker(String key) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt");
		return context.getBeansOfType(IServiceInvoker.class).values().stream()
				.filter(invoker -> key.equals(invoker.getKey())).findFirst().orElseThrow();
	}

	public static void main(String[] args) throws Exception {
		DomainInterfaceModel info = new DomainInterfaceModel();
		info.setRestType(args[1]);
		info.setHttpIpPort(args[2]);
		info.setControllerPath("-".equals(args[3]) ? null : args[3]);
		info.setMethodPath(args[4]);
		Map<String, String> busiParam = new HashMap<>();
		for (int i = 5; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			busiParam.put(pair[0], pair[1]);
		}
		System.out.println(invoker(args[0]).invokeService(args[4], info, busiParam, System.getProperties()));
	}
}
