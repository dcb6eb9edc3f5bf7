/*
 * Loads the text of one executor log for a request-scoped page, choosing how to find it from
 * whichever request parameter is present. The parameters are tried in the order id, dagTaskLogId,
 * dagTaskInstanceGuid, then sourceLog. sourceLog first looks for a matching job log and then for a
 * DAG task instance. Every lookup that is reached feeds one ReturnT into the shared handling at
 * the end. That handling stores the text in logContent for the page to read through getLogContent,
 * or puts an error into the "msg" callback parameter.
 */
package com.quaralia.job.page;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.vo.DagTaskInstanceVO;
import com.quaralia.job.common.vo.JobLogVO;
import com.quaralia.job.common.vo.LogResult;
import com.quaralia.job.common.vo.PageData;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.page.enums.LogStatus;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("epointjobhandlerdatailaction")
@Scope("request")
public class EpointJobHandlerDatailAction extends EpointJobAbstractAction {

    /**
     * Stays null when the parameters are missing or the lookup fails, because only the success
     * branch assigns it.
     */
    private String logContent;
	
	@Override
	public void pageLoad() {

		String id = getRequestParameter("id");
		String dagTaskLogId = getRequestParameter("dagTaskLogId");
		String dagTaskInstanceGuid = getRequestParameter("dagTaskInstanceGuid");
		String sourceLog = getRequestParameter("sourceLog");
		ReturnT<LogResult> returnT = null;
		// Because this is an else-if chain, the first non-blank parameter wins; for example, id=5
		// together with sourceLog=9 reads job log 5 and ignores sourceLog.
		if (StringUtil.isNotBlank(id)) {
			returnT = epointJobClient.executorLogCat(Long.parseLong(id), 1);
		} 
		else if(StringUtil.isNotBlank(dagTaskLogId)){
			returnT = epointJobClient.executorTaskCat(Long.parseLong(dagTaskLogId), 1);
		}
		else if(StringUtil.isNotBlank(dagTaskInstanceGuid)){
			returnT = epointJobClient.executorTaskCat(dagTaskInstanceGuid, 1);
		}
		else if(StringUtil.isNotBlank(sourceLog)){
			// 先按源日志查任务日志，查不到再查DAG任务实例
			ReturnT<PageData<JobLogVO>> returnLog = epointJobClient.pageLogList(0, 1, null, null, null, null, LogStatus.所有.getStatus(), null, null, Long.parseLong(sourceLog));
			// A failed page query is rewrapped with its own code and message, so the shared
			// handling below reports it like any other failed lookup.
			if(returnLog.getCode() != ReturnT.SUCCESS_CODE){
				returnT = new ReturnT<>(returnLog.getCode(), returnLog.getMsg());
			}
			else if(returnLog.getContent().getRecordsFiltered() > 0){
				// The query asks for offset 0 and page size 1, so only the first job log that
				// names this source log is shown.
				long returnId = returnLog.getContent().getData().get(0).getLogId();
				returnT = epointJobClient.executorLogCat(returnId, 1);
			}
			else{
				// No task log points to this source log, so the same id is looked up as a DAG task
				// instance; none found is the not-found message below.
				ReturnT<DagTaskInstanceVO> dagTaskInstance = epointJobClient.findDagTaskInstance(Long.parseLong(sourceLog));
				// Null content gives null guids, which sends the flow to the not-found branch
				// instead of dereferencing null.
				String sourceDagTaskGuid = dagTaskInstance.getContent() == null ? null : dagTaskInstance.getContent().getDagTaskGuid();
				String sourceDagInstanceGuid = dagTaskInstance.getContent() == null ? null : dagTaskInstance.getContent().getDagInstanceGuid();
				if(StringUtil.isNotBlank(sourceDagTaskGuid) && StringUtil.isNotBlank(sourceDagInstanceGuid)){
					// Looks up the task instance for that DAG task within the same DAG instance
					// and reads the log of the first row by its guid.
					ReturnT<PageData<DagTaskInstanceVO>> returnDagTaskInstance = epointJobClient.pageTaskInstanceList(0, 1, null,null, sourceDagTaskGuid, sourceDagInstanceGuid, null, null, LogStatus.所有.getStatus(), null, null);
					String returnDagTaskInstanceGuid = returnDagTaskInstance.getContent().getData().get(0).getDagTaskInstanceGuid();
					returnT = epointJobClient.executorTaskCat(returnDagTaskInstanceGuid, 1);					
				}
				else{
					returnT = ReturnT.returnFail("没有源日志id对应的日志信息");
				}
			}
		}
		else {
			// The early return is needed because returnT is still null here and would fail the
			// code check below.
			addCallbackParam("msg", "页面参数异常");
			return;
		}
		if (returnT.getCode() == ReturnT.SUCCESS_CODE) {
			if (returnT.getContent() != null) {
				String content = returnT.getContent().getLogContent();
				// The pattern has no regex metacharacters, so each literal "<br>" becomes a
				// newline, as in "a<br>b" to "a\nb"; other spellings such as "<br/>" are left as
				// they are.
				this.logContent = content.replaceAll("<br>", "\n");
			}
			else {
				this.logContent = "暂无执行器日志信息...";
			}
		}
		else {
			addCallbackParam("msg", "获取执行器日志信息出现问题: " + returnT.getMsg());
		}
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
}
