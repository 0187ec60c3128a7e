package lu.sydaren.evvitec;

import lu.sydaren.gemalto.classic.cryptoti.GTO_CTI_Alias;

/**
 * The alias of an object of the remote signing token: its label, as for the smart-card adapter.
 */
public class CIC_CTI_Alias extends GTO_CTI_Alias {

	/**
	 * Keeps the given string as the alias, the label of the token object.
	 */
	public CIC_CTI_Alias(String alias) {
		super(alias);
	}
}
