/*
 * Stand-in for the maker's version class, which can't be had here.
 */
package net.roydesign.util;

public class Version
{
	private int major;
	private int minor;
	private int bugFix;

	public Version(int major, int minor, int bugFix) {
		this.major = major;
		this.minor = minor;
		this.bugFix = bugFix;
	}

	public String toString() {
		return major + "." + minor + "." + bugFix;
	}
}
