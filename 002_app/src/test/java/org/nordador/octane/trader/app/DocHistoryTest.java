package org.nordador.octane.trader.app;

import static org.assertj.swing.data.TableCell.row;

import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.assertj.swing.fixture.FrameFixture;
import org.junit.jupiter.api.Test;

class DocHistoryTest extends TraderClientTest {

	@Test
	void theDocumentHistoryOfALoanOpensItsSwiftConfirmation() {
		loginAsAdmin();
		String tradeId = saveDemoTrade("Loans/Deposits", "Demo Values 1");
		openFromQuery("Loans/Deposits", "Loans Query", tradeId);
		String counterpart = session.comboBox("comboBoxCounterpart").selectedItem();

		buttonWithText("Doc. History").click();
		FrameFixture history = findFrame("Document History");
		try {
			history.table().requireCellValue(row(0).column(1), "Default");
			history.table().cell(row(0).column(0)).doubleClick();
			FrameFixture swift = findFrame("Swift Viewer");
			try {
				swift.table().requireCellValue(row(6).column(1), ":87A:");
				swift.table().requireCellValue(row(6).column(2), counterpart);
			} finally {
				dispose(swift);
			}
		} finally {
			dispose(history);
		}
	}

	private FrameFixture findFrame(final String title) {
		return new FrameFixture(robot, waitFor(title, new Callable<JFrame>() {
			public JFrame call() {
				return frameTitled(title);
			}
		}));
	}
}
