package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 021_sftp through orqac against an SSH server (Apache MINA SSHD, sftp and scp) on loopback: files through the
 * sftp.file and scp.file steps and through sftp: and scp: URIs. The server's host key goes into the known_hosts of
 * the home folder orqac is given.
 */
class SftpJobsTest {
	@TempDir
	Path workspace;
	@TempDir
	Path home;
	@TempDir
	Path serverRoot;

	private SshServer server;

	@BeforeEach
	void startServer() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(home.resolve("hostkey.ser")));
		server.setPasswordAuthenticator((user, password, session) -> user.equals("user") && (password.equals("secret") || password.equals("se:cret")));
		server.setFileSystemFactory(new VirtualFileSystemFactory(serverRoot));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setCommandFactory(new ScpCommandFactory());
		server.start();
		String hostKey = PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		Path knownHosts = Files.createDirectories(home.resolve(".ssh")).resolve("known_hosts");
		Files.writeString(knownHosts, "[127.0.0.1]:" + server.getPort() + " " + hostKey + "\n");
	}

	@AfterEach
	void stopServer() throws Exception {
		server.stop(true);
	}

	@Test
	void sftpAndScpFiles() throws Exception {
		Files.writeString(serverRoot.resolve("served.txt"), "served by sftp");
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("local.txt"), "sent by scp");
		String[] server = { "host", "127.0.0.1", "port", "=port", "username", "user", "password", "secret" };
		Files.writeString(model.resolve("sftp.task"), Orqac.task(" parameters=\"port\"",
				Orqac.assigned("remote", op("sftp.file", concat(server, "path", "/served.txt"))),
				Orqac.assigned("dir", op("sftp.file", concat(server, "path", "/up/deeper"))),
				Orqac.print("remote.openInputStream(0, null).text"),
				step(op("core.evaluate", "expression", "dir.mkdir(0, null); remote.copy(dir.getChild('copy.txt'), 0, null)")),
				Orqac.assigned("scp", op("scp.file", concat(server, "path", "/scp.txt"))),
				step(op("core.evaluate", "expression",
						"new File('" + model.resolve("local.txt") + "').text.with { t -> scp.openOutputStream(0, null).withStream { it << t } }")),
				Orqac.print("org.eclipse.core.filesystem.EFS.getStore(new URI(\"sftp://user:secret@127.0.0.1:${port}/up\")).childNames(0, null).toList()"),
				Orqac.print("org.eclipse.core.filesystem.EFS.getStore(new URI(\"scp://user:secret@127.0.0.1:${port}/scp.txt\")).openInputStream(0, null).text")));

		Orqac.Result result = Orqac.runWith(workspace, "-Duser.home=" + home, null, "sftp.task", "port=" + this.server.getPort());

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("served by sftp", "[deeper]", "sent by scp"), result.printed(), result.output());
		assertEquals("served by sftp", Files.readString(serverRoot.resolve("up/deeper/copy.txt")));
		assertEquals("sent by scp", Files.readString(serverRoot.resolve("scp.txt")));
	}

	@Test
	void uriPasswordWithAColon() throws Exception {
		Files.writeString(serverRoot.resolve("served.txt"), "served by sftp");
		Orqac.write(workspace, "colon.task", Orqac.task(" parameters=\"port\"",
				Orqac.print("org.eclipse.core.filesystem.EFS.getStore(new URI(\"sftp://user:se:cret@127.0.0.1:${port}/served.txt\")).openInputStream(0, null).text")));

		Orqac.Result result = Orqac.runWith(workspace, "-Duser.home=" + home, null, "colon.task", "port=" + server.getPort());

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("served by sftp"), result.printed(), result.output());
	}

	@Test
	void unreachableHostAndWrongPasswordFail() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("closed.task"), Orqac.task("",
				Orqac.assigned("remote", op("sftp.file", "host", "127.0.0.1", "port", String.valueOf(closedPort), "path", "/a.txt",
						"username", "user", "password", "secret")),
				Orqac.print("remote.openInputStream(0, null).text")));
		Files.writeString(model.resolve("wrong.task"), Orqac.task("",
				Orqac.assigned("remote", op("sftp.file", "host", "127.0.0.1", "port", String.valueOf(server.getPort()), "path", "/a.txt",
						"username", "user", "password", "wrong")),
				Orqac.print("remote.openInputStream(0, null).text")));

		Orqac.Result closed = Orqac.runWith(workspace, "-Duser.home=" + home, null, "closed.task");
		Orqac.Result wrong = Orqac.runWith(workspace, "-Duser.home=" + home, null, "wrong.task");

		assertNotEquals(0, closed.exit(), closed.output());
		assertTrue(closed.output().contains("refused"), closed.output());
		assertNotEquals(0, wrong.exit(), wrong.output());
		assertTrue(wrong.output().toLowerCase().contains("auth"), wrong.output());
	}

	private static String[] concat(String[] first, String... second) {
		String[] result = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
