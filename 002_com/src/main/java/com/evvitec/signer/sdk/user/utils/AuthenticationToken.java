/*
 * Pairs colon-separated token types with colon-separated serials by position, producing one
 * type/serial holder per pair.
 */
package com.evvitec.signer.sdk.user.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthenticationToken {
	private String tokenType;
	private String tokenSerial;

	public AuthenticationToken(String tokenType, String tokenSerial) {
		this.tokenType = tokenType;
		this.tokenSerial = tokenSerial;
	}

	public String getTokenType() {
		return tokenType;
	}

	public String getTokenSerial() {
		return tokenSerial;
	}

	/**
	 * Both empty strings give an empty list; otherwise "A:B" with "s1:s2" yields two tokens, (A,
	 * s1) and (B, s2), and differing piece counts raise a RuntimeException.
	 */
	public static List<AuthenticationToken> getList(String types, String serials) {
		if (types.equals("") && serials.equals("")) {
			// The returned empty list is unmodifiable.
			return Collections.emptyList();
		} else {
			final String[] typesArray = types.split(":");
			final String[] tokensArray = serials.split(":");
			if (typesArray.length != tokensArray.length)
				throw new RuntimeException("Malformed input. The number of tokens and token types are different.");

			ArrayList<AuthenticationToken> authenticationTokens = new ArrayList<AuthenticationToken>(
					typesArray.length);

			for (int i = 0; i < typesArray.length; i++) {
				authenticationTokens.add(new AuthenticationToken(typesArray[i], tokensArray[i]));
			}
			return authenticationTokens;
		}
	}
}
