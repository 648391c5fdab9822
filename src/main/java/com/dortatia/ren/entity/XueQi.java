/*
 * Serializable semester entry that pairs a name with a selection flag, which is set through
 * setSelect and read through isSelect.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * 学期
 */
public class XueQi  implements Serializable{
	/**
	 * Public and also wrapped by accessors, so callers may read or write it directly.
	 */
	public String xueQiName;
	private boolean isSelect;

	public String getXueQiName() {
		return xueQiName;
	}

	public void setXueQiName(String xueQiName) {
		this.xueQiName = xueQiName;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
