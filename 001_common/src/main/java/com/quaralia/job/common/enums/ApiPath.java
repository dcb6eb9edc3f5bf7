/*
 * Holds path strings as constants, grouped by resource: each CATEGORY_ constant is a one- or
 * two-segment prefix, and the APIPATH_ constants under it are the action segments for that
 * resource. Every value starts with its own slash, so a category followed directly by an action
 * forms a full path such as "/dag/definition/addTask" with no separator added. The class has no
 * state or behaviour. Being static final String literals, the values are compile-time constants
 * that the compiler copies into every class reading them, so after changing one, dependent modules
 * must be recompiled to see the new text.
 */
package com.quaralia.job.common.enums;

/**
 * All members are static constants read as ApiPath.NAME, so no instance is ever needed.
 */
public class ApiPath {
    
    //执行器
    public static final String CATEGORY_EXECUTOR = "/executor";
    /**
     * Executor actions. Bare values such as "/add" and "/find" recur under several other
     * categories, so they only tell requests apart once paired with their category prefix.
     */
    public static final String APIPATH_EXECUTOR_ADD = "/add";
    public static final String APIPATH_EXECUTOR_REMOVE = "/remove";
    public static final String APIPATH_EXECUTOR_UPDATE = "/update";
    public static final String APIPATH_EXECUTOR_FIND = "/find";
    public static final String APIPATH_EXECUTOR_PAGELIST = "/pageList";
    public static final String APIPATH_EXECUTOR_FINDALL = "/findAll";
    public static final String APIPATH_EXECUTOR_FINDJOBHANDLER = "/findJobHandler";

    //任务
    public static final String CATEGORY_JOBINFO = "/jobinfo";
    /**
     * Job-info actions: START, STOP, TRIGGER, RETRY and KILL are the run-control verbs, while ADD,
     * REMOVE, UPDATE, FIND, FINDLIST and PAGELIST are plain create, read, update, delete and list
     * segments.
     */
    public static final String APIPATH_JOBINFO_ADD = "/add";
    public static final String APIPATH_JOBINFO_REMOVE = "/remove";
    public static final String APIPATH_JOBINFO_UPDATE = "/update";
    public static final String APIPATH_JOBINFO_FIND = "/find";
    public static final String APIPATH_JOBINFO_FINDLIST = "/findList";
    public static final String APIPATH_JOBINFO_PAGELIST = "/pageList";
    public static final String APIPATH_JOBINFO_START = "/start";
    public static final String APIPATH_JOBINFO_STOP = "/stop";
    public static final String APIPATH_JOBINFO_TRIGGER = "/trigger";
    public static final String APIPATH_JOBINFO_RETRY = "/retry";
    public static final String APIPATH_JOBINFO_KILL = "/kill";

    //调度日志
    public static final String CATEGORY_JOBLOG = "/joblog";
    /**
     * The job-log category has read actions only: a single find, a page list and EXECUTORLOGCAT.
     */
    public static final String APIPATH_JOBLOG_FIND = "/find";
    public static final String APIPATH_JOBLOG_PAGELIST = "/pageList";
    public static final String APIPATH_JOBLOG_EXECUTORLOGCAT = "/executorLogCat";
    
    //Dag任务设计
    public static final String CATEGORY_DAG_DEFINITION = "/dag/definition";
    /**
     * Under the two-segment "/dag/definition" prefix, each action name carries its own object
     * (Process, Task or Edge), so one prefix serves three kinds of object. Joined with the prefix,
     * this one reads "/dag/definition/addProcess".
     */
    public static final String APIPATH_DAG_DEFINITION_PROCESS_ADD = "/addProcess";
    public static final String APIPATH_DAG_DEFINITION_PROCESS_REMOVE = "/removeProcess";
    public static final String APIPATH_DAG_DEFINITION_PROCESS_UPDATE = "/updateProcess";
    public static final String APIPATH_DAG_DEFINITION_PROCESS_FIND = "/findProcess";
    public static final String APIPATH_DAG_DEFINITION_PROCESS_PAGELIST = "/pageProcessList";
    public static final String APIPATH_DAG_DEFINITION_PROCESS_REFRESH = "/refreshProcess";
    /**
     * Task actions include COPY, which has no process or edge counterpart.
     */
    public static final String APIPATH_DAG_DEFINITION_TASK_ADD = "/addTask";
    public static final String APIPATH_DAG_DEFINITION_TASK_COPY = "/copyTask";
    public static final String APIPATH_DAG_DEFINITION_TASK_REMOVE = "/removeTask";
    public static final String APIPATH_DAG_DEFINITION_TASK_UPDATE = "/updateTask";
    public static final String APIPATH_DAG_DEFINITION_TASK_FIND = "/findTask";
    /**
     * Edge actions are the task set without copy.
     */
    public static final String APIPATH_DAG_DEFINITION_EDGE_ADD = "/addEdge";
    public static final String APIPATH_DAG_DEFINITION_EDGE_REMOVE = "/removeEdge";
    public static final String APIPATH_DAG_DEFINITION_EDGE_UPDATE = "/updateEdge";
    public static final String APIPATH_DAG_DEFINITION_EDGE_FIND = "/findEdge";

    //Dag任务对外域名运维接口
    public static final String CATEGORY_DAG_OPERATION = "/dag/operation";
    /**
     * START and STOP here share their literal values with the job-info and cycle-operation
     * constants, so only the "/dag/operation" prefix distinguishes them.
     */
    public static final String APIPATH_DAG_OPERATION_START = "/start";
    public static final String APIPATH_DAG_OPERATION_STOP = "/stop";
    public static final String APIPATH_DAG_OPERATION_CREATEDAILYPROCESS = "/createDailyProcess";
    public static final String APIPATH_DAG_OPERATION_TRIGGERPROCESS = "/triggerProcess";
    public static final String APIPATH_DAG_OPERATION_ACTIVATETASK = "/activateTask";
    public static final String APIPATH_DAG_OPERATION_TRIGGERTASK = "/triggerTask";
    public static final String APIPATH_DAG_OPERATION_KILLTASK = "/killTask";
    
    //Dag任务版本
    public static final String CATEGORY_DAG_VERSION = "/dag/version";
    /**
     * The version category offers read actions only. Its "/pageProcessList" and "/findTask" values
     * equal definition or instance values but sit under "/dag/version".
     */
    public static final String APIPATH_DAG_VERSION_PAGEPROCESSLIST = "/pageProcessList";
    public static final String APIPATH_DAG_VERSION_FINDTASK = "/findTask";
    public static final String APIPATH_DAG_VERSION_FINDEDGE = "/findEdge";
    
    //Dag任务实例
    public static final String CATEGORY_DAG_INSTANCE = "/dag/instance";
    /**
     * FINDTASKS ("/findTasks") and FINDTASK ("/findTask") differ by a single letter, so
     * referencing the constant avoids picking the wrong one.
     */
    public static final String APIPATH_DAG_INSTANCE_FINDPROCESS = "/findProcess";
    public static final String APIPATH_DAG_INSTANCE_PAGEPROCESSLIST = "/pageProcessList";
    public static final String APIPATH_DAG_INSTANCE_FINDTASKS = "/findTasks";
    public static final String APIPATH_DAG_INSTANCE_PAGETASKLIST = "/pageTaskList";
    public static final String APIPATH_DAG_INSTANCE_FINDTASK = "/findTask";
    public static final String APIPATH_DAG_INSTANCE_FINDEDGE = "/findEdge";
    public static final String APIPATH_DAG_INSTANCE_EXECUTORTASKCAT = "/executorTaskCat";
    
    //Dag工作流
    public static final String CATEGORY_DAG_CHART = "/dag/chart";
    /**
     * The chart category uses short noun or verb segments: design, version, save and instance.
     */
    public static final String APIPATH_DAG_CHART_DESIGN = "/design";
    public static final String APIPATH_DAG_CHART_VERSION = "/version";
    public static final String APIPATH_DAG_CHART_SAVE = "/save";
    public static final String APIPATH_DAG_CHART_INSTANCE = "/instance";
    
    //DAG任务统计结果
    public static final String CATEGORY_STATIS = "/statis";
    /**
     * The statistics segments are not cased uniformly: "/refreshjobstatisminute" is all lower case
     * while "/overViewData" is camel case. Each value has to be used exactly as written.
     */
    public static final String APIPATH_STATIS_FINDLATESTTRIGGERTIME = "/findLatestTriggerTime";
    public static final String APIPATH_STATIS_REFRESHLOGINSTANCE = "/refreshLogInstance";
    public static final String APIPATH_STATIS_PAGELIST = "/pageStatisLogList";
    public static final String APIPATH_STATIS_REFRESHJOBSTATISMINUTE = "/refreshjobstatisminute";
    public static final String APIPATH_STATIS_REFRESHJOBSTATISDAY = "/refreshjobstatisday";
    public static final String APIPATH_STATIS_OVERVIEWDATA = "/overViewData";
    public static final String APIPATH_STATIS_RECENTTASKCOUNTLIST = "/recentTaskCountList";
    
    //周期任务设计
    public static final String CATEGORY_CYCLE_DEFINITION = "/cycle/definition";
    /**
     * Cycle-definition actions. The children and parent lookups break the naming pattern
     * (APIPATH_CYCLE_FIND_DEFINITION_...), but their values follow the "/findX" style.
     */
    public static final String APIPATH_CYCLE_DEFINITION_ADD = "/add";
    public static final String APIPATH_CYCLE_DEFINITION_REMOVE = "/remove";
    public static final String APIPATH_CYCLE_DEFINITION_UPDATE = "/update";
    public static final String APIPATH_CYCLE_DEFINITION_FIND = "/find";
    public static final String APIPATH_CYCLE_DEFINITION_PAGELIST = "/pageList";
    public static final String APIPATH_CYCLE_FIND_DEFINITION_CHILDREN = "/findChildren";
    public static final String APIPATH_CYCLE_FIND_DEFINITION_PARENT = "/findParent";
    
    //周期任务对外域名运维接口
    public static final String CATEGORY_CYCLE_OPERATION = "/cycle/operation";
    /**
     * Cycle-operation actions: start, stop and kill, several create variants, retry, suspend and
     * its cancel, and removal of waiting instances.
     */
    public static final String APIPATH_CYCLE_OPERATION_START = "/start";
    public static final String APIPATH_CYCLE_OPERATION_STOP = "/stop";
    public static final String APIPATH_CYCLE_OPERATION_CREATE_TEST = "/createTest";
    public static final String APIPATH_CYCLE_OPERATION_CREATE_COMPENSATE = "/createCompensate";
    public static final String APIPATH_CYCLE_OPERATION_CREATE_ONE_COMPENSATE = "/createOneCompensate";
    public static final String APIPATH_CYCLE_OPERATION_DELETE_WATING_INSTANCE = "/deleteWatingInstance";
    public static final String APIPATH_CYCLE_OPERATION_CREATE_TODAY_COMPENSATE = "/createTodayCompensate";
    public static final String APIPATH_CYCLE_OPERATION_CREATE_CYCLE = "/createCycle";
    public static final String APIPATH_CYCLE_OPERATION_RETRY = "/retry";
    public static final String APIPATH_CYCLE_OPERATION_SUSPEND = "/suspend";
    public static final String APIPATH_CYCLE_OPERATION_CANCELSUSPEND = "/cancelSuspend";
    public static final String APIPATH_CYCLE_OPERATION_KILL = "/kill";
    
    //周期任务执行实例
    public static final String CATEGORY_CYCLE_INSTANCE = "/cycle/instance";
    /**
     * Cycle-instance actions: listing, single lookup, log ids, log content, batch paging and
     * parent/child navigation.
     */
    public static final String APIPATH_CYCLE_INSTANCE_PAGELIST = "/pageList";
    public static final String APIPATH_CYCLE_INSTANCE_FIND = "/find";
    public static final String APIPATH_CYCLE_INSTANCE_LOGIDS = "/logids";
    public static final String APIPATH_CYCLE_INSTANCE_EXECUTORLOGCAT = "/executorLogCat";
    public static final String APIPATH_CYCLE_INSTANCE_BATCHLIST = "/pageBatchList";
    public static final String APIPATH_CYCLE_INSTANCE_CHILDREN = "/findChildren";
    public static final String APIPATH_CYCLE_INSTANCE_PARENT = "/findParent";
}
