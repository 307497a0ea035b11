/*
 * Produces a time-based one-time code from a key looked up or prompted for under the "TOTP key"
 * type. Code length and refresh period default to 6 digits and 30 seconds. When minTimeToExpire is
 * given, it waits until the current code has at least that many seconds left, then generates a
 * SHA1 code for the current time step.
 */
package org.nordador.orqa.password.manager;

import dev.samstevens.totp.code.CodeGenerator;
import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.HashingAlgorithm;
import dev.samstevens.totp.time.SystemTimeProvider;
import dev.samstevens.totp.time.TimeProvider;

import java.util.Map;

import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class GetTOTP  implements IExecutor {

	private static final int DEFAULT_CODE_LENGTH = 6;
	private static final int DEFAULT_REFRESH_PERIOD = 30;

	
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		
		String storeName = (String)arguments.get("store");
		String otpKey = (String) arguments.get("id");
		Integer codeLength = (Integer)arguments.get("codeLength");
		Integer refreshPeriod = (Integer)arguments.get("refreshPeriod");
		Integer minTimeToExpire = (Integer)arguments.get("minTimeToExpire");
		
		if (codeLength == null) {
			codeLength = DEFAULT_CODE_LENGTH;
		}

		if (refreshPeriod == null) {
			refreshPeriod = DEFAULT_REFRESH_PERIOD;
		}

		String totp = GetPassword.getPassword(storeName, otpKey, "TOTP key", true);
		
		TimeProvider timeProvider = new SystemTimeProvider();
		
		if (minTimeToExpire != null) {
			// The remaining time never exceeds the refresh period, so a minimum equal to or above
			// it would keep the wait below from ever ending.
			if (minTimeToExpire >= refreshPeriod) {
				throw new Exception("Minimum time to expire can not exceed the refresh period.");
			}
			// With a period of 30 at time 100, the next boundary is 120, so 20 seconds remain; a
			// minimum of 25 sleeps until 120, where 30 remain.
			while (getTimeToNextRefresh(timeProvider, refreshPeriod) < minTimeToExpire.intValue()) {
				Thread.sleep(1000);
			}
		}
		
		// The counter is the number of whole periods since the epoch, for example 100 / 30 = 3.
		long roundedCurrentTime = Math.floorDiv(timeProvider.getTime(), refreshPeriod);

		CodeGenerator codeGenerator = new DefaultCodeGenerator(HashingAlgorithm.SHA1, codeLength);
		String code = codeGenerator.generate(totp, roundedCurrentTime);

		return new PasswordString(code);
	}

	private static long getTimeToNextRefresh(TimeProvider timeProvider, int refreshPeriod) {
		long currentTime = timeProvider.getTime();
		long roundedCurrentTime = Math.floorDiv(currentTime, refreshPeriod);
		long roundedTimeOfNextTOTP = (roundedCurrentTime + 1) * refreshPeriod;
		return roundedTimeOfNextTOTP - currentTime;		
	}

}
