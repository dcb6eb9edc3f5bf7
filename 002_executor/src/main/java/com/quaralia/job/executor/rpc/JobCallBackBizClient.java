/*
 * Posts job callback results as JSON to a named scheduler at "/api/callback". Addresses for each
 * scheduler name are cached after being looked up through the registry client. On a connection
 * error, callback retries once, and only against addresses that a fresh lookup newly returned.
 */
package com.quaralia.job.executor.rpc;

import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.vo.JobSchedulerVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.conf.JobExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobCallBackBizClient
{

	private static Logger logger = LoggerFactory.getLogger(JobCallBackBizClient.class);

	/**
	 * Maps each scheduler name to its addresses with any trailing slash removed. Only
	 * refreshSchedulerMap writes to it, and nothing clears it.
	 */
	private Map<String, List<String>> schedulerMap = new HashMap<String, List<String>>();

	private String accessToken;
	private int connectTimeout;
	private int readTimeout;

	public JobCallBackBizClient(String accessToken, int connectTimeout, int readTimeout)
	{
		this.accessToken = accessToken;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public ReturnT<String> callback(String schedulerName, List<HandleCallbackParam> callbackParamList)
	{
		String requestBody = JacksonUtil.writeValueAsString(callbackParamList);
		List<String> addressList = schedulerMap.get(schedulerName);
		boolean refresh = false;
		// An empty cached list counts as a miss. refresh is recorded so that a connection error
		// below does not trigger a second lookup.
		if (addressList == null || addressList.isEmpty()) {
			refreshSchedulerMap(schedulerName);
			refresh = true;
		}
		addressList = schedulerMap.get(schedulerName);
		if (addressList == null || addressList.isEmpty()) {
			return ReturnT.returnFail("调度服务" + schedulerName + "地址为空");
		}

		ReturnT<String> rtn = RemotingUtil.doPostReturnT(String.class,
				RemotingUtil.loadBalanceUrls("/api/callback", addressList.toArray(new String[addressList.size()])),
				accessToken,
				requestBody,
				connectTimeout,
				readTimeout);
		// Example: cached [a, b] are both unreachable and the refreshed list is [b, c]. The copy
		// minus the old list is [c], so the retry goes only to c. If no address is new, the first
		// failure is returned.
		if (RemotingUtil.connectError(rtn.getCode()) && !refresh) {
			// 刷新地址
			if (refreshSchedulerMap(schedulerName)) {
				List<String> newAddressList = schedulerMap.get(schedulerName);
				if (newAddressList != null && !newAddressList.isEmpty()) {
					List<String> newAddressListCopy = new ArrayList<>();
					newAddressListCopy.addAll(newAddressList);
					newAddressListCopy.removeAll(addressList);
					//如果没有不一样的再次请求，则不再请求
					if (!newAddressListCopy.isEmpty()) {
						rtn = RemotingUtil.doPostReturnT(String.class,
								RemotingUtil.loadBalanceUrls("/api/callback", newAddressListCopy
										.toArray(new String[newAddressListCopy.size()])),
								accessToken,
								requestBody,
								connectTimeout,
								readTimeout);
					}

				}
			}
		}
		return rtn;
	}

	private boolean refreshSchedulerMap(String schedulerName)
	{
		ReturnT<JobSchedulerVO> findSchedulerRtn = JobExecutor.getRegistryClient().findScheduler(schedulerName);
		if (findSchedulerRtn.success()) {
			// Strips one trailing slash from each address in place, so "host:8080/" becomes
			// "host:8080" and the callback path joins without a double slash. The cache keeps this
			// same list object.
			List<String> addressList = findSchedulerRtn.getContent().getRegistryList();
			for (int i = 0; i < addressList.size(); i++) {
				if (addressList.get(i).endsWith("/")) {
					addressList.set(i, addressList.get(i).substring(0, addressList.get(i).length() - 1));
				}
			}
			schedulerMap.put(schedulerName, addressList);
		}
		else {
			logger.info(">>>>>>>>>>> epoint-job findScheduler fail, schedulerName:{}, result:{}",
					schedulerName,
					findSchedulerRtn);
		}
		// On a failed lookup the earlier cache entry stays as it was.
		return findSchedulerRtn.success();
	}
}
