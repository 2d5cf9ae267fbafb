/*
 * Callback that receives varargs values of type T; JSCoreWrapper passes two strings through it.
 */
package ctrip.android.jscore;

public interface InjectFunctionCallBack<T> {

   public void callBack(T... v);
}
