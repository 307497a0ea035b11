package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JRadioButtonFixture;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.Test;

class FlowsTest extends TraderClientTest {

	@Test
	void theScheduleDefinitionMovesThePaymentDatesOfTheLegFlows() {
		loginAsAdmin();
		insertDemo("Interest Rate Swaps", "Demo Values 1");

		// first leg: floating, so its Schedule button shows; payment two open days after the period
		new JRadioButtonFixture(robot, (JRadioButton) firstNamed("rdbtnFloatingRate")).click();
		firstButton("Schedule").click();
		DialogFixture schedule = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
			protected boolean isMatching(JDialog dialog) {
				return "Schedule Definition details".equals(dialog.getTitle()) && dialog.isShowing();
			}
		}).withTimeout(TIMEOUT_MS).using(robot);
		schedule.comboBox(new GenericTypeMatcher<JComboBox>(JComboBox.class) {
			protected boolean isMatching(JComboBox comboBox) {
				return "+1 OPEN DAYS".equals(comboBox.getItemAt(0));
			}
		}).selectItem("+2 OPEN DAYS");
		schedule.button("btnSaveExit").click();
		schedule.button("btnClose").click();
		schedule.requireNotVisible();

		DialogFixture flows = openFlows();
		final JTable table = flows.table().target();
		List<Object> first = GuiActionRunner.execute(new Callable<List<Object>>() {
			public List<Object> call() {
				return java.util.Arrays.asList(table.getRowCount(), table.getModel().getValueAt(0, 3), table.getModel().getValueAt(0, 4));
			}
		});
		assertTrue((Integer) first.get(0) > 1, "the leg has flows");
		LocalDate payment = new LocalDate((Date) first.get(1)).plusDays(2);
		if (payment.getDayOfWeek() >= DateTimeConstants.SATURDAY) {
			payment = payment.plusDays(8 - payment.getDayOfWeek());
		}
		assertEquals(payment, new LocalDate((Date) first.get(2)));
		flows.button("btnClose").click();
		flows.requireNotVisible();
	}

	@Test
	void theMonthlyStepsOfALegStartingOnAMonthEndKeepToTheMonthEnds() {
		loginAsAdmin();
		insertDemo("Interest Rate Swaps", "Demo Values 1");

		// first leg: fixed, ACT/360, quarterly, from 31 January 2025 to 31 January 2026
		final LegDetailsPanel leg = (LegDetailsPanel) firstMatching(new GenericTypeMatcher<LegDetailsPanel>(LegDetailsPanel.class) {
			protected boolean isMatching(LegDetailsPanel panel) {
				return true;
			}
		});
		GuiActionRunner.execute(new Callable<Void>() {
			public Void call() {
				leg.textFieldStartDate.setValue(new LocalDate(2025, 1, 31).toDate());
				leg.textFieldMaturity.setValue(new LocalDate(2026, 1, 31).toDate());
				leg.comboBoxConvention.setSelectedItem("STD LIN ACT/360");
				leg.comboBoxFrequency.setSelectedItem("3M");
				return null;
			}
		});
		DialogFixture flows = openFlows();
		final JTable table = flows.table().target();
		List<Object> starts = GuiActionRunner.execute(new Callable<List<Object>>() {
			public List<Object> call() {
				List<Object> dates = new java.util.ArrayList<Object>();
				for (int row = 0; row < table.getRowCount(); row++) {
					dates.add(new LocalDate((Date) table.getModel().getValueAt(row, 2)));
				}
				return dates;
			}
		});
		assertEquals(java.util.Arrays.asList(new LocalDate(2025, 1, 31), new LocalDate(2025, 4, 30), new LocalDate(2025, 7, 31),
				new LocalDate(2025, 10, 31)), starts);
		flows.button("btnClose").click();
		flows.requireNotVisible();
	}

	private JButtonFixture firstButton(final String text) {
		final JButton first = (JButton) firstMatching(new GenericTypeMatcher<JButton>(JButton.class) {
			protected boolean isMatching(JButton button) {
				return text.equals(button.getText());
			}
		});
		return new JButtonFixture(robot, first);
	}

	private Component firstNamed(final String name) {
		return firstMatching(new GenericTypeMatcher<Component>(Component.class) {
			protected boolean isMatching(Component c) {
				return name.equals(c.getName());
			}
		});
	}

	/** The leftmost showing match in the session window (the legs stand side by side). */
	private Component firstMatching(GenericTypeMatcher<? extends Component> matcher) {
		Component first = null;
		for (Component c : robot.finder().findAll(session.target(), matcher)) {
			if (first == null || c.getLocationOnScreen().x < first.getLocationOnScreen().x) {
				first = c;
			}
		}
		return first;
	}

	/** Clicks the screen's first Flows button; the Flow details dialog it opens. */
	private DialogFixture openFlows() {
		firstButton("Flows").click();
		return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
			protected boolean isMatching(JDialog dialog) {
				return "Flow details".equals(dialog.getTitle()) && dialog.isShowing();
			}
		}).withTimeout(TIMEOUT_MS).using(robot);
	}
}
