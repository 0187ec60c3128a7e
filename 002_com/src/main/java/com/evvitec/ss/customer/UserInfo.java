package com.evvitec.ss.customer;

/**
 * Describes a user's personal information.
 */
public class UserInfo
{
	/**
	 * Describes the user's common name
	 */
	public String commonName;
	/**
	 * Describes the user's first name
	 */
	public String firstName;
	/**
	 * Describes the user's middle name
	 */
	public String middleName;
	/**
	 * Describes the user's surname 
	 */
	public String surName;
	/**
	 * Describes the user's e-mail address
	 */
	public String email;  
	/**
	 * Describes the user's organisation name
	 */
	public String org;
	/**
	 * Describes the user's organisation unit
	 */
	public String orgUnit;  
	/**
	 * Describes the business category
	 */
	public String businessCategory;  
	/**
	 * Describes the user's title
	 */
	public String title;  
	/**
	 * Describes the user's country
	 */
	public String country;
	/**
	 * Describes the user's state 
	 */
	public String state;  
	/**
	 * Describes the user's locality
	 */
	public String locality;
	/**
	 * Describes the user's postal code
	 */ 
	public String postalCode;
	/**
	 * Describes the user's street
	 */    
	public String street;
	/**
	 * Describes the user's street number
	 */
	public String streetNo;      
	/**
	 * Describes the user's floor
	 */
	public String floor;
	/**
	 * Describes the user's first mobile phone
	 */
	public String mobilePhone1;
	/**
	 * Describes the user's first fixed phone
	 */
	public String fixedPhone1;
	/**
	 * Describes the user's second mobile phone
	 */
	public String mobilePhone2;
	/**
	 * Describes the user's second fixed phone
	 */
	public String fixedPhone2;
}
