package com.renmenia.pediatrics.view.curve;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * One layer handed to drawCurve: a path and its type (1 clear area, 2 fever fill, 3 temperature,
 * 4 humidity), or for type 5 the convulsion markers in jinjueList, held by reference.
 */
public class PathData {

	private Path path;
	private int type;
	public List<JinJuePoint> jinjueList;

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A convulsion marker: its position on the curve and "start" or "end".
	 */
	public class JinJuePoint {
		public PointF pointF;
		public String type;
	}
}
