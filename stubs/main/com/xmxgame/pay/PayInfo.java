// Stand-in for the channel pay SDK's order: it holds what the game sets and the order id that
// XMXPayManager (also a stand-in) gives it.
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    public JSONObject customData;
    public String notifyUrl;
    public String name;
    public int quantity;
    public int price;
    String orderId;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCallbackOrderID() {
        return orderId;
    }
}
