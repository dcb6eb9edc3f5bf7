/*
 * Lets a user ask the scheduler to refresh log instances starting from a given time. pageLoad
 * fills startTime with a default, the page may edit it, and refreshLogInstance sends it to
 * epointJobClient.
 */
package com.quaralia.job.page;

import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.job.common.vo.ReturnT;

import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * 刷新日志实例页面action
 *
 */
@RestController("epointjobrefreshloginstanceaction")
@Scope("request")
public class EpointJobRefreshLogInstanceAction extends EpointJobAbstractAction
{

    private String startTime;

    /**
     * 页面加载
     * 
     */
    @Override
    public void pageLoad() {
        Calendar cal = Calendar.getInstance();
        int minute = cal.get(Calendar.MINUTE);
        // Calendar is lenient by default, so a negative minute rolls back into the previous hour.
        // For example, 10:02 becomes 09:57.
        cal.set(Calendar.MINUTE, minute - 5);
        startTime = EpointDateUtil.convertDate2String(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 刷新实例
     * 
     */
    public void refreshLogInstance() {
        // startTime arrives as text, possibly edited by the user, and is parsed back into a Date
        // before the call. Success adds nothing to the callback; only a failure sends msg.
        ReturnT<String> returnT = epointJobClient.refreshLogInstance(EpointDateUtil.convertString2Date(startTime));
        if (returnT.getCode() != ReturnT.SUCCESS_CODE) {
            addCallbackParam("msg", "刷新日志实例失败: " + returnT.getMsg());
        }

    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
