/*
 * Supplies the instrumentation runner with a suite holding only the opened-bill comparator tests,
 * so a run through this runner executes just that class.
 */
package sk.zalriro.kassandra.test;

import android.test.InstrumentationTestRunner;

import junit.framework.TestSuite;

import sk.zalriro.kassandra.test.units.OpenedBillComparatorTest;

public class KassandraTestRunner extends InstrumentationTestRunner
{
    @Override
    public TestSuite getAllTests() {
        final TestSuite suite = new TestSuite();
        suite.addTestSuite(OpenedBillComparatorTest.class);//registracia testovacieho suite
        return suite;
     }
}
