package lu.sydaren.gemalto.classic.cryptoti;

import lu.sydaren.cryptoti.CryptoTI_Alias;

/**
 * The alias of a token object: its label.
 */
public class GTO_CTI_Alias implements CryptoTI_Alias {

	/**
	 * Kept as given, with no null check; toString returns it too.
	 */
	private final String alias;

	public GTO_CTI_Alias(final String alias) {
		this.alias = alias;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		return alias;
	}
}
