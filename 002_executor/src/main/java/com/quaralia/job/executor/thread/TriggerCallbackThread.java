/*
 * Collects job results from any thread and sends them in batches from one background thread.
 * pushCallBack adds a (schedulerName, param) pair to the shared queue, and this works before start
 * as well. The thread blocks for one entry, drains whatever else is queued, groups the batch by
 * scheduler and makes one client call per scheduler. toStop sets the flag, interrupts and joins,
 * and the thread sends what is left before it ends.
 */
package com.quaralia.job.executor.thread;

import com.quaralia.job.common.rpc.scheduler.HandleCallbackParam;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.rpc.JobCallBackBizClient;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that sends the queued results to their schedulers, grouped by schedulerName, from its
 * one thread (JobCallBackBizClient is not thread-safe).
 */
public class TriggerCallbackThread
{
	private static Logger logger = LoggerFactory.getLogger(TriggerCallbackThread.class);

	/**
	 * Created eagerly when the class loads, so pushCallBack can be called at any time.
	 */
	private static TriggerCallbackThread instance = new TriggerCallbackThread();

	public static TriggerCallbackThread getInstance()
	{
		return instance;
	}

	private final LinkedBlockingQueue<Map.Entry<String, HandleCallbackParam>> callBackQueue = new LinkedBlockingQueue<>();

	private Thread triggerCallbackThread;
	private volatile boolean toStop = false;

	public static void pushCallBack(String schedulerName, HandleCallbackParam callback)
	{
		getInstance().callBackQueue.add(new AbstractMap.SimpleEntry<>(schedulerName, callback));
		logger.debug(">>>>>>>>>>> epoint-job, push callback request, schedulerName:{}, {}", schedulerName, callback);
	}

	public void start(final JobCallBackBizClient jobCallBackBizClient)
	{
		// Reset so the callback thread can be started again after a stop.
		toStop = false;
		triggerCallbackThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				while (!toStop) {
					try {
						Map.Entry<String, HandleCallbackParam> callback = callBackQueue.take();
						// The first entry is waited for, then drainTo takes the rest without
						// blocking, so a burst of results goes out as one batch.
						List<Map.Entry<String, HandleCallbackParam>> callbackList = new ArrayList<>();
						callbackList.add(callback);
						callBackQueue.drainTo(callbackList);
						doCallback(jobCallBackBizClient, callbackList);
					}
					catch (InterruptedException e) {
						// An interrupt from toStop is expected and not logged; the while test then
						// ends the loop.
						if (!toStop) {
							logger.warn(">>>>>>>>>>> epoint-job, callback thread interrupted, error msg:{}", e.getMessage());
						}
					}
					catch (Exception e) {
						// Any other failure is logged and the loop carries on with the next batch.
						logger.error(e.getMessage(), e);
					}
				}
				// Sends what is still queued before the thread ends.
				List<Map.Entry<String, HandleCallbackParam>> callbackList = new ArrayList<>();
				callBackQueue.drainTo(callbackList);
				doCallback(jobCallBackBizClient, callbackList);
				logger.info(">>>>>>>>>>> epoint-job, executor callback thread destory.");
			}
		});
		// As a daemon, it does not keep the JVM alive.
		triggerCallbackThread.setDaemon(true);
		triggerCallbackThread.setName("epoint-job, executor TriggerCallbackThread");
		triggerCallbackThread.start();
	}

	public void toStop()
	{
		toStop = true;
		// Stopping before start only sets the flag.
		if (triggerCallbackThread == null) {
			return;
		}
		triggerCallbackThread.interrupt();
		try {
			// join returns after the final drain and send, so results queued before the stop have
			// been handed to the client.
			triggerCallbackThread.join();
		}
		catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void doCallback(JobCallBackBizClient jobCallBackBizClient,
			List<Map.Entry<String, HandleCallbackParam>> callbackList)
	{
		// LinkedHashMap keeps schedulers in first-seen order: entries (s1,p1), (s2,p2), (s1,p3)
		// give s1:[p1,p3] and then s2:[p2].
		Map<String, List<HandleCallbackParam>> callbackMap = new LinkedHashMap<>();
		for (Map.Entry<String, HandleCallbackParam> callback : callbackList) {
			if (!callbackMap.containsKey(callback.getKey())) {
				callbackMap.put(callback.getKey(), new ArrayList<HandleCallbackParam>());
			}
			callbackMap.get(callback.getKey()).add(callback.getValue());
		}
		// An empty batch makes no call, and one scheduler's failure is logged without stopping the
		// others.
		for (Map.Entry<String, List<HandleCallbackParam>> entry : callbackMap.entrySet()) {
			try {
				ReturnT<String> callbackResult = jobCallBackBizClient.callback(entry.getKey(), entry.getValue());
				logger.info(">>>>>>>>>>> epoint-job callback, schedulerName:{}, result:{}", entry.getKey(), callbackResult);
			}
			catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
