/*
 * Describes the kinds of job code the system knows. Each constant holds a display description, a
 * script flag and, for scripts only, the interpreter command and file suffix. The enum also
 * carries starter source texts for Groovy, shell and Python, and match resolves a constant from
 * its name.
 */
package com.quaralia.job.common.enums;

/**
 * glue类型枚举
 */
public enum GlueTypeEnum {

    /**
     * JAVA and GROOVY are not scripts, so getCmd and getSuffix return null for them. Check
     * isScript before using either value.
     */
    JAVA("Java", false, null, null),

    GROOVY("Groovy脚本", false, null, null),
	
    SHELL("Shell脚本", true, "bash", ".sh"),
	
    PYTHON("Python脚本", true, "python", ".py");


    private String desc;

    private boolean isScript;

    private String cmd;

    private String suffix;

    /**
     * Starter Groovy source: a class extending IJobHandler whose execute logs one line and returns
     * ReturnT.SUCCESS.
     */
    public static final String GROOVYCODE = "package com.quaralia.job.executor.service.handler;\n"
            + "\n"
            + "import com.quaralia.job.executor.log.JobLogger;\n"
            + "import com.quaralia.job.common.vo.ReturnT;\n"
            + "import com.quaralia.job.executor.handler.IJobHandler;\n"
            + "import com.quaralia.job.executor.handler.JobContextInfo;\n"
            + "\n"
            + "public class GroovyJobHandler extends IJobHandler {\n"
            + "\n"
            + "\t@Override\n"
            + "\tpublic ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception {\n"
            + "\t\tJobLogger.log(\"Hello World.\");\n"
            + "\t\treturn ReturnT.SUCCESS;\n"
            + "\t}\n"
            + "\n"
            + "}";
	
    /**
     * Starter shell script. It echoes $0 as the script location and labels $1, $2 and $3 as the
     * task parameter, shard index and shard total, then exits with 0.
     */
    public static final String SHELLCODE = "#!/bin/bash\n"
            + "echo \"epoint-job: hello shell\"\n"
            + "\n"
            + "echo \"脚本位置：$0\"\n"
            + "echo \"任务参数：$1\"\n"
            + "echo \"分片序号 = $2\"\n"
            + "echo \"分片总数 = $3\"\n"
            + "\n"
            + "echo \"Good bye!\"\n"
            + "exit 0";
	
    /**
     * Python counterpart of the shell script. It indexes sys.argv[1] to sys.argv[3] directly, so
     * running it with fewer than three arguments raises IndexError before it reaches sys.exit(0).
     */
    public static final String PYTHONCODE = "#!/usr/bin/python3\n"
            + "# -*- coding: UTF-8 -*-\n"
            + "import sys\n"
            + "\n"
            + "print(\"epoint-job: hello python\")\n"
            + "\n"
            + "print(\"脚本位置：\" + sys.argv[0])\n"
            + "print(\"任务参数：\" + sys.argv[1])\n"
            + "print(\"分片序号：\" + sys.argv[2])\n"
            + "print(\"分片总数：\" + sys.argv[3])\n"
            + "\n"
            + "print(\"Good bye!\")\n"
            + "sys.exit(0)";

    private GlueTypeEnum(String desc, boolean isScript, String cmd, String suffix) {
        this.desc = desc;
        this.isScript = isScript;
        this.cmd = cmd;
        this.suffix = suffix;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isScript() {
        return isScript;
    }

    public String getCmd() {
        return cmd;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Matches on the constant name (for example "SHELL"), not the description. Unknown names and
     * null both give null.
     */
    public static GlueTypeEnum match(String name) {
        for (GlueTypeEnum item : GlueTypeEnum.values()) {
            if (item.name().equals(name)) {
				return item;
			}
        }
        return null;
    }
}
