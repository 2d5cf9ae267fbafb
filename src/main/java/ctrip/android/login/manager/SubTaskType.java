/*
 * Lists the two task component kinds, forced and not forced, each with a fixed code string.
 */
package ctrip.android.login.manager;

/**
 * 任务组件类型（强制，未强制）
 * 
 */
public enum SubTaskType
{
    // 强制
    FORCE("ST001"),

    // 未强制
    NOT_FORCE("ST002");

    private String code;

    private SubTaskType(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
