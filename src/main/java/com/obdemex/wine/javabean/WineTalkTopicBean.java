/*
 * Wraps a single list of topic strings so it can be passed around as one serializable object.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

public class WineTalkTopicBean implements Serializable {

	private static final long serialVersionUID = -9076840007562069127L;

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getList.
	 */
	private List<String> list;

	public final List<String> getList() {
		return list;
	}

	public final void setList(List<String> list) {
		this.list = list;
	}

}
