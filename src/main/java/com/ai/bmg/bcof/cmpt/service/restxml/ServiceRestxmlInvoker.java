/*
 * Calls a remote HTTP endpoint described by a DomainInterfaceModel and returns the response text.
 * invokeService builds the URL from the host/port, an optional controller path and a method path.
 * It fills each {name} placeholder from the business parameters, or from the system parameters if
 * the name is absent there. It then sends either a POST with an XML body or a GET. Every call goes
 * through one static HttpClient, configured once in the static block. A status of 400 or above
 * becomes an HttpException.
 */
package com.ai.bmg.bcof.cmpt.service.restxml;

import com.ai.bmg.bcof.engine.api.service.DomainInterfaceModel;
import com.ai.bmg.bcof.engine.api.service.IServiceInvoker;
import com.ai.bmg.cst.common.cmpt.scan.Cmpt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * REST-XML接口的调用器
 *
 */
@Component
@Cmpt
public class ServiceRestxmlInvoker implements IServiceInvoker {
	private final static transient Logger log = LoggerFactory.getLogger(ServiceRestxmlInvoker.class) ;
	
    /**
     * 3 * 60 * 1000 = 180000 ms, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 3 * 60 * 1000;
    private static final int MAX_HTTP_CONNECTION = 1000; 
    private static final int MAX_CONNECTION_PER_HOST = 1000;

    /**
     * One client is shared by all instances and threads; the multi-threaded manager pools
     * connections so concurrent invocations can use it at once.
     */
    private static HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
    static {
    	//设置Http连接超时为3分钟
    	httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
    	//设置Http读取数据超时为3分钟
    	httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
    	//共享连接，每个connection不单独设置超时时间
    	//设置最大连接数
    	httpClient.getHttpConnectionManager().getParams().setMaxTotalConnections(MAX_HTTP_CONNECTION);
    	//设置每个host最大连接数(如果一个消费者的并发超过了每host的最大连接数会报timeout)
    	httpClient.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(MAX_CONNECTION_PER_HOST);
    }

	@Override
	public String getKey() {
		return "REST-XML" ;
	}

	@Override
	public Object invokeService(String domainServiceCode, DomainInterfaceModel info, Map busiParam, Map sysParam)
			throws Exception {
		String restType = info.getRestType() ;
		String httpIpPort = info.getHttpIpPort() ;
		String controllerPath = info.getControllerPath() ;
		String methodPath = info.getMethodPath() ;
		
		StringBuilder pathB = new StringBuilder() ;
		pathB.append(httpIpPort) ;
		if(controllerPath != null) {
		  pathB.append(controllerPath) ;
		}
		pathB.append("/").append(methodPath) ;
		
		String aUrl = pathB.toString() ;
		
		List<String> urlVars = this.findVarsFromUrl(aUrl) ;
		for(String aVar : urlVars) {
			Object varValue = busiParam.get(aVar) ;
			//在系统变量中找
			if(varValue == null) {
				varValue = sysParam.get(aVar) ;
			}
			// A variable found in neither map stays in the URL as the literal "{name}". A repeated
			// name is replaced everywhere on its first pass. The value is percent-encoded (UTF-8), so it
			// stays one path segment or query value.
			if(varValue != null) {
				aUrl = StringUtils.replace(aUrl, new StringBuilder("{").append(aVar).append("}").toString(), 
						                            URIUtil.encodeWithinQuery(String.valueOf(varValue), "UTF-8")) ;
			}
		}
	
		log.info(new StringBuilder("发起调用：").append(aUrl).toString()) ;
		
		// Only the POST branch sends this value, as the XML body; a non-String value fails the
		// cast here.
		String message = (String)busiParam.get("MESSAGE") ;
		// restType is compared ignoring case; a null or any other value skips both branches and
		// the method returns null without sending anything.
		if("POST".equalsIgnoreCase(restType)) {
			//post方法
			PostMethod postMethod = new PostMethod(aUrl) ;
			try {
				//设置ContentType
				postMethod.setRequestHeader("Content-type", "application/xml; charset=UTF-8") ;
				//设置参数
				RequestEntity entity = new StringRequestEntity(message, "application/xml", "UTF-8"); 
				postMethod.setRequestEntity(entity); 
				//执行远程调用
				this.execute(postMethod, aUrl) ;
				// The body is read before the finally block releases the connection, because the
				// response stream belongs to that connection.
				String response = new String(postMethod.getResponseBodyAsString().getBytes("UTF-8"),"UTF-8") ;
				Map retMap = new HashMap() ;
				retMap.put("MESSAGE", response) ;
				return retMap ;
			}finally {
				if(postMethod != null) {
				  // Releasing in finally returns the connection to the shared pool even when
				  // execute throws; otherwise pooled connections would stay taken.
				  postMethod.releaseConnection() ;
				}
			}
		}else if("GET".equalsIgnoreCase(restType)) {
			//get方法
			GetMethod getMethod = new GetMethod(aUrl) ;
			try {
				//设置ContentType
				getMethod.setRequestHeader("Content-type", "application/json; charset=UTF-8") ;
				//执行远程调用
				this.execute(getMethod, aUrl) ;
				String response = new String(getMethod.getResponseBodyAsString().getBytes("UTF-8"),"UTF-8") ;
				Map retMap = new HashMap() ;
				retMap.put("MESSAGE", response) ; 
				return retMap ;
			}finally {
				// Same release rule as the POST branch, which keeps the per-host pool from running
				// out.
				getMethod.releaseConnection() ;
			}
		}
	
		return null ;
	}

	//执行远程调用，状态码为4xx或5xx时抛出异常
	private void execute(HttpMethod method, String aUrl) throws IOException {
		// executeMethod returns the status code; statuses below 400, including 3xx, count as
		// success, and on failure the body is never read.
		if(httpClient.executeMethod(method) >= 400) {
			throw new HttpException(new StringBuilder("调用失败：").append(aUrl).append(" ").append(method.getStatusLine()).toString()) ;
		}
	}

	//从url中找到所有的变量
	private List<String> findVarsFromUrl(String url) {
		List<String> varList = new ArrayList<String>() ;
		
		// Matches a "{" followed by non-"{" characters up to a "}", so in "/{a}/{b}" each
		// placeholder is found separately, and "{}" yields an empty name.
		Pattern pattern = Pattern.compile("\\{[^\\{]*\\}") ;
		Matcher matcher = pattern.matcher(url) ;
		while(matcher.find()) {
			String aVar = matcher.group() ;
			aVar = StringUtils.replace(aVar, "{", "") ;
			aVar = StringUtils.replace(aVar, "}", "") ;
			varList.add(aVar) ;
		}

		return varList ;
	}

}
