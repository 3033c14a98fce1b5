/*
 * Watches a remote folder through a Commons VFS DefaultFileMonitor. When a direct child whose path
 * matches the configured Ant pattern is created or changed, it stores that file's last-modified
 * time in the inherited fileVersion and calls onFileChange. The constructor only parses the
 * location and builds the listener. start() must follow to connect, register the folder and launch
 * the monitor thread, and stop() halts that thread. Deletions are ignored.
 */
package com.mt.mtstar.task.filewatcher.ftp;

import com.mt.mtstar.common.util.VfsTool;
import com.mt.mtstar.domain.business.VirtualFileSystemBean;
import com.mt.mtstar.task.filewatcher.AbstractFileWatcher;
import com.mt.mtstar.task.filewatcher.FileWatcher;
import com.mt.mtstar.task.scheduler.TaskScheduler;

import java.util.Date;

import org.apache.commons.vfs2.FileChangeEvent;
import org.apache.commons.vfs2.FileListener;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.impl.DefaultFileMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;

/**
 * <p>
 * 远程Ftp文件监控器
 * <p>
 * <b>处理逻辑:</b> <br>
 * 1. 创建一个VFS连接，并获取定时任务所监控的FTP文件夹对象，并添加监听器，监听文件创建或修改事件，当检测到有新文件或文件修改后，执行定时任务。 <br>
 * 2. 监听FTP文件夹下所有文件，但是只有当文件匹配任务配置的文件路径时才执行任务。 <br>
 * 
 */
public class FtpFileWatcher extends AbstractFileWatcher implements FileWatcher
{

	private static final Logger logger = LoggerFactory.getLogger(FtpFileWatcher.class);

	/**
	 * 文件监听器
	 */
	private DefaultFileMonitor fileMonitor;
	/**
	 * VFS目录信息实体
	 */
	private VirtualFileSystemBean vfsBean;
	/**
	 * 路径匹配对象
	 */
	private AntPathMatcher matcher = new AntPathMatcher();

	public FtpFileWatcher(String taskId, TaskScheduler taskScheduler, String ftpPath, String userName, String password, Integer remoteTransMode)
	{
		this.taskId = taskId;
		this.taskScheduler = taskScheduler;

		// The parsed bean supplies the folder path that start() registers with the monitor and the
		// file path that every event is matched against as an Ant pattern.
		vfsBean = VfsTool.parseVfsPath(ftpPath, userName, password, remoteTransMode);

		fileMonitor = new DefaultFileMonitor(new FileListener()
		{
			/**
			 * 文件删除事件处理
			 */
			@Override
			public void fileDeleted(FileChangeEvent event) throws Exception
			{
				// 不处理删除事件
			}

			/**
			 * 文件创建事件处理
			 */
			@Override
			public void fileCreated(FileChangeEvent event) throws Exception
			{
				// Only a path match leads to reading the remote last-modified time, in epoch
				// milliseconds, into fileVersion before onFileChange runs.
				FileObject fileObject = event.getFile();
				// 判断当前事件对象是否是我们要监控的对象
				if (!matcher.match(vfsBean.getFilePath(), fileObject.getName().getPath()))
				{
					return;
				}

				// 获取文件上次修改时间
				fileVersion = new Date(fileObject.getContent().getLastModifiedTime());
				// 文件版本已变化，触发调度
				onFileChange();
			}

			/**
			 * 文件修改事件处理
			 */
			@Override
			public void fileChanged(FileChangeEvent event) throws Exception
			{
				FileObject fileObject = event.getFile();
				// 判断当前事件对象是否是我们要监控的对象
				if (!matcher.match(vfsBean.getFilePath(), fileObject.getName().getPath()))
				{
					return;
				}

				// 获取文件上次修改时间
				fileVersion = new Date(fileObject.getContent().getLastModifiedTime());
				// 文件版本已变化，触发调度
				onFileChange();
			}

		});

		// 不递归
		fileMonitor.setRecursive(false);

		// 初始文件版本为0
		fileVersion = new Date(0);
		onFileChange();
	}

	/**
	 * 开始监听
	 */
	@Override
	public void start()
	{
		VfsTool vfsTool = new VfsTool(vfsBean);
		// If connecting fails, the folder is never registered and the monitor thread never starts,
		// so no events arrive.
		if (vfsTool.tryConnect())
		{
			// 获取文件夹对象
			FileObject monitorDir = vfsTool.findFile(vfsBean.getFolderPath());

			fileMonitor.addFile(monitorDir);
			// Resetting to epoch zero before the immediate onFileChange gives that first dispatch
			// a version older than any real modification time.
			fileVersion = new Date(0);
			// 立即进行第一次调度
			onFileChange();

			// 开启远程文件监听线程
			fileMonitor.start();
		}
		else
		{
			logger.warn("Failed to monitor the target file {}", vfsBean);
		}
	}

	/**
	 * 结束监听
	 */
	@Override
	public void stop()
	{
		if (fileMonitor != null)
		{
			fileMonitor.stop();
			logger.info("Stopped monitoring the target file {}", vfsBean);
		}
	}

	/**
	 * 返回对文件的一个版本号便于执行对比
	 */
	@Override
	public Date getFileVersion()
	{
		return fileVersion;
	}
}
