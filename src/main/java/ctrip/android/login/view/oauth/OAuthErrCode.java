/*
 * Result codes sent back to the calling app with each reply.
 */
package ctrip.android.login.view.oauth;

public interface OAuthErrCode {
	int ERR_OK = 0; //正确返回
	int ERR_COMM = -1; //通用的错误码
	int ERR_USER_CANCEL = -2; // 用户点击取消
	int ERR_AUTH_DENIED = -4; //授权失败
}
