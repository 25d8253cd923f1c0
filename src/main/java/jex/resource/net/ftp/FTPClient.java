/*
 * Wraps an Apache Commons Net FTP client for one configured server. On first use, getFTP connects,
 * logs in, sets binary or ASCII mode, enters passive mode if configured, and changes to the base
 * path; the connection is then reused until close(). store uploads a file or a whole local
 * directory tree, creating remote parent directories first, and retrieveFile downloads to a file
 * or a stream. The public operations log failures and return false instead of throwing.
 */
package jex.resource.net.ftp;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;

import jex.JexContext;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;

public class FTPClient implements Closeable {
	private static JexLogger LOG = JexLogFactory.getLogger(FTPClient.class);

	private FTPInfo _info;

	/**
	 * Null until the first getFTP call; close() resets it so the next operation reconnects.
	 */
	private org.apache.commons.net.ftp.FTPClient _ftp = null;

	public FTPClient(FTPInfo info) {
		this._info = info;

		// The client registers with the context's resource manager only when a context and a
		// resource manager exist.
		JexContext context = JexContext.getContext(false);
		if (context != null && context.getResourceManager() != null) {
			context.getResourceManager().addExtResource(this);
		}
	}

	public boolean store(String remoteFile, File localFile) {

		if (LOG.isDebug())
			LOG.debug("다음 대상을 작업 합니다. :: remoteFile :" + remoteFile + " ::: localFile " + localFile);

		InputStream input = null;
		try {
			getFTP().changeWorkingDirectory(this._info.getPath());
			// For a directory, one trailing separator is trimmed and null becomes an empty root;
			// for example "out/" becomes "out".
			if (localFile.isDirectory()) {

				String strRemoteDir = remoteFile;
				if (strRemoteDir == null) {
					strRemoteDir = "";
				} else if (!StringUtil.isBlank(strRemoteDir)
						&& strRemoteDir.charAt(strRemoteDir.length() - 1) == File.separatorChar) {
					strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
				}

				// The local directory is passed both as root and as start, so every file's remote
				// name is its path relative to that root.
				return storeDir(strRemoteDir, localFile, localFile);
			} else {

				if (LOG.isDebug())
					LOG.debug("파일을 전송 합니다. :: " + localFile + " --> " + remoteFile);

				input = new FileInputStream(localFile);
				return storeFile(remoteFile, input);
			}
		} catch (Throwable t) {
			// Any failure, including connecting or logging in, is logged and reported as false.
			if (LOG.isInfo())
				LOG.error(t);
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first and stops with false at the first failed file. A remote name is
	 * remoteRoot plus the path relative to localRoot; for example, root /data/out, file
	 * /data/out/a/b.txt and remoteRoot "up" give "up/a/b.txt". If listFiles returns null, the loop
	 * throws and the catch returns false.
	 */
	private boolean storeDir(String remoteRoot, File localRoot, File dir) {
		InputStream input = null;
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					if (!storeDir(remoteRoot, localRoot, file)) {
						return false;
					}
				} else {
					String strRemoteFile = file.getAbsolutePath().substring(localRoot.getAbsolutePath().length());

					if (!StringUtil.isBlank(strRemoteFile)) {
						if (strRemoteFile.charAt(0) == File.separatorChar) {
							strRemoteFile = remoteRoot + strRemoteFile;
						} else {
							strRemoteFile = remoteRoot + File.separator + strRemoteFile;
						}
					} else {
						// A blank relative path maps to the remote root itself.
						strRemoteFile = remoteRoot;
					}
					try {

						if (LOG.isDebug())
							LOG.debug("파일을 전송 합니다. :: " + file + " --> " + strRemoteFile);

						// The stream is closed in the inner finally after each file, before the
						// next one is opened.
						input = new FileInputStream(file);
						if (!storeFile(strRemoteFile, input)) {
							return false;
						}
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (Throwable t) {
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			if (LOG.isInfo())
				LOG.error(t);
			return false;
		}
		return true;
	}

	/**
	 * Returns to the base path both before and after creating the directories, so storeFile's name
	 * resolves from the base path.
	 */
	private void makeRemoteDir(File file) throws IOException {
		getFTP().changeWorkingDirectory(this._info.getPath());

		makeRemoteDirAndChange(file);
		getFTP().changeWorkingDirectory(this._info.getPath());

		if (LOG.isDebug())
			LOG.debug(" 작업 폴더로 이동 합니다.::" + this._info.getPath());
	}

	/**
	 * Recursion reaches the top segment first, so "a/b" makes and enters "a", then "b". A blank
	 * name, such as the root of an absolute path, is skipped. makeDirectory's result is not
	 * checked, so a directory that already exists does not stop the walk.
	 */
	private void makeRemoteDirAndChange(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			makeRemoteDirAndChange(parent);
		}

		if (StringUtil.isBlank(file.getName()))
			return;

		if (LOG.isDebug())
			LOG.debug("원격지 폴더를 생성 합니다. ::" + file.getName());

		getFTP().makeDirectory(file.getName());
		getFTP().changeWorkingDirectory(file.getName());
	}

	private boolean storeFile(String remoteFile, InputStream input) {
		try {

			// java.io.File splits the remote path using the local separator rules.
			File fileRemote = new File(remoteFile);
			File parentPath = fileRemote.getParentFile();

			if (parentPath != null) {
				makeRemoteDir(parentPath);
			}

			if (LOG.isDebug())
				LOG.debug("storeFile :: 원격지 작업 폴더 ::  " // 
						+ getFTP().printWorkingDirectory() //
						+ ":: 대상 파일 :" + changeRemoteFileFormat(remoteFile));

			// A leading slash is removed so the name resolves from the base path; for example
			// "/x/y.txt" becomes "x/y.txt".
			return getFTP().storeFile(changeRemoteFileFormat(remoteFile), input);

		} catch (Throwable t) {
			if (LOG.isInfo())
				LOG.error(t);
			return false;
		}
	}

	/**
	 * Removes only one leading '/' and returns a blank input unchanged.
	 */
	private String changeRemoteFileFormat(String remoteFile) {
		if (StringUtil.isBlank(remoteFile))
			return remoteFile;

		if (remoteFile.charAt(0) == '/')
			return remoteFile.substring(1);

		return remoteFile;
	}

	public boolean retrieveFile(String remoteFile, File localFile) {
		OutputStream output = null;
		try {
			// Missing local parent directories are created; the result of mkdirs is not checked.
			File path = localFile.getParentFile();
			if (path != null && !path.exists())
				path.mkdirs();

			output = new FileOutputStream(localFile);
			return retrieveFile(remoteFile, output);
		} catch (Throwable t) {
			if (LOG.isInfo())
				LOG.error(t);
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Throwable t) {

				}
			}
		}
	}

	/**
	 * The stream is flushed but not closed, so the caller keeps ownership of it.
	 */
	public boolean retrieveFile(String remoteFile, OutputStream out) {
		try {
			getFTP().changeWorkingDirectory(this._info.getPath());

			if (LOG.isDebug())
				LOG.debug("retrieveFile :: 원격지 작업 폴더 ::  " // 
						+ getFTP().printWorkingDirectory() //
						+ ":: 대상 파일 :" + changeRemoteFileFormat(remoteFile));

			boolean result = getFTP().retrieveFile(changeRemoteFileFormat(remoteFile), out);

			out.flush();
			return result;
		} catch (Throwable t) {
			if (LOG.isInfo())
				LOG.error(t);
		}
		return false;
	}

	/**
	 * Connects on the first call only. A failed login or a failed change to the base path throws
	 * IOException.
	 */
	private org.apache.commons.net.ftp.FTPClient getFTP() throws IOException {

		if (_ftp == null) {
			_ftp = new org.apache.commons.net.ftp.FTPClient();

			if (LOG.isDebug())
				LOG.debug("다음 서버에 접속 합니다. :: " + this._info.getHostIP() + ":" + this._info.getHostPort());

			_ftp.connect(this._info.getHostIP(), this._info.getHostPort());

			if (LOG.isDebug())
				LOG.debug("다음 사용자로 로그인 합니다. :: " + this._info.getUser());

			if (!_ftp.login(this._info.getUser(), this._info.getPassword())) {
				throw new IOException("ftp login faild!");
			}
			if (this._info.isBinary()) {
				_ftp.setFileType(FTP.BINARY_FILE_TYPE);
			} else {
				_ftp.setFileType(FTP.ASCII_FILE_TYPE);
			}
			if (this._info.isPassive()) {
				_ftp.enterLocalPassiveMode();
			}

			if (LOG.isDebug())
				LOG.debug("기본 작업 경로 입니다." + this._info.getPath());

			if (!StringUtil.isBlank(this._info.getPath())) {
				if (!_ftp.changeWorkingDirectory(this._info.getPath())) {
					throw new IOException("change working directory faild!");
				}
			}
		}
		return _ftp;
	}

	/**
	 * Logs out and disconnects, ignoring errors from each step, then clears the field.
	 */
	@Override
	public void close() {
		if (_ftp != null) {
			try {
				_ftp.logout();
			} catch (Throwable t) {
			}
			try {
				_ftp.disconnect();
			} catch (Throwable t) {
			}
		}
		_ftp = null;
	}

}
