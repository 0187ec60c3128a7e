package lu.ralnerel.santec.gecamed.core.utils;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.ListManagerBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;

/**
 * Helpers of the client.
 */
public class GECAMedUtils
{
	/** @return whether the server runs in demo mode (its setting DEMO) */
	public static boolean isDemo()
	{
		// Asked from the server on every call.
		Object demo = ((ListManagerInterface) ManagerFactory.getRemote(ListManagerBean.class)).getServerInfos().get("DEMO");
		// String.valueOf turns a missing setting into "null". Anything but "true", in any case,
		// means not demo.
		return Boolean.parseBoolean(String.valueOf(demo));
	}
}
