/*
 * Abstract serializable base for model objects that records the object model version an instance
 * was created with and an optional BlueGastroVersion. New instances start at MAJOR_VERSION and
 * MINOR_VERSION, and the setters let callers overwrite both.
 */
package sk.zalriro.kassandra.model.base;

import java.io.Serializable;

import sk.zalriro.kassandra.model.BlueGastroVersion;

/**
 * Base model class.
 */
public abstract class BaseModelObject implements Serializable
{	/** Major object model version. */
	/**
	 * Each new instance copies this value through the field initializer, so changing it affects
	 * only objects created afterwards.
	 */
	public static final int MAJOR_VERSION = 1;

	/** Minor object model version. */
	public static final int MINOR_VERSION = 0;

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** Object model version. */
	private int majorObjectModelVersion = MAJOR_VERSION;
	
	/** Minor object model version. */
	private int minorObjectModelVersion = MINOR_VERSION;

	/**
	 * Stays null until setSupportedBlueGastroVersion is called, because nothing in this class
	 * assigns it.
	 */
	private BlueGastroVersion supportedBlueGastroVersion;
	
	public int getMajorObjectModelVersion()
	{	return majorObjectModelVersion;
	}
	
	public void setMajorObjectModelVersion(int modelVersion)
	{	this.majorObjectModelVersion = modelVersion;
	}
	
	public int getMinorObjectModelVersion()
	{	return this.minorObjectModelVersion;
	}

	public void setMinorObjectModelVersion(int minorObjectModelVersion)
	{	this.minorObjectModelVersion = minorObjectModelVersion;
	}

	public BlueGastroVersion getSupportedBlueGastroVersion() {
		return this.supportedBlueGastroVersion;
	}

	public void setSupportedBlueGastroVersion(BlueGastroVersion version) {
		this.supportedBlueGastroVersion = version;
	}
}
