/*
 * Wraps the registry center's executor endpoints as HTTP calls. The constructor or
 * setRegistryAddresses turns a comma-separated address list into registryAddressArray, and each
 * request method validates its input, builds a path and passes it through url() to
 * RemotingUtil.loadBalanceUrls with that array. Every call sends registryToken and the stored
 * connect and read timeouts. Single-result methods use RemotingUtil's typed
 * doGetReturnT/doPostReturnT, while list and page queries fetch raw text with doGet and parse it
 * into a generic ReturnT themselves. Null or blank arguments caught before a request come back as
 * failed ReturnT values, not exceptions.
 */
package com.quaralia.job.sdk;

import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.JobGroupVO;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * 调度系统注册中心客户端
 * <p>
 * 单次请求单个执行器编号或单次请求全部执行器；
 */
public class RegistryClient {

	/**
	 * Stays 0 when the constructor receives a non-positive value, since only positive values are
	 * assigned.
	 */
	private int connectTimeout;
	
	private int readTimeout;

	/**
	 * Comma-joined form kept only for getRegistryAddresses; requests read registryAddressArray
	 * instead.
	 */
	private String registryAddresses;

	/**
	 * Array handed to RemotingUtil.loadBalanceUrls on every request; setRegistryAddresses replaces
	 * it as a whole.
	 */
	private String[] registryAddressArray;

	private String registryToken;
	
	public RegistryClient(String registryAddresses, String registryToken) {
		// Falls back to RemotingUtil's default connect and read timeouts.
		this(registryAddresses, registryToken, RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, RemotingUtil.DEFAULT_READ_TIMEOUT_SECOND);
	}

	public RegistryClient(String registryAddresses, String registryToken, int readTimeout) {
		this(registryAddresses, registryToken, RemotingUtil.DEFAULT_CONNECT_TIMEOUT_SECOND, readTimeout);
	}

	public RegistryClient(String registryAddresses, String registryToken, int connectTimeout, int readTimeout) {
		// Unlike the request methods, a null or blank address list is rejected with an exception
		// rather than a failed ReturnT.
		if (!StringUtils.hasText(registryAddresses)) {
			throw new RuntimeException("registryAddresses is blank");
		}
		this.registryToken = registryToken;
		if (connectTimeout > 0) {
			this.connectTimeout = connectTimeout;
		}
		if (readTimeout > 0) {
			this.readTimeout = readTimeout;
		}
		// 处理多个注册中心地址，去除末尾斜杠
		String[] addressArr = registryAddresses.trim().split(",");
		// The parameter is reused as the join accumulator. Entries are not trimmed one by one, so
		// "a/, b" splits into "a/" and " b", loses the slash, and is stored as "a, b".
		registryAddresses = "";
		for (int i = 0; i < addressArr.length; i++) { // 请求地址如果是以“/”结尾应去掉
			if (addressArr[i].endsWith("/")) {
				addressArr[i] = addressArr[i].substring(0, addressArr[i].length() - 1);
			}
			registryAddresses += addressArr[i];
			if (i < addressArr.length - 1) {
				registryAddresses += ",";
			}
		}
		this.registryAddressArray = addressArr;
		this.registryAddresses = registryAddresses;
	}

	// ----------------------------------------------------------------------------------------------

	/**
	 * 新增执行器
	 * <p>
	 * 单次请求单个执行器编号；
	 * @param jobGroup
	 * @return
	 */
	public ReturnT<String> addExecutor(JobGroupVO jobGroup) {
		if (jobGroup == null) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup为空");
		}
		// Both a serialization exception and a null JSON result end as a failed ReturnT, so no
		// request is sent for an unserializable jobGroup.
		String body = "";
		try {
			body = JacksonUtil.writeValueAsString(jobGroup);
		} catch (Exception e) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup异常：" + e.getMessage());
		}
		if (body == null) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup异常");
		}

		// RemotingUtil posts the JSON body and maps the response into ReturnT<String>.
		return RemotingUtil.doPostReturnT(String.class, url("/executor/add"), registryToken, body, this.connectTimeout, this.readTimeout);
	}

	/**
	 * 删除执行器
	 * <p>
	 * 单次请求单个执行器编号；
	 * 
	 * @param appName
	 * @return
	 */
	public ReturnT<String> removeExecutor(String appName) {
		if (!StringUtils.hasText(appName)) {
			return ReturnT.returnFail("接口调用前校验，参数appName为空");
		}
		// appName is appended to the query exactly as given.
		return RemotingUtil.doGetReturnT(String.class, url("/executor/remove?appName=" + appName), registryToken, this.connectTimeout, this.readTimeout);
	}

	/**
	 * 更新执行器
	 * <p>
	 * 单次请求单个执行器编号；
	 * @param jobGroup
	 * @return
	 */
	public ReturnT<String> updateExecutor(JobGroupVO jobGroup) {
		if (jobGroup == null) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup为空");
		}
		// Same serialize-and-check sequence as addExecutor, posted to the update endpoint instead.
		String body = "";
		try {
			body = JacksonUtil.writeValueAsString(jobGroup);
		} catch (Exception e) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup异常：" + e.getMessage());
		}
		if (body == null) {
			return ReturnT.returnFail("接口调用前校验，参数jobGroup异常");
		}
		
		return RemotingUtil.doPostReturnT(String.class, url("/executor/update"), registryToken, body, this.connectTimeout, this.readTimeout);
	}

	/**
	 * 查询执行器
	 * <p>
	 * 根据执行器编号查询执行器；唯一匹配；
	 * @param appName
	 * @return
	 */
	public ReturnT<JobGroupVO> findExecutor(String appName){
		if (!StringUtils.hasText(appName)) {
			return ReturnT.returnFail("接口调用前校验，参数appName为空");
		}
		return RemotingUtil.doGetReturnT(JobGroupVO.class, url("/executor/find?appName=" + appName), registryToken, this.connectTimeout, this.readTimeout);
	}

	/**
	 * 分页查询执行器集合
	 * <p>
	 * 可按执行器编号、名称过滤；
	 * @param start
	 * @param length
	 * @param appName
	 * @param title
	 * @return
	 */
	public ReturnT<PageData<JobGroupVO>> pageExecutorList(Integer start, Integer length, String appName, String title) {
		// Each non-null parameter adds "&name=value", and the leading "&" is cut at the end, so
		// start=0, length=10 gives "/executor/pageList?start=0&length=10". Only null is omitted,
		// so an empty appName is still sent as "appName=".
		String path = "/executor/pageList";
		String query = "";
		if (start != null) {
			query += "&start=" + start;
		}
		if (length != null) {
			query += "&length=" + length;
		}
		if (appName != null) {
			query += "&appName=" + appName;
		}
		if (title != null) {
			query += "&title=" + title;
		}
		if (StringUtils.hasText(query)) {
			path += "?" + query.substring(1);
		}
		// HttpResult
		ReturnT<String> httpRtn = RemotingUtil.doGet(url(path), registryToken, this.connectTimeout, this.readTimeout);
		// A failed HTTP result keeps its code and message, but its content is dropped because
		// there is nothing typed to parse.
		if (!httpRtn.success()) {
			return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
		}
		// ReturnT<PageData<JobGroupVO>>
		return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<PageData<JobGroupVO>>>() {});
	}

	/**
	 * 查询全部执行器集合
	 * <p>
	 * 查询全部执行器
	 * @return
	 */
	public ReturnT<List<JobGroupVO>> findAllExecutor() {
		// HttpResult
		ReturnT<String> httpRtn = RemotingUtil.doGet(url("/executor/findAll"), registryToken, this.connectTimeout, this.readTimeout);
		// Same failure copy and parse as pageExecutorList, with List<JobGroupVO> as the content
		// type.
		if (!httpRtn.success()) {
			return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
		}
		// ReturnT<List<JobGroupVO>>
		return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<JobGroupVO>>>() {});
	}

	/**
	 * 查询执行器任务名
	 * <p>
	 * 根据执行器编号查询执行器任务名；唯一匹配；
	 * @param appName
	 * @return
	 */
	public ReturnT<List<String>> findJobHandler(String appName){
		// HttpResult
		ReturnT<String> httpRtn = RemotingUtil.doGet(url("/executor/findJobHandler?appName=" + appName), registryToken, this.connectTimeout, this.readTimeout);
		// Here appName is not checked before the request, unlike findExecutor; the failure copy
		// and parse match pageExecutorList.
		if (!httpRtn.success()) {
			return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
		}
		// ReturnT<List<String>>
		return JacksonUtil.readValue(httpRtn.getContent(), new TypeReference<ReturnT<List<String>>>() {});
	}
	
	// ----------------------------------------------------------------------------------------------

	private String url(String path) {
		// Every endpoint path goes through here, so an array set by setRegistryAddresses applies
		// from the next call.
		return RemotingUtil.loadBalanceUrls(path, registryAddressArray);
	}

	public String getRegistryAddresses() {
		return registryAddresses;
	}

	/**
	 * Routes the next requests to the new addresses, each without its trailing slash.
	 */
	public void setRegistryAddresses(String registryAddresses) {
		// Same blank check as the constructor; the regex strips one trailing slash per entry, and
		// token and timeouts are left unchanged.
		if (!StringUtils.hasText(registryAddresses)) {
			throw new RuntimeException("registryAddresses is blank");
		}
		String[] addressArr = registryAddresses.trim().split(",");
		for (int i = 0; i < addressArr.length; i++) {
			addressArr[i] = addressArr[i].replaceAll("/$", "");
		}
		this.registryAddressArray = addressArr;
		this.registryAddresses = String.join(",", addressArr);
	}

	public String getRegistryToken() {
		return registryToken;
	}

	public void setRegistryToken(String registryToken) {
		// The new token is sent from the next request on.
		this.registryToken = registryToken;
	}

}
