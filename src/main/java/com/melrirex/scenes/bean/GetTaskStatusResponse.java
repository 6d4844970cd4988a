package com.melrirex.scenes.bean;

public class GetTaskStatusResponse {

	/**
	 * 2 failed, 3 succeeded, 6 no task; any other value: still running.
	 */
	private int cenTask;

	public int getCenTask() {
		return cenTask;
	}

	public void setCenTask(int cenTask) {
		this.cenTask = cenTask;
	}
}
