/*
 * A version number of three shorts that orders by value. toString renders it for display, and
 * compareTo turns it into one long. compareTo first builds an 18-digit key by zero-padding each
 * part to six digits, then compares those keys. equals and hashCode agree on all three fields. The
 * Comparator side delegates to compareTo, and null sorts last in both.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class BlueGastroVersion extends BaseModelObject implements Serializable, Comparable<BlueGastroVersion>, Comparator<BlueGastroVersion> {

	private static final long serialVersionUID = 1L;
	private short major;
	private short minor;
	private short build;

	public BlueGastroVersion() {
		// bean constructor
	}

	public BlueGastroVersion(short major, short minor, short build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public short getMajor() {
		return major;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public short getBuild() {
		return build;
	}

	public void setBuild(short build) {
		this.build = build;
	}

	@Override
	public String toString() {
		// Renders (1, 2, 3) as "01.02.003". Wider parts are not truncated, so (123, 4, 5) gives
		// "123.04.005".
		return String.format(Locale.getDefault(), "%1$02d.%2$02d.%3$03d", major, minor, build);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + build;
		result = prime * result + major;
		result = prime * result + minor;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BlueGastroVersion other = (BlueGastroVersion) obj;
		if (build != other.build)
			return false;
		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;
		return true;
	}

	@Override
	public int compareTo(BlueGastroVersion o) {
		// Returning -1 puts this before null, which matches compare(), where a null first argument
		// sorts after any instance.
		if (o == null) {
			return -1;
		} else if (equals(o)) {
			return 0;
		} else {
			// Version (1, 2, 3) becomes "000001000002000003", which is 1000002000003. Version (1,
			// 10, 0) becomes 1000010000000, so it sorts above it.
			final Long num1 = Long.valueOf(versionToString(major, minor, build));
			final Long num2 = Long.valueOf(versionToString(o.getMajor(), o.getMinor(), o.getBuild()));
			return num1.compareTo(num2);
		}
	}

	public static final String versionToString(final short major, final short minor, final short build) {
		return numberToString(major) + numberToString(minor) + numberToString(build);
	}

	public static final String numberToString(final short number) {
		final StringBuilder stringBuilder = new StringBuilder();
		// The sign is dropped, so -7 and 7 both become "7".
		final String str = String.valueOf((short) Math.abs(number));
		// Six digits covers every short magnitude. Three six-digit parts make at most 18 digits,
		// which stays within a long's range.
		for (int i = 0; i < (6 - str.length()); i++) {
			stringBuilder.append("0");
		}
		stringBuilder.append(str);
		return stringBuilder.toString();
	}

	@Override
	public int compare(BlueGastroVersion o1, BlueGastroVersion o2) {
		// A null o1 with a null o2 gives 0, and a null o1 with a non-null o2 gives 1. A non-null
		// o1 with a null o2 reaches compareTo, which gives -1, so nulls go last.
		return (o1 == null) ? ((o2 == null) ? 0 : 1) : o1.compareTo(o2);
	}

}
