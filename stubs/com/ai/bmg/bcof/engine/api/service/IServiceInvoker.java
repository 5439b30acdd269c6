package com.ai.bmg.bcof.engine.api.service;

import java.util.Map;

/**
 * Stand-in for the engine's service invoker type (the engine can't be had here).
 */
public interface IServiceInvoker {
	String getKey();

	Object invokeService(String domainServiceCode, DomainInterfaceModel info, Map busiParam, Map sysParam)
			throws Exception;
}
