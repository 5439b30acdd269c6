package com.ai.bmg.bcof.engine.api.service;

/**
 * Stand-in for the engine's description of a remote interface (the engine can't be had here).
 */
public class DomainInterfaceModel {
	private String restType;
	private String httpIpPort;
	private String controllerPath;
	private String methodPath;

	public String getRestType() {
		return restType;
	}

	public void setRestType(String restType) {
		this.restType = restType;
	}

	public String getHttpIpPort() {
		return httpIpPort;
	}

	public void setHttpIpPort(String httpIpPort) {
		this.httpIpPort = httpIpPort;
	}

	public String getControllerPath() {
		return controllerPath;
	}

	public void setControllerPath(String controllerPath) {
		this.controllerPath = controllerPath;
	}

	public String getMethodPath() {
		return methodPath;
	}

	public void setMethodPath(String methodPath) {
		this.methodPath = methodPath;
	}
}
