/*
 * Callbacks through which SdkHttpTask hands a GET result, or its cancellation, back to the caller.
 */
package SDK.API;

public interface SdkHttpListener {
	// 请求完成（失败时为空字符串），在主线程回调
	void onResponse(String response);

	// 请求被取消
	void onCancelled();
}
