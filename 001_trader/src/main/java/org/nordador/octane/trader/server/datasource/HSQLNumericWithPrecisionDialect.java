package org.nordador.octane.trader.server.datasource;

import java.sql.Types;

import org.hibernate.dialect.HSQLDialect;

public class HSQLNumericWithPrecisionDialect extends HSQLDialect {

	// Maps NUMERIC columns with their precision and scale
	public HSQLNumericWithPrecisionDialect() {
		// Hibernate fills $p and $s from each column's mapped precision and scale.
		registerColumnType(Types.NUMERIC, "numeric($p, $s)");
	}


}
