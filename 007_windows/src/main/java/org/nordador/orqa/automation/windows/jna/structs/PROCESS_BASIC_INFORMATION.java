package org.nordador.orqa.automation.windows.jna.structs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/** ntdll PROCESS_BASIC_INFORMATION (NtQueryInformationProcess class 0). */
@FieldOrder({ "Reserved1", "PebBaseAddress", "Reserved2", "UniqueProcessId", "Reserved3" })
public class PROCESS_BASIC_INFORMATION extends Structure {
	public Pointer Reserved1;
	public Pointer PebBaseAddress;
	public Pointer[] Reserved2 = new Pointer[2];
	public Pointer UniqueProcessId;
	public Pointer Reserved3;
}
