/*
 * A serializable bean pairing a course id with a pluCategoryId. It has no equals or hashCode, so
 * two instances holding the same ids are not equal.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class CoursePluCategory extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long courseId;

	private Long pluCategoryId;

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public Long getPluCategoryId() {
		return pluCategoryId;
	}

	public void setPluCategoryId(Long pluCategoryId) {
		this.pluCategoryId = pluCategoryId;
	}

}
