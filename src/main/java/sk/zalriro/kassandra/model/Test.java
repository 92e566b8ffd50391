/*
 * Bean holding an identity and a test string, both null until set, with plain getters and setters
 * and no other logic.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class Test extends BaseModelObject implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private String identity;

    private String testString;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getTestString() {
        return testString;
    }

    public void setTestString(String testString) {
        this.testString = testString;
    }

}
