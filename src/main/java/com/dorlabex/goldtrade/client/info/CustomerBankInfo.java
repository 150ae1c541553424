/*
 * Holds one customer's bank signing as plain fields. LoginActivity puts a new instance into
 * SessionInfo at each login, so until the bank query fills it the strings are null and every int
 * is 0, which reads as unsigned.
 */
package com.dorlabex.goldtrade.client.info;

/**
 * The customer's signed bank account, copied from CustomerBankInfoRes.
 */
public class CustomerBankInfo {
	private String bankAccount;
	private int bankId;
	private String bankName;
	private String certificateNum;
	/**
	 * A key of SessionInfo.paperTypeMap (1 ID card ... 8 foreign passport).
	 */
	private int certificateType;
	/**
	 * Greater than 0 when the account is signed.
	 */
	private int signStatus;
	private int bocFlag;

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	/**
	 * bankName can be set, but this class gives no getter for it.
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCertificateNum() {
		return certificateNum;
	}

	public void setCertificateNum(String certificateNum) {
		this.certificateNum = certificateNum;
	}

	public int getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(int certificateType) {
		this.certificateType = certificateType;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getBocFlag() {
		return bocFlag;
	}

	public void setBocFlag(int bocFlag) {
		this.bocFlag = bocFlag;
	}
}
