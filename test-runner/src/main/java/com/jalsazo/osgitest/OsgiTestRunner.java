/*
 * Boots Equinox from system properties, runs the JUnit Platform on the test fragment's classes and
 * turns the outcome into the process exit code. run wipes the work areas, builds the osgi.bundles
 * list with start levels for the bundles named in START, starts the framework and checks that the
 * fragment and its host resolved. It then registers runJUnit as a Callable service and runs the
 * Eclipse application, whose return value becomes the exit code, so the tests run only if that
 * application calls the service. runJUnit and Progress publish the summary listener and the
 * current test in static volatile fields, which the watchdog thread reads when it halts a hung
 * run.
 */
package com.jalsazo.osgitest;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.container.Module;
import org.eclipse.osgi.report.resolution.ResolutionReport;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.junit.platform.reporting.legacy.xml.LegacyXmlReportGeneratingListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.resource.Resource;

/**
 * Runs the JUnit 5 tests of a test fragment inside Equinox. It lives on the application class path with
 * org.eclipse.osgi and the JUnit Platform; the bundles take org.junit.* and the like from there by boot
 * delegation, so the tests and the engine share one copy of the JUnit API.
 * <p>
 * System properties: osgitest.bundlesFile (platform bundles, path-separator separated), osgitest.bundles (the
 * module's own jar), osgitest.tests (the fragment folder: its Fragment-Host loads the test classes),
 * osgitest.work (configuration and instance areas, wiped on every run), osgitest.application (the test
 * application: it starts the workbench and calls the JUnit run, registered as a Callable service with the
 * property osgitest.junit=true, on the UI thread), osgitest.reports (XML reports),
 * osgitest.timeout (seconds until the JVM is halted with a thread dump), osgitest.properties ("k=v k2=v2", set
 * as system properties first).
 * <p>
 * Exit code: 0 all passed, 1 failures or no tests, 2 bundles unresolved, 3 timeout, 13 start-up error.
 */
public final class OsgiTestRunner {

	static final String START = "org.apache.felix.scr@1,org.eclipse.equinox.common@2,"
			+ "org.eclipse.equinox.event@2,org.glassfish.hk2.osgi-resource-locator@2,org.eclipse.core.runtime@4";
	/**
	 * Matches a fully qualified name whose simple name starts with Test or ends with Test or
	 * Tests: "a.b.TestFoo" and "a.b.FooTests" match, "a.b.Helper" does not.
	 */
	static final String TEST_CLASS = "^(Test.*|.+[.$]Test.*|.*Tests?)$";

	/**
	 * Written by runJUnit before the launch and read by the watchdog thread, hence volatile.
	 */
	static volatile SummaryGeneratingListener summaryListener;
	/**
	 * Name of the last test that started; it is never cleared, so after a test ends it still names
	 * that test until the next one starts.
	 */
	static volatile String running;

	private OsgiTestRunner() {
	}

	public static void main(String[] args) {
		int rc;
		try {
			rc = run(args);
		} catch (Throwable t) {
			t.printStackTrace();
			// Any exception from start-up, including a missing osgitest.tests or
			// osgitest.bundlesFile property or an unknown bundle, ends as exit code 13.
			rc = 13;
		}
		System.out.flush();
		// Eclipse leaves non-daemon threads behind
		System.exit(rc);
	}

	/**
	 * Returns the exit code listed in the class comment; the JUnit result comes back through
	 * EclipseStarter.run.
	 */
	static int run(String[] args) throws Exception {
		// This must run first so that the reads below and the "-D wins" check see these values.
		// "a=1 b=2" sets a and b; a token without '=' or starting with '=' is skipped, and values
		// cannot contain whitespace.
		for (String kv : System.getProperty("osgitest.properties", "").trim().split("\\s+")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				System.setProperty(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		Path work = Path.of(System.getProperty("osgitest.work", "target/osgitest")).toAbsolutePath();
		Path tests = Path.of(System.getProperty("osgitest.tests")).toAbsolutePath();
		// Returns before the watchdog starts and before anything is deleted, so a module without
		// tests costs nothing.
		if (!Files.isDirectory(tests)) {
			log("no test fragment at " + tests + ": nothing to run");
			return 0;
		}
		// Default 900 s; started before the wipe and the framework start-up, so the limit covers
		// the whole run.
		startWatchdog(Long.getLong("osgitest.timeout", 900));
		// Only these three areas are wiped; the work folder itself, the install area, is kept.
		for (String area : List.of("configuration", "workspace", "user")) {
			deleteTree(work.resolve(area));
		}

		List<Path> bundles = new ArrayList<>(paths(Files.readString(Path.of(System.getProperty("osgitest.bundlesFile")))));
		bundles.addAll(paths(System.getProperty("osgitest.bundles", "")));
		// The test fragment folder is always installed, after the platform bundles and the
		// module's own jar.
		bundles.add(tests);
		Map<String, String> startLevels = new HashMap<>();
		for (String s : START.split(",")) {
			String[] bsnAndLevel = s.split("@");
			startLevels.put(bsnAndLevel[0], bsnAndLevel[1]);
		}
		StringBuilder osgiBundles = new StringBuilder();
		for (Path bundle : bundles) {
			String bsn = headerValue(manifest(bundle), "Bundle-SymbolicName");
			// manifest gives null for a folder without META-INF/MANIFEST.MF, so such entries are
			// skipped like jars without a Bundle-SymbolicName.
			if (bsn == null || bsn.equals("org.eclipse.osgi")) {
				continue; // not a bundle, or the framework itself
			}
			String level = startLevels.get(bsn);
			// A folder bundle needs a trailing slash: a folder /w/classes whose name is
			// org.eclipse.core.runtime becomes "reference:file:/w/classes/@4:start".
			osgiBundles.append(osgiBundles.length() == 0 ? "" : ",").append("reference:file:").append(bundle)
					.append(Files.isDirectory(bundle) ? "/" : "").append(level == null ? "" : "@" + level + ":start");
		}

		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", osgiBundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", work.toUri().toString());
		props.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
		props.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
		props.put("osgi.user.area", work.resolve("user").toUri().toString());
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		// the bundles take JUnit from the application class loader, where the engine lives
		props.put("org.osgi.framework.bundle.parent", "app");
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		props.put("eclipse.application", System.getProperty("osgitest.application"));
		// Because the osgitest.properties pairs were made system properties above, they override
		// these defaults too.
		props.keySet().removeIf(k -> System.getProperty(k) != null); // -Dkey=value wins
		EclipseStarter.setInitialProperties(props);

		BundleContext ctx = EclipseStarter.startup(args, null);
		log("Equinox started, " + ctx.getBundles().length + " bundles");
		Manifest testManifest = manifest(tests);
		String fragmentName = headerValue(testManifest, "Bundle-SymbolicName");
		String hostName = headerValue(testManifest, "Fragment-Host");
		Bundle fragment = find(ctx, fragmentName);
		Bundle host = find(ctx, hostName);
		// reportUnresolved runs first so every unresolved bundle is logged; only the fragment or
		// its host being unresolved stops the run, other unresolved bundles are just reported.
		if (reportUnresolved(ctx) && (isUnresolved(fragment) || isUnresolved(host))) {
			log("ERROR: the test fragment " + fragmentName + " or its host " + hostName + " did not resolve");
			EclipseStarter.shutdown();
			return 2;
		}
		String reports = System.getProperty("osgitest.reports");
		// Lazy: the test classes are loaded and the host's class loader fetched only when the
		// application calls the service, after the workbench is up; without osgitest.reports no
		// XML is written.
		Callable<Integer> junit = () -> runJUnit(testClasses(fragment, host), reports == null ? null : Path.of(reports),
				host.adapt(BundleWiring.class).getClassLoader());
		// the test application starts the workbench and calls the service on the UI thread
		ServiceRegistration<?> registration = ctx.registerService(Callable.class, junit,
				new Hashtable<>(Map.of("osgitest.junit", "true")));
		Object result = EclipseStarter.run(null);
		registration.unregister();
		EclipseStarter.shutdown();
		// A run whose application returns anything but an Integer, e.g. because the service was
		// never called, counts as a start-up error.
		return result instanceof Integer ? (Integer) result : 13;
	}

	/** Test classes of the fragment, loaded through the host bundle. */
	static List<Class<?>> testClasses(Bundle fragment, Bundle host) throws ClassNotFoundException {
		List<String> names = new ArrayList<>();
		// Searches only the fragment's own entries, recursively; the result is null when nothing
		// matches.
		Enumeration<URL> entries = fragment.findEntries("/", "*.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// "/a/b/TestX.class" becomes "a.b.TestX", so the classes must sit at the fragment
			// root.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			// Nested and anonymous classes are left out; the engine finds nested tests through
			// their outer class.
			if (!name.contains("$") && name.matches(TEST_CLASS)) {
				names.add(name);
			}
		}
		// Sorted so the run order does not depend on the order of the fragment's entries.
		Collections.sort(names);
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
			// Loaded through the host, since a fragment has no class loader of its own; a
			// ClassNotFoundException fails the Callable.
			classes.add(host.loadClass(name));
		}
		log(classes.size() + " test classes in " + fragment.getSymbolicName() + ", loaded by " + host.getSymbolicName());
		return classes;
	}

	static int runJUnit(List<Class<?>> classes, Path reports, ClassLoader hostLoader) {
		List<DiscoverySelector> selectors = new ArrayList<>();
		classes.forEach(c -> selectors.add(selectClass(c)));
		Thread thread = Thread.currentThread();
		ClassLoader tccl = thread.getContextClassLoader();
		LauncherDiscoveryRequest request;
		Launcher launcher;
		try {
			// junit-platform.properties comes from the host (which sees the fragment); the engines from ours
			thread.setContextClassLoader(hostLoader);
			request = LauncherDiscoveryRequestBuilder.request().selectors(selectors).build();
			thread.setContextClassLoader(OsgiTestRunner.class.getClassLoader());
			launcher = LauncherFactory.create();
		} finally {
			thread.setContextClassLoader(tccl);
		}
		PrintWriter out = new PrintWriter(System.out, true);
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		// Published before execute so the watchdog can report counts from an unfinished run.
		summaryListener = summary;
		List<TestExecutionListener> listeners = new ArrayList<>(List.of(summary, new Progress(out)));
		if (reports != null) {
			listeners.add(new LegacyXmlReportGeneratingListener(reports, out));
		}
		launcher.execute(request, listeners.toArray(new TestExecutionListener[0]));

		TestExecutionSummary result = summary.getSummary();
		// Each failure's stack trace is cut to 30 lines.
		result.printFailuresTo(out, 30);
		result.printTo(out);
		// Failed containers count too, e.g. a failing @BeforeAll: 3 failed tests plus 1 failed
		// class gives 4.
		long failed = result.getTestsFailedCount() + result.getContainersFailedCount();
		out.println();
		out.println(result.getTestsSucceededCount() + " passed, " + failed + " failed");
		out.flush();
		// A run that finds no tests is an error even though nothing failed.
		if (result.getTestsFoundCount() == 0) {
			log("ERROR: no tests found");
			return 1;
		}
		return failed == 0 ? 0 : 1;
	}

	/** One line per test, like Surefire's console output. */
	static final class Progress implements TestExecutionListener {
		private final PrintWriter out;

		Progress(PrintWriter out) {
			this.out = out;
		}

		@Override
		public void executionStarted(TestIdentifier id) {
			// Only tests are tracked, so the watchdog names a test method and not its class.
			if (id.isTest()) {
				running = id.getLegacyReportingName();
			}
		}

		@Override
		public void executionFinished(TestIdentifier id, TestExecutionResult result) {
			// Successful containers print nothing; failed or aborted containers and every test get
			// a line.
			if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
				return;
			}
			String tag = switch (result.getStatus()) {
			case SUCCESSFUL -> "[ OK ]";
			case ABORTED -> "[ABRT]";
			case FAILED -> "[FAIL]";
			};
			String source = id.getSource().map(Object::toString).orElse("");
			// When the source text contains className = 'a.b.FooTest', the package is stripped and
			// the line reads "FooTest > bar()"; otherwise only the display name is shown.
			String name = source.contains("className") ? source.replaceAll(".*className = '([^']*)'.*", "$1")
					.replaceAll(".*\\.", "") + " > " + id.getDisplayName() : id.getDisplayName();
			out.println(tag + " " + name + result.getThrowable().map(t -> ": " + t).orElse(""));
		}
	}

	/**
	 * Returns the first installed bundle with that symbolic name and throws if there is none,
	 * which run turns into exit code 13.
	 */
	static Bundle find(BundleContext ctx, String bsn) {
		for (Bundle b : ctx.getBundles()) {
			if (bsn.equals(b.getSymbolicName())) {
				return b;
			}
		}
		throw new IllegalStateException("bundle " + bsn + " is not installed");
	}

	static boolean isUnresolved(Bundle b) {
		// A bundle that is still only INSTALLED has not resolved; RESOLVED, STARTING and ACTIVE
		// all count as resolved.
		return b.getState() == Bundle.INSTALLED;
	}

	/** Logs why bundles did not resolve. */
	static boolean reportUnresolved(BundleContext ctx) {
		boolean any = false;
		for (Bundle b : ctx.getBundles()) {
			// Every bundle is checked, no early exit, so the report below covers all of them.
			any |= isUnresolved(b);
		}
		if (any) {
			// The system bundle, id 0, is adapted to its Module to reach the container, which runs
			// a new resolve whose report gives one message per unresolved resource.
			ResolutionReport report = ctx.getBundle(0).adapt(Module.class).getContainer().resolve(null, false);
			for (Resource r : report.getEntries().keySet()) {
				log("UNRESOLVED: " + report.getResolutionReportMessage(r));
			}
		}
		return any;
	}

	static Manifest manifest(Path bundle) throws IOException {
		if (Files.isDirectory(bundle)) {
			Path mf = bundle.resolve("META-INF/MANIFEST.MF");
			if (!Files.exists(mf)) {
				return null;
			}
			// java.util.jar.Manifest drops a last line without a line break; Equinox does not
			String text = Files.readString(mf);
			// The text is encoded again with the platform default charset before parsing.
			return new Manifest(new ByteArrayInputStream((text.endsWith("\n") ? text : text + "\n").getBytes()));
		}
		// A jar without a manifest also gives null; a path that is not a readable jar makes
		// JarFile throw an IOException.
		try (JarFile jar = new JarFile(bundle.toFile())) {
			return jar.getManifest();
		}
	}

	/** The first element of a manifest header, without attributes and directives. */
	static String headerValue(Manifest mf, String header) {
		// "org.foo;singleton:=true" gives "org.foo"; a null manifest or an absent header gives
		// null.
		String value = mf == null ? null : mf.getMainAttributes().getValue(header);
		return value == null ? null : value.split(";")[0].trim();
	}

	static List<Path> paths(String list) {
		List<Path> result = new ArrayList<>();
		// Splits on ':' or ';' depending on the platform; blank entries are dropped, so an empty
		// list string gives an empty list.
		for (String s : list.trim().split(java.io.File.pathSeparator)) {
			if (!s.isBlank()) {
				result.add(Path.of(s.trim()).toAbsolutePath());
			}
		}
		return result;
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> walk = Files.walk(dir)) {
			// Reverse order puts every child path before its parent, so files are deleted before
			// the folders that hold them; any failure aborts the run.
			for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	/** Halts a hung run with a thread dump and the counts so far. */
	static void startWatchdog(long seconds) {
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(seconds * 1000);
			} catch (InterruptedException e) {
				// An interrupt ends the watchdog without halting the JVM.
				return;
			}
			log("ERROR: timeout after " + seconds + " s" + (running == null ? "" : " in " + running) + "; thread dump:");
			Thread.getAllStackTraces().forEach((t, stack) -> {
				System.out.println("\"" + t.getName() + "\" " + t.getState());
				for (StackTraceElement e : stack) {
					System.out.println("    at " + e);
				}
			});
			SummaryGeneratingListener current = summaryListener;
			if (current != null) {
				TestExecutionSummary summary = current.getSummary();
				// The +1 counts the hung test as failed: 10 passed and 2 failed so far prints "10
				// passed, 3 failed".
				System.out.println(summary.getTestsSucceededCount() + " passed, "
						+ (summary.getTestsFailedCount() + summary.getContainersFailedCount() + 1) + " failed");
			}
			System.out.flush();
			// halt skips shutdown hooks and Equinox shutdown, which could hang as well.
			Runtime.getRuntime().halt(3);
		}, "osgitest-watchdog");
		// A daemon thread, so it never keeps the JVM alive after main's System.exit.
		watchdog.setDaemon(true);
		watchdog.start();
	}

	static void log(String message) {
		// The prefix sets the runner's own messages apart from test and Equinox output on the same
		// stream.
		System.out.println("[osgitest] " + message);
	}
}
