/*
 * Implements the platform process tool for Windows by combining two sources: the wmic command line
 * tool, whose key=value output is parsed into per-PID attribute maps, and native reads through JNA
 * of a target process's memory for its working directory and environment. getProcessList runs one
 * wmic query for all processes and builds fully loaded info objects, while getProcessInfo returns
 * an object that loads each group lazily on first access. Memory reads follow the chain from the
 * basic process information to the PEB to the user process parameters, after a one-time attempt to
 * enable the debug privilege on this process's token.
 */
package org.nordador.orqa.automation.windows;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.NtDll;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinNT.HANDLEByReference;
import com.sun.jna.platform.win32.WinNT.LUID;
import com.sun.jna.platform.win32.WinNT.LUID_AND_ATTRIBUTES;
import com.sun.jna.platform.win32.WinNT.TOKEN_PRIVILEGES;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.nordador.orqa.automation.windows.jna.structs.PEB;
import org.nordador.orqa.automation.windows.jna.structs.PROCESS_BASIC_INFORMATION;
import org.nordador.orqa.automation.windows.jna.structs.RTL_USER_PROCESS_PARAMETERS;
import org.nordador.orqa.core.ArgParser;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.ListUtils.ListBuilder;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.ProcessOutput;
import org.nordador.orqa.core.ProcessUtils;
import org.nordador.orqa.core.ProcessUtils.OsProcessTool;
import org.nordador.orqa.core.ProcessUtils.ProcessInfo;

public class WindowsProcessTool implements OsProcessTool {

	public static final WindowsProcessTool INSTANCE = new WindowsProcessTool();
	
	private static final Logger LOG = Logger.getLogger(WindowsProcessTool.class);
	
	private static final Advapi32 ADVAPI32 = Advapi32.INSTANCE;
	private static final Kernel32 KERNEL32 = Kernel32.INSTANCE;
	private static final NtDllExtra NTDLL = NtDllExtra.INSTANCE;

	private static final String WMIC_PID_ATTRIBUTE = "ProcessID";
	private static final String WMIC_PPID_ATTRIBUTE = "ParentProcessID";
	private static final String WMIC_CREATIONDATE_ATTRIBUTE = "CreationDate";
	private static final String WMIC_BINARYNAME_ATTRIBUTE = "Caption";
	private static final String WMIC_COMMAND_ATTRIBUTE = "CommandLine";
	private static final String WMIC_EXECUTABLE_PATH_ATTRIBUTE = "ExecutablePath";
	/**
	 * SimpleDateFormat is not thread-safe, so every parse goes through a block synchronized on
	 * this shared instance; times are interpreted in the JVM's default time zone.
	 */
	private static final SimpleDateFormat WMIC_CREATION_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
	/**
	 * The order sets the comma-joined list passed to wmic get, and the array length is the count a
	 * parsed record must reach before it is considered complete.
	 */
	private static final String[] WMIC_PROCESS_ATTRIBUTES = {
		WMIC_PID_ATTRIBUTE,
		WMIC_PPID_ATTRIBUTE,
		WMIC_CREATIONDATE_ATTRIBUTE,
		WMIC_BINARYNAME_ATTRIBUTE,
		WMIC_COMMAND_ATTRIBUTE,
		WMIC_EXECUTABLE_PATH_ATTRIBUTE,
	};
	
	/**
	 * Set before the first attempt, so the token adjustment is tried at most once per JVM, whether
	 * or not it succeeds.
	 */
	private static boolean debugPrivilegeEnabled = false;
	
	public Integer getPid(HANDLE handle) {
		return KERNEL32.GetProcessId(handle);
	}

	/**
	 * Reads the private long field named handle from the runtime's Process implementation via
	 * reflection and wraps it as a native handle; if that field is absent, NoSuchFieldException
	 * propagates to the caller.
	 */
	public HANDLE getProcessHandle(Process process) throws Exception {
        Field handleField = process.getClass().getDeclaredField("handle");
        handleField.setAccessible(true);
        return new HANDLE(new Pointer(handleField.getLong(process)));
	}

	@Override
	public List<ProcessInfo> getProcessList() throws Exception {
		List<ProcessInfo> result = new ArrayList<>();
		// A null PID queries every process, and each returned map already holds all six
		// attributes, so the resulting objects never call wmic again for them.
		for (Entry<Integer,Map<String,String>> entry : getWmicProcessAttributes(null).entrySet()) {
			Integer pid = entry.getKey();
			Map<String,String> wmicData = entry.getValue();
			result.add(new WindowsProcessInfo(pid, wmicData));
		}
		return result;
	}

	@Override
	public ProcessInfo getProcessInfo(int pid) throws IOException {
		// No work is done here; the wmic query and memory reads are deferred to the first getter
		// that needs them.
		return new WindowsProcessInfo(pid);
	}

	/**
	 * Runs wmic process get with /value, which prints each attribute as a Key=Value line, and
	 * groups consecutive lines into one map per process keyed by parsed PID, preserving output
	 * order. A non-null pid adds a where clause so at most that process is reported.
	 */
	private static Map<Integer,Map<String,String>> getWmicProcessAttributes(Integer pid) throws Exception {
		String attributeArg = ListUtils.listToString(Arrays.asList(WMIC_PROCESS_ATTRIBUTES), ",", null);
		ListBuilder<String> command = new ListBuilder<String>()
			.a("wmic")
			.a("process");
		if (pid != null) {
			command.a("where").a("(ProcessId=" + pid + ")");
		}
		command
			.a("get").a(attributeArg)
			.a("/value");
		ProcessOutput wmicOutput = ProcessUtils.runCommand(
			"get process attributes (wmic)",
			null,
			null,
			true,
			command.buildArray(String.class)
		);
		Map<Integer,Map<String,String>> result = new LinkedHashMap<>();
		String currentPid = null;
		Map<String,String> currentAttributeValues = new LinkedHashMap<String,String>();
		for (String line : wmicOutput) {
			int splitIndex = line.indexOf("=");
			// Skips blank lines, lines with no equals sign and lines that start with one; the
			// value keeps any later equals signs, which command lines can contain.
			if (splitIndex < 1) {
				continue;
			}
			String key = line.substring(0, splitIndex);
			String value = line.substring(splitIndex + 1);
			for (String attribute : WMIC_PROCESS_ATTRIBUTES) {
				// Matching ignores case but stores under the constant's spelling, so later lookups
				// by those constants succeed however wmic capitalizes keys.
				if (key.equalsIgnoreCase(attribute)) {
					currentAttributeValues.put(attribute, value);
				}
			}
			if (key.equalsIgnoreCase(WMIC_PID_ATTRIBUTE)) {
				currentPid = value;
			}
			// A record closes once all six attributes have been seen; a PID that does not parse as
			// an integer drops the whole record, and a repeated PID replaces the earlier entry.
			if (
				currentAttributeValues.size() == WMIC_PROCESS_ATTRIBUTES.length &&
				currentPid != null
			) {
				Integer currentPidI = NumberUtils.safeAToI(currentPid.trim());
				if (currentPidI != null) {
					result.put(currentPidI, currentAttributeValues);
				}
				currentAttributeValues = new LinkedHashMap<>();
				currentPid = null;
			}
		}
		return result;
	}
	
	/**
	 * Holds two independently loaded groups: wmic attributes (name, command, path, start time,
	 * parent PID) and strings read from the process's memory (working directory, environment).
	 * Each group has its own flag, and loading is synchronized so concurrent getters load it only
	 * once.
	 */
	private static class WindowsProcessInfo extends ProcessInfo {

		private Integer parentPid;
		private String binaryName;
		private String command;
		private String executablePath;
		private String pwd;
		private Date startTime;
		private Map<String,String> environment;
		
		private boolean procStringsLoaded = false;
		private boolean wmicDataLoaded = false;
		
		public WindowsProcessInfo(int pid) {
			super(pid);
		}
		
		public WindowsProcessInfo(int pid, Map<String,String> wmicData) {
			super(pid);
			setAttributesFromWmicData(wmicData);
			wmicDataLoaded = true;
		}

		@Override
		public String getBinaryName() {
			loadWmicData();
			return binaryName;
		}

		@Override
		public String getCommand() {
			loadWmicData();
			return command;
		}

		@Override
		public List<String> getCommandAsList() {
			loadWmicData();
			return ArgParser.parseArgs(command);
		}

		@Override
		public String getExecutablePath() {
			loadWmicData();
			return executablePath;
		}

		@Override
		public Date getStartTime() {
			loadWmicData();
			return startTime;
		}

		@Override
		public Integer getParentPid() {
			loadWmicData();
			return parentPid;
		}

		@Override
		public String getPwd() {
			loadProcStrings();
			return pwd;
		}

		@Override
		public Map<String, String> getEnvironment() {
			loadProcStrings();
			return environment;
		}
		
		private void setAttributesFromWmicData(Map<String,String> wmicData) {
			this.binaryName = wmicData.get(WMIC_BINARYNAME_ATTRIBUTE);
			this.command = wmicData.get(WMIC_COMMAND_ATTRIBUTE);
			this.executablePath = wmicData.get(WMIC_EXECUTABLE_PATH_ATTRIBUTE);
			this.parentPid = NumberUtils.safeAToI(wmicData.get(WMIC_PPID_ATTRIBUTE));
			String creationDate = wmicData.get(WMIC_CREATIONDATE_ATTRIBUTE);
			// Only the first 18 characters (the length of the pattern) are parsed, so the
			// sub-millisecond digits and any trailing offset suffix are dropped. Shorter or
			// missing values leave startTime null.
			if (
				creationDate != null &&
				creationDate.length() >= WMIC_CREATION_DATE_FORMAT.toPattern().length()
			) {
				try {
					synchronized (WMIC_CREATION_DATE_FORMAT) {
						this.startTime = WMIC_CREATION_DATE_FORMAT.parse(
							creationDate.substring(0, WMIC_CREATION_DATE_FORMAT.toPattern().length())
						);
					}
				}
				catch (ParseException e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
		}
		
		private synchronized void loadWmicData() {
			if (wmicDataLoaded) {
				return;
			}
			try {
				// The where clause limits output to this PID, so the map is looked up by the same
				// key; if wmic reports nothing, the null map makes the setter throw, the catch
				// absorbs it and every attribute stays null.
				setAttributesFromWmicData(getWmicProcessAttributes(getPid()).get(getPid()));
			} catch (Exception e) {
				// Restores the interrupt flag so callers can still see the interruption after it
				// is swallowed here.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
			// Marked loaded even after a failure, so a missing process costs one wmic call rather
			// than one per getter.
			wmicDataLoaded = true;
		}
		
		private synchronized void loadProcStrings() {
			// PID 0 is never opened; its directory and environment stay null.
			if (procStringsLoaded || getPid() == 0) {
				return;
			}
			// Set before any native work so a failed read, such as denied access, is not retried
			// on later calls.
			procStringsLoaded = true;
			enableDebugPrivilege();
			HANDLE process = null;
	        try {
	        	// Query rights are needed for NtQueryInformationProcess and VM read rights for
	        	// ReadProcessMemory; the handle is closed in finally on every path.
	        	process = KERNEL32.OpenProcess(WinNT.PROCESS_QUERY_INFORMATION | WinNT.PROCESS_VM_READ, false, getPid());
	        	RTL_USER_PROCESS_PARAMETERS procParams = getProcessParameters(process, getPid());
	        	// Both pointers in procParams refer to the target's address space, so they are
	        	// read through the same process handle; EnvironmentSize and the DosPath Length are
	        	// byte counts, which readString halves into UTF-16 characters.
	        	environment = mapFromEnvironment(
        			readString(
        				process,
        				procParams.Environment,
        				procParams.EnvironmentSize.intValue()
        			)
        		);
        		pwd = new String(
        			readString(
        				process,
        				procParams.CurrentDirectory.DosPath.Buffer,
        				procParams.CurrentDirectory.DosPath.Length
        			)
    			);
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			} finally {
				if (process != null) {
					KERNEL32.CloseHandle(process);
				}
			}
		}
		
	}
	
	/**
	 * Opens this process's token with adjust and query rights, resolves the LUID of
	 * SeDebugPrivilege and enables it through a single-entry TOKEN_PRIVILEGES, which lets
	 * OpenProcess reach processes owned by other accounts. Exceptions are logged, not thrown.
	 */
	private static synchronized void enableDebugPrivilege() {
		if (debugPrivilegeEnabled) {
			return;
		}
		debugPrivilegeEnabled = true;
    	try {
	    	HANDLEByReference processTokenRef = new HANDLEByReference();
	    	ADVAPI32.OpenProcessToken(
	        	KERNEL32.GetCurrentProcess(),
	        	WinNT.TOKEN_ADJUST_PRIVILEGES | WinNT.TOKEN_QUERY,
	        	processTokenRef
			);
	    	HANDLE processToken = processTokenRef.getValue();
	    	LUID luid = new LUID();
	        ADVAPI32.LookupPrivilegeValue(null, "SeDebugPrivilege", luid);
	        TOKEN_PRIVILEGES tokenPrivileges = new TOKEN_PRIVILEGES();
	        tokenPrivileges.PrivilegeCount = new DWORD(1);
	        tokenPrivileges.Privileges = new LUID_AND_ATTRIBUTES[] {
        		new LUID_AND_ATTRIBUTES(luid, new DWORD(WinNT.SE_PRIVILEGE_ENABLED))
        	};
	        ADVAPI32.AdjustTokenPrivileges(processToken, false, tokenPrivileges, tokenPrivileges.size(), null, null);
	        KERNEL32.CloseHandle(processToken);
    	} catch (Exception e) {
    		LOG.error(e.getLocalizedMessage(), e);
    	}
	}
	
	/**
	 * Copies size bytes from the target address into a native buffer freed by try-with-resources
	 * and decodes them as UTF-16 chars; for example a size of 20 bytes gives 10 chars, and an odd
	 * size drops its last byte.
	 */
	private static char[] readString(HANDLE process, Pointer pointer, int size) {
        try (Memory buffer = new Memory(size)) {
        	Kernel32.INSTANCE.ReadProcessMemory(process, pointer, buffer, size, new IntByReference());
            int charCount = size / 2;
            return buffer.getCharArray(0, charCount);
        }
    }

    /**
     * Follows a chain of three reads: NtQueryInformationProcess with class 0 fills the basic
     * information holding the PEB address, the PEB is copied into a local structure, and its
     * ProcessParameters pointer locates the parameters block. Each copy lands in the structure's
     * native memory, so read() must be called to populate the Java fields before they are used.
     */
    private static RTL_USER_PROCESS_PARAMETERS getProcessParameters(HANDLE process, int pid) throws IOException {
        IntByReference bytesRead = new IntByReference();

        PROCESS_BASIC_INFORMATION pbi = new PROCESS_BASIC_INFORMATION();
        int status;
        // A status of 0 is success; a zero byte count is also treated as failure.
        if (((status = NTDLL.NtQueryInformationProcess(process, 0, pbi, pbi.size(), bytesRead)) == 0) && (bytesRead.getValue() != 0)) {
            PEB peb = new PEB();

            Kernel32.INSTANCE.ReadProcessMemory(process, pbi.PebBaseAddress, peb.getPointer(), peb.size(), bytesRead);
            if(bytesRead.getValue() == 0) {
                throw new IOException(String.format("Failed to read PEB from PID %d", pid));
            }

            peb.read();
            RTL_USER_PROCESS_PARAMETERS procParams = new RTL_USER_PROCESS_PARAMETERS();

            Kernel32.INSTANCE.ReadProcessMemory(process, peb.ProcessParameters, procParams.getPointer(), procParams.size(), bytesRead);
            if(bytesRead.getValue() == 0) {
                throw new IOException(String.format("Failed to read process parameters from PID %d", pid));
            }

            procParams.read();

            return procParams;
        } else {
            throw new IOException(String.format("NtQueryInformationProcess failed with status %d for PID %d", status, pid));
        }
    }

	/**
	 * Parses a block of name=value strings, each ended by a NUL. For A=1\0B=2\0\0 the first NUL
	 * stores A=1, the second stores B=2, and the third, following a NUL, ends the loop. Only the
	 * first equals sign splits; later ones go into the value.
	 */
	private static Map<String,String> mapFromEnvironment(char[] environmentData) {
		Map<String,String> result = new LinkedHashMap<>();
		boolean inKey = true;
		StringBuffer currentKey = new StringBuffer();
		StringBuffer currentValue = new StringBuffer();
		for (int i = 0; i < environmentData.length; i++) {
			char c = environmentData[i];
			// A leading equals sign switches to the value while the key is still empty, so entries
			// whose name begins with an equals sign are dropped by the length check below.
			if (c == '=' && inKey) {
				inKey = false;
			}
			else if (c != 0) {
				if (inKey) {
					currentKey.append(c);
				}
				else {
					currentValue.append(c);
				}
			}
			// The last-index test flushes a final entry when the block ends without a NUL within
			// the given size.
			if (c == 0 || i >= environmentData.length - 1) {
				if (currentKey.length() > 0) {
					result.put(currentKey.toString(), currentValue.toString());
				}
				currentKey.setLength(0);
				currentValue.setLength(0);
				inKey = true;
				// the environment block ends with a double null terminator
				if (i > 0 && environmentData[i - 1] == 0) {
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Declares NtQueryInformationProcess with the information argument typed as
	 * PROCESS_BASIC_INFORMATION, so JNA passes that structure's memory directly.
	 */
	private interface NtDllExtra extends NtDll {
		NtDllExtra INSTANCE = Native.load("ntdll", NtDllExtra.class, W32APIOptions.DEFAULT_OPTIONS);
	    int NtQueryInformationProcess(
            HANDLE ProcessHandle,
            int ProcessInformationClass,
            PROCESS_BASIC_INFORMATION ProcessInformation,
            int ProcessInformationLength,
            IntByReference ReturnLength
        ) ;
	}
	
}
