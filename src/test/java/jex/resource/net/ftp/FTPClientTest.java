/*
 * Starts an in-process Apache FtpServer on loopback with one user whose home is a fresh temp
 * directory. The FTPClient configured as "files" then uploads a file, uploads a folder tree and
 * downloads the file back, and each step is checked against the server's disk. The static block
 * has to run before FTPClientManager reads net.xml, because it publishes the chosen port through
 * net.ftp.port.
 */
package jex.resource.net.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** config/net.xml 의 FTP(files) 로 loopback 의 Apache FtpServer 에 파일/폴더를 올리고 내려받는다 */
class FTPClientTest {
	static FtpServer _server;
	static File _home;

	static {
		try {
			_home = Files.createTempDirectory("ftphome").toFile();
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			// Port 0 lets the system pick a free port, which is read back from the listener after
			// start.
			listener.setPort(0);
			factory.addListener("default", listener.createListener());
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			BaseUser user = new BaseUser();
			user.setName("jex");
			user.setPassword("jex");
			user.setHomeDirectory(_home.getAbsolutePath());
			// Without write permission the server would refuse the uploads and directory creation.
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			users.save(user);
			factory.setUserManager(users);
			_server = factory.createServer();
			_server.start();
			System.setProperty("net.ftp.port", String.valueOf(factory.getListener("default").getPort()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Config list read when the client manager loads its settings.
		System.setProperty("JEX.config.file", "net.xml,jex.xml");
	}

	@AfterAll
	static void stop() {
		_server.stop();
	}

	static File write(File file, String text) throws Exception {
		// Creates parent folders so nested paths such as dir/sub/b.txt can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	void storeFileAndFolderThenRetrieve() throws Exception {
		File local = Files.createTempDirectory("ftplocal").toFile();
		FTPClient ftp = FTPClientManager.getFtpClient("files");
		try {
			// The home is new and empty, so the client must create the missing "in" folder on the
			// server itself.
			assertTrue(ftp.store("/in/a.txt", write(new File(local, "a.txt"), "파일 A")));
			assertEquals("파일 A", read(new File(_home, "in/a.txt")));

			write(new File(local, "dir/c.txt"), "C");
			write(new File(local, "dir/sub/b.txt"), "B");
			assertTrue(ftp.store("/out", new File(local, "dir")));
			assertEquals("C", read(new File(_home, "out/c.txt")));
			assertEquals("B", read(new File(_home, "out/sub/b.txt")));

			File back = new File(local, "back/a.txt");
			// The local "back" folder does not exist yet, so retrieveFile must create it.
			assertTrue(ftp.retrieveFile("/in/a.txt", back));
			assertEquals("파일 A", read(back));
		} finally {
			ftp.close();
		}
	}
}
