/*
 * Orders two WorkerTasks by the TaskExecutor.PRIORITIES value of their worker's DataFormat, lower
 * first, by subtraction.
 */
package com.calnera.api.download;

import java.util.Comparator;

class RunnableComparator implements Comparator
{
  public int compareTasks(final Runnable leftRunnable, final Runnable rightRunnable)
  {
    if ((leftRunnable instanceof WorkerTask) && 
      (rightRunnable instanceof WorkerTask)) {
      DownloadWorker lValue = ((WorkerTask)leftRunnable).getWorker();
      DownloadWorker rValue = ((WorkerTask)rightRunnable).getWorker();
      return ((Integer)TaskExecutor.PRIORITIES.get(lValue.request.type)).intValue() - ((Integer)TaskExecutor.PRIORITIES.get(rValue.request.type)).intValue();
    }
    
    // Any pair that isn't two WorkerTasks compares as equal.
    return 0;
  }

  public int compare(Object leftOperand, Object rightOperand)
  {
    return compareTasks((Runnable)leftOperand, (Runnable)rightOperand);
  }
}
