package org.nordador.orqa.installation.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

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
		Files.writeString(model.resolve("db.task"), Orqac.task(" parameters=\"url user password\"",
				step(op("db.startSession", concat(connection, "session", "main"))),
				step(op("db.statement", "statement", "DROP TABLE IF EXISTS orqa_items; DROP TABLE IF EXISTS orqa_copy; "
						+ "CREATE TABLE orqa_items (id integer PRIMARY KEY, name varchar(20)); "
						+ "CREATE TABLE orqa_copy (id integer, name varchar(20)); "
						+ "CREATE OR REPLACE FUNCTION orqa_add(a integer, b integer, OUT c integer) AS 'SELECT a + b' LANGUAGE sql")),
				step(op("core.setVariable", "name", "second", "expression", "'two'")),
				assigned("inserted", op("db.statement", "statement", "=\"INSERT INTO orqa_items VALUES (1, 'one'), (2, '${second}')\"")),
				step(op("core.evaluate", "expression", "assert inserted == 2")),
				step(op("db.startSession", concat(connection, "session", "other"))),
				step(op("db.switchSession", "session", "main")),
				step(op("db.closeSession", "session", "other")),
				assigned("rows", op("db.read", "query", "SELECT id, name FROM orqa_items ORDER BY id")),
				step(op("db.write", "dataSource", "=rows", "targetTable", "orqa_copy")),
				assigned("copied", op("db.read", "query", "SELECT name FROM orqa_copy ORDER BY id")),
				step(op("core.evaluate", "expression", "assert copied.iterator().collect { it[0] } == ['name', 'one', 'two']")),
				assigned("schema", op("db.getSchema", "query", "SELECT id, name FROM orqa_items")),
				step(op("core.evaluate", "expression", "assert schema['name']['Type'] == 'VARCHAR' && !schema['id']['Nullable']")),
				step(op("core.setVariable", "name", "x", "expression", "2")),
				step(op("core.setVariable", "name", "y", "expression", "3")),
				step(op("db.callProcedure", "procedure", "orqa_add", "parameterExpression", "x INTEGER, y INTEGER, out c INTEGER")),
				step(op("core.evaluate", "expression", "assert c == 5")),
				step(op("db.closeSession", "session", "main"))));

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
