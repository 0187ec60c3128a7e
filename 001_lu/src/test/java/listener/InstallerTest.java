/*
 * Two JUnit tests of the installer hooks. The first copies the IzPack sources into a temporary
 * folder and compiles an installer jar with the IzPack compiler in a separate JVM. It then runs
 * the installer unattended against a folder whose path contains a space and checks the paths and
 * generated passwords written into the server properties. The second builds folder trees and feeds
 * their paths through a rule input field to CheckGECAMedDirValidator. The build must supply the
 * system properties listeners.jar, pack200.stub and izpack.home.
 */
package listener;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.izforge.izpack.compiler.Compiler;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.panels.RuleInputField;

/** The installer hooks in an installer that IzPack compiles from src/main/izpack. */
class InstallerTest
{
	@TempDir
	File dir;

	/**
	 * Runs a command in a child process with stderr merged into stdout. It reads all output before
	 * waiting, so a full pipe cannot block the child, and fails on a non-zero exit or on any ERROR
	 * in the output, showing the output as the message.
	 */
	private static void run(File workDir, String... command) throws Exception
	{
		Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		assertFalse(output.contains("ERROR"), output);
	}

	@Test
	void automatedInstallSetsFoldersAndPasswords() throws Exception
	{
		File base = new File(dir, "izpack");
		// Mirrors src/main/izpack, resolved against the working directory, under base. walk yields
		// each directory before its contents, so folders exist before their files are copied.
		// IOExceptions are rethrown unchecked because the lambda cannot throw them.
		Files.walk(new File("src/main/izpack").toPath()).forEach(source -> {
			File target = new File(base, new File("src/main/izpack").toPath().relativize(source).toString());
			try
			{
				if (source.toFile().isDirectory())
					target.mkdirs();
				else
					Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (java.io.IOException e)
			{
				throw new RuntimeException(e);
			}
		});
		// The built hook jar, named by the listeners.jar property, is placed next to install.xml
		// under base.
		Files.copy(new File(System.getProperty("listeners.jar")).toPath(), new File(base, "listeners.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		String java = System.getProperty("java.home") + "/bin/java";
		// The path of the jar or folder that holds the IzPack compiler class, taken from its code
		// source.
		String compiler = new File(Compiler.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler runs in its own JVM with java.base patched by the pack200.stub property; -b
		// sets the base to the copied folder, -k the kind and -h the IzPack home.
		run(base, java, "--patch-module", "java.base=" + System.getProperty("pack200.stub"), "-jar", compiler, "install.xml", "-b", ".",
				"-o", "installer.jar", "-k", "standard", "-h", System.getProperty("izpack.home"));

		File target = new File(dir, "target dir");
		// Replaces the /tmp/gecamed target in auto.xml with the temporary folder; the space in
		// "target dir" checks that paths with spaces survive the install.
		String auto = Files.readString(new File(base, "auto.xml").toPath()).replace("/tmp/gecamed", target.getPath());
		Files.writeString(new File(base, "auto-test.xml").toPath(), auto);
		run(base, java, "-jar", "installer.jar", "auto-test.xml");

		Properties conf = new Properties();
		try (FileReader in = new FileReader(new File(target, "conf/gecamed_server.properties")))
		{
			conf.load(in);
		}
		// The expected properties use forward slashes, so any backslashes in the path are turned
		// into slashes first.
		String path = target.getPath().replace('\\', '/');
		assertEquals(path, conf.getProperty("install.path"));
		assertEquals(path + "/gecamed_data", conf.getProperty("data.folder"));
		assertEquals(path + "/gecamed_backup", conf.getProperty("backup.folder"));
		// The generated database passwords must be alphanumeric: 12 characters for the gecamed
		// user and 11 for the system user. A failure shows the value.
		assertTrue(conf.getProperty("sql.gecamed.password").matches("[0-9A-Za-z]{12}"), conf.getProperty("sql.gecamed.password"));
		assertTrue(conf.getProperty("sql.system.password").matches("[0-9A-Za-z]{11}"), conf.getProperty("sql.system.password"));
	}

	/**
	 * Created once and shared by every validate call.
	 */
	private static InstallData installData;

	private static boolean validate(File folder)
	{
		// An anonymous subclass with no overrides is enough as the field's install data.
		if (installData == null)
			installData = new InstallData() {};
		RuleInputField field = new RuleInputField("O:48:U", "", null, null, null, 1, Toolkit.getDefaultToolkit(), installData);
		// the field's one text field, as the user types into it
		((javax.swing.text.JTextComponent) field.getComponent(0)).setText(folder.getPath());
		// The validator reads the folder path from the field's text.
		return new CheckGECAMedDirValidator().validate(field);
	}

	@Test
	void validatorAcceptsOnlyACompleteInstallation() throws Exception
	{
		// Builds the folders of a minimal installation: install, java and the server's conf
		// folder.
		File installation = new File(dir, "gecamed");
		new File(installation, "install").mkdirs();
		new File(installation, "java").mkdirs();
		File conf = new File(installation, "jboss-4.0.5.GA/server/default/conf");
		conf.mkdirs();
		assertFalse(validate(installation), "no server properties");
		// Any content will do here; the check passes once the file exists.
		Files.writeString(new File(conf, "gecamed_server.properties").toPath(), "x=1\n");
		assertTrue(validate(installation));
		// java is empty, so delete removes it and the installation is incomplete again.
		new File(installation, "java").delete();
		assertFalse(validate(installation), "no java folder");
		// A folder that does not exist is rejected.
		assertFalse(validate(new File(dir, "missing")));
	}
}
