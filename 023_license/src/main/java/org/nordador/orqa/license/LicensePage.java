/*
 * Fills the installation dialog's licence page with read-only fields for the licensee, the expiry,
 * an optional CLI expiry and the licence text, using the current licence from LicenseManager.
 * Licence values are written first and any recorded licence error then overwrites them, so when
 * both exist the user sees the error title and message.
 */
package org.nordador.orqa.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.about.InstallationPage;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;

/**
 * Shows the licensing details.
 */
public class LicensePage extends InstallationPage {

	@Override
	public void createControl(Composite parent) {
		Composite top= new Composite(parent, SWT.NONE);
		GridLayout propertiesLayout= new GridLayout();
		top.setLayout(propertiesLayout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		top.setFont(parent.getFont());

		// May be null; every use below is guarded, so with no licence and no error the fields stay
		// empty.
		ILicense license = LicenseManager.getLicense();
		
		StringPropertyEditor licensee = new StringPropertyEditor("Licensed to", top, false, SWT.READ_ONLY);
		StringPropertyEditor expiryDate = new StringPropertyEditor("Licence expires", top, false, SWT.READ_ONLY);
		StringPropertyEditor cliExpiryDate = null;
		// The CLI row exists only when there is a licence whose CLI dates differ from the main
		// ones, so cliExpiryDate stays null otherwise and every later step must check it.
		if (license != null && LicenseTools.hasCliSpecificExpiryDate(license))
			cliExpiryDate= new StringPropertyEditor("CLI Licence expires", top, false, SWT.READ_ONLY);
		StringPropertyEditor licenseCopy = new StringPropertyEditor("", top, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		if (license != null) {
			licensee.setValue(license.getLicensee());
			expiryDate.setValue(license.getExpiryDate());
			if (cliExpiryDate != null)
				cliExpiryDate.setValue((license.getCliExpiryDate()));
			licenseCopy.setValue(license.getLicenseCopy());
		}
		
		LicenseManager.LicenseException licenseError = LicenseManager.getLicenseError();
		if (licenseError != null) {
			licensee.setValue(licenseError.getTitle());
			expiryDate.setValue(licenseError.getTitle());
			if (cliExpiryDate != null) {
				// The CLI row keeps its real date only when a licence exists and its CLI part has
				// not expired; otherwise it shows the error title too.
				if (license == null || license.cliHasExpired())
					cliExpiryDate.setValue(licenseError.getTitle());
				else
					cliExpiryDate.setValue(license.getCliExpiryDate());
			}
			licenseCopy.setValue(licenseError.getMessage());
		}
		
		setControl(top);
	}

}
