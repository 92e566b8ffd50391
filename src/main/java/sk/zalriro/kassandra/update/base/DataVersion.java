package sk.zalriro.kassandra.update.base;

/**
 * Seria (major) and version (minor) of the last applied update, as kept in DATA_VERSION. Both are
 * null for an empty table.
 */
public class DataVersion {

	private Integer major;

	private Integer minor;

	public DataVersion(Integer major, Integer minor) {
		this.major = major;
		this.minor = minor;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}
}
