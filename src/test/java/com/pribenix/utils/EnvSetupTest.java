/*
 * Checks that provider setup adds two JCA providers exactly once and in a fixed order, and that
 * cleanup removes them. It also checks that testsetup chooses FIPS mode from the GSETest system
 * property, that FIPS activation fails in a separate class loader whose signature resource is
 * blank, and that RandomSetup yields seeded SHA1PRNG instances. All tests share the JVM-wide
 * provider list and system properties, so tearDown resets both after each one.
 */
package com.pribenix.utils;

import static org.junit.Assert.*;

import com.pribenix.config.install.PribenixFIPSManager;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Provider and FIPS setup (EnvSetup, PribenixFIPSManager) and the RandomSetup callback. */
public class EnvSetupTest {
	/**
	 * Exact getName values the installed providers must report; Certicom is the one expected in
	 * FIPS mode.
	 */
	private static final String CERTICOM = "Certicom", PKIX = "Pribenix PKIX Provider";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// Clearing providers and GSETest here lets the next test count a clean provider list and
		// start on the non-FIPS path.
		EnvSetup.cleanup();
		System.clearProperty("GSETest");
	}

	@Test
	public void setupInstallsProvidersOnceInPreferredOrder() throws Exception {
		// Counting first lets the test run on any JDK: with 12 built-in providers, the new ones
		// must sit at indexes 12 and 13.
		int before = Security.getProviders().length;
		EnvSetup.setup();
		// The repeated call must be a no-op, so the count grows by 2, not 4.
		EnvSetup.setup();
		Provider[] p = Security.getProviders();
		assertEquals(before + 2, p.length);
		assertEquals(CERTICOM, p[before].getName());
		assertEquals(PKIX, p[before + 1].getName());
		assertArrayEquals(new String[] {CERTICOM, PKIX, null}, SecurityUtils.getPreferredProviders());

		// tearDown calls cleanup again afterwards, so a second cleanup on an already clean state
		// must not fail.
		EnvSetup.cleanup();
		assertNull(Security.getProvider(CERTICOM));
		assertNull(Security.getProvider(PKIX));
		assertEquals(before, Security.getProviders().length);
	}

	@Test
	public void testsetupSelectsFIPSByGSETest() throws Exception {
		// With GSETest unset, testsetup must take the non-FIPS path, record NO in the property and
		// install the PKIX provider.
		EnvSetup.testsetup();
		assertEquals("NO", System.getProperty("GSETest"));
		assertNotNull(Security.getProvider(PKIX));
		EnvSetup.cleanup();

		// YES switches testsetup to FIPS mode, which is expected to install the Certicom provider.
		System.setProperty("GSETest", "YES");
		EnvSetup.testsetup();
		assertNotNull(Security.getProvider(CERTICOM));
		// Already on: a second enable returns at once; disable hands on to the FIPS module.
		PribenixFIPSManager.enableFIPSMode();
		PribenixFIPSManager.disableFIPSMode();
		PribenixFIPSManager.enableFIPSMode();
	}

	@Test
	public void fipsActivationRefusedWithoutSignature() throws Exception {
		// A fresh copy of the classes whose FIPSSignature.txt holds only white space.
		File sig = new File(tmp.getRoot(), "com/pribenix/config/install/FIPSSignature.txt");
		sig.getParentFile().mkdirs();
		// The temporary root comes first on the class path, so the fresh loader finds this blank
		// file before the real signature resource.
		Files.write(sig.toPath(), " \r\n".getBytes());
		// The classes and BouncyCastle are loaded again from their own code sources; with the
		// platform loader as parent, the copies already loaded by the application loader stay out.
		URL[] path = {tmp.getRoot().toURI().toURL(), codeSource(EnvSetup.class),
			codeSource(org.bouncycastle.jce.provider.BouncyCastleProvider.class)};
		// Lower-case yes must still select FIPS mode, or activation would never run and no
		// exception would follow.
		System.setProperty("GSETest", "yes");
		try (URLClassLoader cl = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
			// Reflection wraps whatever testsetup throws in an InvocationTargetException, so the
			// real error is its cause.
			cl.loadClass(EnvSetup.class.getName()).getMethod("testsetup").invoke(null);
			fail("FIPS activation accepted an empty signature");
		}
		catch (InvocationTargetException e) {
			// The exception class comes from the fresh loader, so it is matched by name; a catch
			// on the type seen here would miss it.
			assertEquals("com.pribenix.config.install.TPFIPSException", e.getCause().getClass().getName());
		}
		// FIPS mode comes first, so no provider was installed.
		assertNull(Security.getProvider(PKIX));
	}

	@Test
	public void randomSetupSuppliesSeededSHA1PRNG() {
		RandomManager rm = RandomManager.getInstance();
		rm.setRandomCallback(new RandomSetup());
		SecureRandom first = rm.getRandomInstance();
		// Creating a fresh callback before the second fetch makes it produce its own instance, so
		// its output can be compared with the first one.
		assertEquals("SHA1PRNG", first.getAlgorithm());
		rm.setRandomCallback(new RandomSetup());
		byte[] a = new byte[20], b = new byte[20];
		first.nextBytes(a);
		rm.getRandomInstance().nextBytes(b);
		// Each instance is seeded from system entropy, so the two streams differ.
		assertFalse(java.util.Arrays.equals(a, b));
	}

	private static URL codeSource(Class<?> c) {
		// The location is the jar or class directory that holds the class, which serves as a class
		// path entry.
		return c.getProtectionDomain().getCodeSource().getLocation();
	}
}
