/*
 * Uploads a local file to a remote URL with an HTTP PUT, all driven from run(). With resume
 * enabled it first clears any saved upload record and deletes that partial remote file, then
 * probes with HEAD requests for a free name and saves a new record. Otherwise it HEADs the given
 * URL to find a resume offset. Each request is registered under jobId in requestRegistry, and a
 * timer task watches the job through the session manager. Failures are mapped to error codes for
 * fail(), and the finally block decides whether to clear the record, delete the local file and
 * delete the remote partial file.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Timer;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.FileHeaders;
import com.pelsavio.safesync.api.RequestHandle;

final class UploadTask extends BaseJob
{
	/**
	 * When true, run() picks a free name under urlPrefix and uploads from offset 0. When false,
	 * urlPrefix is the full target and the upload resumes from the remote file's length.
	 */
	private boolean resumeEnabled = true;
	/**
	 * A daemon timer, so it does not keep the process alive. It drives the JobTimeoutTask
	 * scheduled in run().
	 */
	private Timer timer = new Timer(true);
	private String urlPrefix = null;
	private String fileName = null;
	private String localPath = null;
	/**
	 * Also reset to false after the first deletion in the finally block, so the local file is
	 * deleted at most once per run.
	 */
	private boolean deleteLocalOnFail = false;

	public UploadTask(String jobId, Handler handler, String localPath, String urlTarget, String fileName, boolean resume, boolean deleteFileOnFail)
	{
		// The request passed here is replaced by a new HttpPut, and again in run() once the target
		// URL is known.
		super(jobId, handler, null, null);
		request = new HttpPut();
		resumeEnabled = resume;
		this.fileName = fileName;
		this.localPath = localPath;
		this.urlPrefix = urlTarget;
		this.deleteLocalOnFail = deleteFileOnFail;
	}

	/**
	 * Left empty; the upload work happens only in run().
	 */
	@Override
	public final void execute() {
	}

	@Override
	protected final void onError(JobException exception) {
	}

	@Override
	public final void run()
	{
		FileHeaders headers;
		int statusCode;
		long resumeOffset = 0;
		String uploadUrl = null;
		boolean clearUploadTask = false;
		boolean deleteLocalFile = true;

		boolean uploadTaskCleared = false;
		JobTimeoutTask timeoutTask = new JobTimeoutTask(timer, jobId, HumyoApi.getSessionManager());
		// The flag is set before the timeout task starts, which first fires after 4 seconds and
		// then every 24 seconds.
		HumyoApi.getSessionManager().setFlag(jobId, true);

		timer.schedule(timeoutTask, 4000, 24000);

		try
		{
			// putFile and headFile may throw these without declaring them; the dead throws let the catches below compile
			if (false) throw (InterruptedIOException) null;
			if (false) throw (UnknownHostException) null;
			if(resumeEnabled)
			{
				UploadTaskInfo task = dataManager.loadUploadTask();
				// A leftover record is cleared and its partial remote file deleted. The run then
				// continues only if the job is paused; a cancelled job throws 14, any other throws
				// 10002.
				if (task.localPath != null)
				{
					android.util.Log.w("SafeSync.RunTasks", "resume job detected before doing upload!");
					dataManager.clearUploadTask();
					DeletePartialJob deleteJob = new DeletePartialJob(jobId, handler, task.remotePath);
					requestRegistry.updateRequest(jobId, deleteJob.request);
					try
					{
						deleteJob.execute();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						android.util.Log.w("SafeSync.RunTasks", "before upload delete resume task error");
					}

					if(HumyoApi.getSessionManager().isCancelled(jobId))
					{
						throw new JobException(14);
					}else if(!HumyoApi.getSessionManager().isPaused(jobId))
					{
						throw new JobException(10002);
					}
				}

				String fileToCheck = fileName;
				String urlToCheck = urlPrefix + fileToCheck;
				String namePrefix = null, nameExt = "";
				// For "report.pdf", idx is 6, giving prefix "report" and extension ".pdf". For
				// ".bashrc", idx is 0, so the whole name is the prefix and candidates become
				// ".bashrc(1)".
				int idx = fileToCheck.lastIndexOf(".");
				int i = 1;
				if (idx > 0)
				{
					namePrefix = fileToCheck.substring(0, idx);
					nameExt = fileToCheck.substring(idx);
				}
				else
				{
					namePrefix = fileToCheck;
				}
				android.util.Log.d("SafeSync.RunTasks", "checking name for " + fileToCheck);
				HttpHead headRequest = new HttpHead();
				boolean gotFileName = false;
				requestRegistry.updateRequest(jobId, headRequest);
				// Any status other than 404 counts as taken. Ten HEADs are sent: the original
				// name, then "(1)" up to "(9)". A "(10)" name is built on the last pass but never
				// checked.
				while (i <= 10)
				{
					headRequest.setURI(URI.create(urlToCheck));
					headers = HumyoApi.headFile(null, headRequest, jobId);
					if (404 == headers.getStatusCode())
					{
						// Found name
						gotFileName = true;
						break;
					}
					else
					{
						// File exist, change name
						fileToCheck = namePrefix + "(" + i + ")" + nameExt;
						urlToCheck = urlPrefix + fileToCheck;
					}
					i++;
				}
				if (!gotFileName)
				{
					// If no name available, force overwrite
					fileToCheck = fileName;
				}
				android.util.Log.d("SafeSync.RunTasks", "checking name finished");

				fileName = fileToCheck;

				uploadUrl = urlPrefix + fileName;

				// The record is saved before the PUT so that a later run finds it at
				// loadUploadTask; it is cleared only after putFile returns.
				dataManager.saveUploadTask(localPath, uploadUrl, deleteLocalOnFail);
			}
			else
			{
				uploadUrl = urlPrefix;

				// Query the remote file to find where to resume from.
				HttpHead head = new HttpHead(uploadUrl);
				requestRegistry.updateRequest(jobId, head);
				headers = HumyoApi.headFile(null, head, jobId);
				statusCode = headers.getStatusCode();

				// A 200 whose date passes isUnsetDate resumes at the remote length. Any other 200
				// throws 10023, 404 starts at 0, and any other status throws 13.
				switch (statusCode)
				{
				case 200:// Get correct remote file size.
					if (DataManager.isUnsetDate(headers))
						resumeOffset = headers.getFileLength();
					else
					{
						throw new JobException(10023);
					}
					break;
				case 404:// File does not exist, do normal upload.
					break;
				default: // Some other error.
					throw new JobException(13);
				}
			}

			request = new HttpPut(uploadUrl);
			request.addHeader("X-Humyo-Create-Dirs", "1");
			requestRegistry.updateRequest(jobId, request);
			connector.putFile(localPath, (HttpPut) request, resumeOffset, handler, jobId);

			dataManager.clearUploadTask();
			finishWithResult(12, null);
		}
		catch (JobException e)
		{
			int errorCode = e.getErrorCode();
			// These codes clear the saved record and allow deleting the local file; every other
			// code keeps both.
			if (errorCode == 52 || errorCode == 14 || errorCode == 10016 || errorCode == 10018 || errorCode == 51 || errorCode == 50 || errorCode == 10015 || errorCode == 10023 || errorCode == 10007 || errorCode == 53)
			{
				clearUploadTask = true;
				deleteLocalFile = true;
			}
			else
			{
				clearUploadTask = false;
				deleteLocalFile = false;
			}
			
			// For 52 or 14, a job already marked finished keeps its record and local file.
			if(errorCode == 52 || errorCode ==14)
				if (HumyoApi.getSessionManager().isFinished(jobId))
				{
					clearUploadTask = false;
					deleteLocalFile = false;
				}

			// 52 is reported as 14, and 53 as 13; all other codes pass through unchanged.
			if (errorCode == 52)
				fail(14);
			else if (errorCode == 53)
				fail(13);
			else
				fail(errorCode);
		}
		catch (InterruptedIOException e)
		{
			// InterruptedIOException and UnknownHostException are IOExceptions, so their catches
			// must stay above the IOException one.
			e.printStackTrace();
			deleteLocalFile = false;
			fail(10002);
		}
		catch (UnknownHostException e)
		{
			deleteLocalFile = false;
			fail(10019);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			android.util.Log.d("SafeSync.RunTasks", "network exception");
			deleteLocalFile = false;
			fail(10002);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			deleteLocalFile = false;
			fail(10001);
		}
		finally
		{
			if (clearUploadTask)
			{
				dataManager.clearUploadTask();
				uploadTaskCleared = true;
			}
			if (deleteLocalFile && deleteLocalOnFail)
			{
				try
				{
					new File(localPath).delete();
				}
				catch (Exception e)
				{
				}
				// Reset so the second deletion block below does not run again for this job.
				deleteLocalOnFail = false;
			}
			
			if(HumyoApi.getSessionManager().isCancelled(jobId))
			{
				android.util.Log.d("SafeSync.RunTasks", "Cancel current job!");
				// A cancel that arrives before the job finished forces clearing and deletion and
				// sends 14, even if the error handling chose otherwise.
				if(!HumyoApi.getSessionManager().isFinished(jobId))
				{
					clearUploadTask = true;
					deleteLocalFile = true;
					
					sendMessage(14);
				}
			}

			// If cancel not received by handler when cancel a job, clear upload
			//	task to prevent upload again if current upload thread is cancelled.
			if (clearUploadTask && !uploadTaskCleared)
			{
				android.util.Log.d("SafeSync.RunTasks", "Interrupt upload through exception!!");
				dataManager.clearUploadTask();
			}

			if (deleteLocalFile && deleteLocalOnFail)
			{
				android.util.Log.d("SafeSync.RunTasks", "Interrupt upload through exception!");
				try
				{
					new File(localPath).delete();
				}
				catch (Exception e)
				{
				}
			}

			HumyoApi.getSessionManager().isTimedOut(jobId);
			// If task already finished, it's not necessary to do remote cleanup.
			if (HumyoApi.getSessionManager().isCancelled(jobId) && !HumyoApi.getSessionManager().isFinished(jobId))
			{
				android.util.Log.d("SafeSync.RunTasks", "Doing remote clean task!");
				// uploadUrl stays null when the failure happened before a target was chosen, so
				// there is nothing remote to delete.
				if (uploadUrl != null)
				{
					// The delete runs under a fresh job id registered in the session manager and
					// removed afterwards. Its exceptions are ignored.
					String newJobId = DataManager.newJobId();
					DeletePartialJob deleteJob = new DeletePartialJob(newJobId, handler, uploadUrl);
					HumyoApi.getSessionManager().put(newJobId, new RequestHandle(deleteJob.request));
					try
					{
						deleteJob.execute();
					}
					catch(Exception e)
					{
					}
					finally
					{
						requestRegistry.isTimedOut(newJobId);
						requestRegistry.remove(newJobId);
					}
				}
			}
			// Drops this job's entry last, after every check above has read its state.
			HumyoApi.getSessionManager().remove(this.jobId);
		}
	}

}
