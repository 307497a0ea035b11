package org.nordador.orqa.automation.windows.jna.structs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/** The start of the process environment block, up to ProcessParameters. */
@FieldOrder({ "Reserved1", "Reserved3", "Ldr", "ProcessParameters" })
public class PEB extends Structure {
	/** Reserved1[2], BeingDebugged, Reserved2[1]. */
	public byte[] Reserved1 = new byte[4];
	public Pointer[] Reserved3 = new Pointer[2];
	public Pointer Ldr;
	public Pointer ProcessParameters;
}
