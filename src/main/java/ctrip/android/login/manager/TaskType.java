/*
 * One constant per post-login task kind, each holding its fixed server code; CHANGE_PASSWORD is
 * the only one.
 */
package ctrip.android.login.manager;

/**
 * 登录后任务类型
 */
public enum TaskType
{
    // 修改密码
    CHANGE_PASSWORD("T001");

    /**
     * Sent by the server as GetMemberTaskByIdResponse.taskType.
     */
    private String code;

    private TaskType(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
