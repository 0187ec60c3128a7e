/*
 * Stand-in for java.util.jar.Pack200, removed in Java 14, for the IzPack 4 installer compiler,
 * which makes a packer for every installer. Only what the compiler calls is here: the packer and
 * its properties. Pack200 compression itself is not available; an install.xml that asks for it
 * is refused when a jar would be packed.
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200
{
	private Pack200()
	{
	}

	public interface Packer
	{
		SortedMap<String, String> properties();

		void pack(JarFile in, OutputStream out) throws IOException;
	}

	public static Packer newPacker()
	{
		return new Packer()
		{
			private final SortedMap<String, String> properties = new TreeMap<String, String>();

			public SortedMap<String, String> properties()
			{
				return properties;
			}

			public void pack(JarFile in, OutputStream out) throws IOException
			{
				// Always throws, unlike the JDK packer, which writes the packed jar.
				throw new IOException("Pack200 compression is not available on this Java: leave <pack200/> out of install.xml");
			}
		};
	}
}
