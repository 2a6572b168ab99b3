/*
 * Holds one billing entry read from the purchase XML: its id and key strings, null until set.
 */
package com.JalroNex.speedDiabloLOL;

public class PurchaseItemData {
	private String m_purchaseKey = null;
	private String m_purchaseId = null;

	/**
	 * Package-private, so only classes in this package create items.
	 */
	PurchaseItemData() {
		System.out.println("### now create Purchase ###");
	}

	// 设置计费点代码

	public void setPurchaseKey(String key) {
		m_purchaseKey = key;
	}

	// 设置计费点代码

	public void setPurchaseId(String id) {
		m_purchaseId = id;
	}

	// 获取计费点代码

	public String getPurchaseKey() {
		return m_purchaseKey;
	}

	// 获取计费点代码

	public String getPurchaseId() {
		return m_purchaseId;
	}
}
