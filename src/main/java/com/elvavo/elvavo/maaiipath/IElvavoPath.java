/*
 * Declares operations to set one path, set several keyed paths, or reset.
 */
package com.elvavo.elvavo.maaiipath;

import java.util.Map;

/**
 * Elvavo path API
 */
public interface IElvavoPath {
	void setPath(String path);

	void setPaths(Map<String, String> paths);

	void reset();
}
