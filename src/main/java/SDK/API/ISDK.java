/*
 * Operations a channel SDK implements (login, logout, payment, role-data submission and exit);
 * SDKUtils.SDKAPI holds the active instance.
 */
package SDK.API;

public interface ISDK {
	// 获取渠道id
	int GetChannel();

	// 初始化sdk
	void InitSDK();

	// 登录sdk
	void Login();

	// 退出登录
	void Logout();
	
	//是否在退出的时候显示自己的ui
	boolean HasQuitUI();
	
	// 退出游戏
	void ExitGame();

	// 充值
	void Pay(String productName, int productNum, String extraData, String productId, String pay);

	// 提交角色数据
	void SubmitExtendData(String submitstr);
}
