/*
 * Lists the post-login task scenes, each carrying the code that LoginManager.getLoginMemberTask
 * sends with its request.
 */
package ctrip.android.login.manager;

/**
 * 登录后的任务类型: 
 * 
 * @see LoginManager#getLoginMemberTask
 * 
 */
public enum SceneType
{
    // 默认任务（普通登录场景）
    NORMAL_LOGIN("S000"),

    // 动态密码场景
    DY_LOGIN("S002"),

    // 第三方场景
    THIRD_PART("S008");

    private String code;

    private SceneType(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

}
