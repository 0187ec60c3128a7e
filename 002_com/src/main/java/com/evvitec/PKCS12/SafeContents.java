/*
 * A SEQUENCE OF SafeBag: getMemberClass names the element type, and get and add work on SafeBag
 * directly.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.SequenceOf;

public class SafeContents extends SequenceOf {
	@Override
	protected Class getMemberClass(){
		return SafeBag.class;
	}
	
	@Override
	public SafeBag get(int index){
		return (SafeBag)V.get(index);
	}
	
	public void add(SafeBag obj){
		V.add(obj);
	}
}
