package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.io.Orqac.step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 014_db through orqac against the PostgreSQL server that .ci/run starts (system properties
 * orqa.db.url, orqa.db.user, orqa.db.password). The JDBC driver is placed in the installation's
 * drivers folder, where DbUtils loads drivers.
 */
class DbJobsTest {
	static final String URL = System.getProperty("orqa.db.url", "jdbc:postgresql://127.0.0.1:5432/orqatest");
	static final String USER = System.getProperty("orqa.db.user", "orqa");
	static final String PASSWORD = System.getProperty("orqa.db.password", "orqa");

	@TempDir
	Path workspace;

	@BeforeAll
	static void placeDriver() throws Exception {
		Path driver = Path.of(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path drivers = Files.createDirectories(Orqac.HOME.resolve("drivers"));
		Files.copy(driver, drivers.resolve("postgresql.jar"), StandardCopyOption.REPLACE_EXISTING);
	}

	private Orqac.Result run(String modelFile) throws Exception {
		return Orqac.run(workspace, modelFile, "url=" + URL, "user=" + USER, "password=" + PASSWORD);
	}

	@Test
	void sessionsStatementsReadWriteSchemaAndProcedures() throws Exception {
		Path model = Orqac.model(workspace);
		String[] connection = { "connectString", "=url", "username", "=user", "password", "=password" };
		Files.writeString(model.resolve("db.task"), Orqac.task("url user password",
				step("db.startSession", null, concat(connection, "session", "main")),
				step("db.statement", null, "statement", "DROP TABLE IF EXISTS orqa_items; DROP TABLE IF EXISTS orqa_copy; "
						+ "CREATE TABLE orqa_items (id integer PRIMARY KEY, name varchar(20)); "
						+ "CREATE TABLE orqa_copy (id integer, name varchar(20)); "
						+ "CREATE OR REPLACE FUNCTION orqa_add(a integer, b integer, OUT c integer) AS 'SELECT a + b' LANGUAGE sql"),
				step("core.setVariable", null, "name", "second", "expression", "'two'"),
				step("db.statement", "inserted", "statement", "=\"INSERT INTO orqa_items VALUES (1, 'one'), (2, '${second}')\""),
				step("core.evaluate", null, "expression", "assert inserted == 2"),
				step("db.startSession", null, concat(connection, "session", "other")),
				step("db.switchSession", null, "session", "main"),
				step("db.closeSession", null, "session", "other"),
				step("db.read", "rows", "query", "SELECT id, name FROM orqa_items ORDER BY id"),
				step("db.write", null, "dataSource", "=rows", "targetTable", "orqa_copy"),
				step("db.read", "copied", "query", "SELECT name FROM orqa_copy ORDER BY id"),
				step("core.evaluate", null, "expression", "assert copied.iterator().collect { it[0] } == ['name', 'one', 'two']"),
				step("db.getSchema", "schema", "query", "SELECT id, name FROM orqa_items"),
				step("core.evaluate", null, "expression", "assert schema['name']['Type'] == 'VARCHAR' && !schema['id']['Nullable']"),
				step("core.setVariable", null, "name", "x", "expression", "2"),
				step("core.setVariable", null, "name", "y", "expression", "3"),
				step("db.callProcedure", null, "procedure", "orqa_add", "parameterExpression", "x INTEGER, y INTEGER, out c INTEGER"),
				step("core.evaluate", null, "expression", "assert c == 5"),
				step("db.closeSession", null, "session", "main")));

		Orqac.Result result = run("db.task");

		assertEquals(0, result.exit(), result.output());
	}

	@Test
	void sqlScriptFileRunsAndBadStatementFails() throws Exception {
		Path model = Orqac.model(workspace);
		Files.writeString(model.resolve("count.sql"), "-- counts the tables\nSELECT count(*) FROM information_schema.tables;\n");
		Files.writeString(model.resolve("bad.sql"), "SELEKT nothing;\n");

		Orqac.Result good = Orqac.run(workspace, "count.sql", "connectString=" + URL, "username=" + USER, "password=" + PASSWORD);
		Orqac.Result bad = Orqac.run(workspace, "bad.sql", "connectString=" + URL, "username=" + USER, "password=" + PASSWORD);

		assertEquals(0, good.exit(), good.output());
		assertNotEquals(0, bad.exit(), bad.output());
		assertTrue(bad.output().contains("SELEKT"), bad.output());
	}

	private static String[] concat(String[] first, String... second) {
		String[] result = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
