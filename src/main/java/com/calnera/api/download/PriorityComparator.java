/*
 * Orders DownloadManager queue entries by the priority of their request's DataFormat in
 * DownloadManager.priorities. Task entries take the request from their PendingRequest; other
 * entries use their own request field.
 */
package com.calnera.api.download;

import java.util.Comparator;

class PriorityComparator implements Comparator {
	public int compareByPriority(QueueEntry left, QueueEntry right) {
		DownloadRequest tempRequest;
		if (left.isTask) {
			tempRequest = left.task.request;
		} else {
			tempRequest = left.request;
		}
		DownloadRequest tempRightRequest;
		if (right.isTask) {
			tempRightRequest = right.task.request;
		} else {
			tempRightRequest = right.request;
		}
		DataFormat format = tempRequest == null ? null : tempRequest.type;
		DataFormat rightFormat = tempRightRequest == null ? null
				: tempRightRequest.type;

		// Example: priorities 1 and 3 give -2, so the left entry is taken from the queue first.
		return ((Integer) DownloadManager.priorities.get(format)).intValue()
				- ((Integer) DownloadManager.priorities.get(rightFormat)).intValue();
	}

	public int compare(Object leftOperand, Object rightOperand) {
		return compareByPriority((QueueEntry) leftOperand,
				(QueueEntry) rightOperand);
	}
}
