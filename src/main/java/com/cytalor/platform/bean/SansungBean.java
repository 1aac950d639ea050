/*
 * Holds one purchase's ID and its verification address, set directly through public fields.
 */
package com.cytalor.platform.bean;

public class SansungBean {
	public String PurchaseId;
	public String VerifyUrl;
}
