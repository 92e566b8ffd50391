/*
 * Describes a version by its label, its integer number and an optional minimal BlueGastroVersion.
 * toString builds a readable form from these parts. equals and hashCode compare all three fields,
 * so two instances match only when every part matches.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Represents the Kassandra version.
 */
public class KassandraVersion extends BaseModelObject implements Serializable{
    private static final long serialVersionUID = 1L;
    private String version;
    private int versionNumber;
    private BlueGastroVersion minimalSupportedBlueGastroVersion;
    
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	public BlueGastroVersion getMinimalSupportedBlueGastroVersion() {
		return minimalSupportedBlueGastroVersion;
	}
	public void setMinimalSupportedBlueGastroVersion(BlueGastroVersion minimalSupportedBlueGastroVersion) {
		this.minimalSupportedBlueGastroVersion = minimalSupportedBlueGastroVersion;
	}
	
	/**
	 * The output depends on the label. Label " 2.1 " with number 15 gives "2.1 (15)". A null or
	 * all-blank label gives just "15", because trimming leaves nothing, so no parentheses are
	 * added. A non-null minimal version adds " - minimal BG version " followed by its own
	 * toString.
	 */
	@Override
	public String toString(){
		final StringBuffer sb = new StringBuffer();
		if(version!=null){
			sb.append(version.trim());
		}
		boolean printFixNumber = sb.length()>0;
		if(printFixNumber){
			sb.append(" (");
		}
		sb.append(versionNumber);
		if(printFixNumber){
			sb.append(")");
		}
		if(minimalSupportedBlueGastroVersion!=null){
			sb.append(" - minimal BG version ");
			sb.append(minimalSupportedBlueGastroVersion.toString());
		}
		return sb.toString();
	}
	 
	/**
	 * This uses the same three fields as equals, so equal instances always share a hash code. A
	 * null field contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((minimalSupportedBlueGastroVersion == null) ? 0 : minimalSupportedBlueGastroVersion.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + versionNumber;
		return result;
	}
	 
	/**
	 * Comparing with getClass means an instance of a subclass never equals a plain
	 * KassandraVersion. Null fields count as equal only to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KassandraVersion other = (KassandraVersion) obj;
		if (minimalSupportedBlueGastroVersion == null) {
			if (other.minimalSupportedBlueGastroVersion != null)
				return false;
		}
		else if (!minimalSupportedBlueGastroVersion.equals(other.minimalSupportedBlueGastroVersion))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		}
		else if (!version.equals(other.version))
			return false;
		if (versionNumber != other.versionNumber)
			return false;
		return true;
	}
}
