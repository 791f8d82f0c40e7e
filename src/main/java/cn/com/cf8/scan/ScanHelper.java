/*
 * Empty class: its only member is a no-argument constructor doing nothing.
 */
package cn.com.cf8.scan;

public class ScanHelper {

    public ScanHelper() {
    }
}
