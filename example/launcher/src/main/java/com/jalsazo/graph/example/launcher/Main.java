/*
 * Builds the Equinox launch configuration from the jars in the plugins folder next to this jar,
 * then runs the framework in-process until the application ends. Each jar's manifest supplies a
 * bundle symbolic name, which can pick a start level. The jars become the osgi.bundles list. The
 * remaining properties put the configuration and the workspace under a run folder beside the
 * plugins.
 */
package com.jalsazo.graph.example.launcher;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox with every bundle in the plugins folder beside this jar and runs the example application.
 * EclipseStarter.run, unlike its main, lets the framework stop when the application returns.
 */
public final class Main {

	/**
	 * Keys are bare symbolic names. A listed bundle is installed at that level and started; any
	 * other bundle is only installed.
	 */
	private static final Map<String, String> START_LEVELS = Map.of("org.apache.felix.scr", "1",
			"org.eclipse.equinox.common", "2", "org.eclipse.equinox.event", "2",
			"org.glassfish.hk2.osgi-resource-locator", "2", "org.eclipse.core.runtime", "4");

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		// The parent of this class's code source, that is the folder holding the launcher jar;
		// plugins and run are resolved against it.
		Path home = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		StringBuilder bundles = new StringBuilder();
		File[] jars = home.resolve("plugins").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars) {
			String bsn;
			try (JarFile file = new JarFile(jar)) {
				bsn = file.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			}
			if (bsn == null || bsn.startsWith("org.eclipse.osgi;") || bsn.equals("org.eclipse.osgi")) {
				continue; // not a bundle, or the framework itself
			}
			// Directives are cut off before the lookup, so
			// org.eclipse.core.runtime;singleton:=true still finds level 4.
			String level = START_LEVELS.get(bsn.split(";")[0].trim());
			// Gives entries like reference:file:/x/plugins/a.jar@2:start, separated by commas.
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(jar.getAbsolutePath())
					.append(level == null ? "" : "@" + level + ":start");
		}
		Path run = home.resolve("run");
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", home.toUri().toString());
		props.put("osgi.configuration.area", run.resolve("configuration").toUri().toString());
		props.put("osgi.instance.area", run.resolve("workspace").toUri().toString());
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		props.put("eclipse.application", "com.jalsazo.graph.example.app");
		EclipseStarter.setInitialProperties(props);
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? (Integer) result : 13);
	}
}
