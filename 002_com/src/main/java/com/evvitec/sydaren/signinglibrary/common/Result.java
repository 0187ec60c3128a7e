package com.evvitec.sydaren.signinglibrary.common;

/**
 * The outcome of a call of the signing library: a code of ResultCodes and a description.
 */
public class Result {
	private final int resultCode;
	private final String errorDescription;

	public Result(int resultCode) {
		// With only a code, the description is "", not null.
		this(resultCode, "");
	}

	public Result(int resultCode, String errorDescription) {
		this.resultCode = resultCode;
		this.errorDescription = errorDescription;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
