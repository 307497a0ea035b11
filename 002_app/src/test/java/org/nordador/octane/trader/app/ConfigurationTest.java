package org.nordador.octane.trader.app;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.assertj.swing.fixture.JTableFixture;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.Counterpart;
import org.nordador.octane.trader.common.messages.repository.HolidayCalendarModel;
import org.nordador.octane.trader.common.messages.repository.PricingLibModelMappingModel;

class ConfigurationTest extends TraderClientTest {

	@Test
	void theCounterpartsOfTheRepositoryAreListed() {
		loginAsAdmin();
		menu("Configurations", "Organization", "Counterparts");
		waitForScreen("Counterparts");
		JTableFixture table = session.table();
		table.requireRowCount(repository.loadCounterparts().size());
		int i = 0;
		for (Counterpart counterpart : repository.loadCounterparts()) {
			table.requireCellValue(row(i++).column(0), counterpart.getName());
		}
	}

	@Test
	void aHolidayAddedToTheCalendarIsSaved() {
		loginAsAdmin();
		menu("Configurations", "FlexCalendar", "USACAL");
		waitForScreen("FlexCalendar");
		int before = repository.loadHolidayCalendar().size();
		session.button("btnAdd").click();
		session.table().requireRowCount(before + 1).requireCellValue(row(before).column(0), "USACAL");
		session.button("btnSaveExit").click();

		boolean saved = false;
		for (HolidayCalendarModel holiday : waitForSize(before + 1)) {
			saved |= "USACAL".equals(holiday.getZoneName()) && new LocalDate().equals(holiday.getDate());
		}
		assertTrue(saved, "today is a USACAL holiday in the repository");
	}

	private List<HolidayCalendarModel> waitForSize(final int size) {
		return waitFor("the saved holidays", new Callable<List<HolidayCalendarModel>>() {
			public List<HolidayCalendarModel> call() {
				List<HolidayCalendarModel> holidays = repository.loadHolidayCalendar();
				return holidays.size() == size ? holidays : null;
			}
		});
	}

	@Test
	void aPricingLibraryChosenForATypologyIsSaved() {
		loginAsAdmin();
		menu("Configurations", "Pricing library-model configuration");
		waitForScreen("Pricing library-model configuration");
		JTableFixture table = session.table();
		table.requireCellValue(row(0).column(0), "Asian FX Options");
		table.enterValue(row(0).column(1), "quantlib-v1.2");
		session.button("btnSaveExit").click();

		String library = waitFor("the saved mapping", new Callable<String>() {
			public String call() {
				for (PricingLibModelMappingModel mapping : repository.loadPricingLibModelMappings()) {
					if ("Asian FX Options".equals(mapping.getTypology())) {
						return mapping.getLibrary();
					}
				}
				return null;
			}
		});
		assertEquals("quantlib-v1.2", library);
	}
}
