/*
 * Serializable holder for an int GId plus GName and OrgCode strings, each with a plain getter and
 * setter.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * 学校信息
 */
public class Schoolgroup implements Serializable {

	/**
	 * The setters use this. because their parameters share the fields' names.
	 */
	private int GId;

	private String GName;

	private String OrgCode;

	public void setGId(int GId) {
		this.GId = GId;
	}

	public int getGId() {
		return GId;
	}

	public void setGName(String GName) {
		this.GName = GName;
	}

	public String getGName() {
		return GName;
	}

	public void setOrgCode(String OrgCode) {
		this.OrgCode = OrgCode;
	}

	public String getOrgCode() {
		return OrgCode;
	}

}
