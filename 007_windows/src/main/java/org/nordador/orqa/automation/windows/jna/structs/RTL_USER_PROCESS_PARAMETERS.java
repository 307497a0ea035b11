package org.nordador.orqa.automation.windows.jna.structs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.platform.win32.BaseTSD.ULONG_PTR;

/**
 * ntdll RTL_USER_PROCESS_PARAMETERS, up to EnvironmentSize (the full native layout, so the field
 * offsets match on 32 and 64 bit).
 */
@FieldOrder({ "MaximumLength", "Length", "Flags", "DebugFlags", "ConsoleHandle", "ConsoleFlags", "StandardInput", "StandardOutput",
		"StandardError", "CurrentDirectory", "DllPath", "ImagePathName", "CommandLine", "Environment", "StartingX", "StartingY", "CountX",
		"CountY", "CountCharsX", "CountCharsY", "FillAttribute", "WindowFlags", "ShowWindowFlags", "WindowTitle", "DesktopInfo", "ShellInfo",
		"RuntimeData", "CurrentDirectores", "EnvironmentSize" })
public class RTL_USER_PROCESS_PARAMETERS extends Structure {

	@FieldOrder({ "Length", "MaximumLength", "Buffer" })
	public static class UNICODE_STRING extends Structure {
		/** In bytes. */
		public short Length;
		public short MaximumLength;
		public Pointer Buffer;
	}

	@FieldOrder({ "DosPath", "Handle" })
	public static class CURDIR extends Structure {
		public UNICODE_STRING DosPath;
		public Pointer Handle;
	}

	@FieldOrder({ "Flags", "Length", "TimeStamp", "DosPath" })
	public static class RTL_DRIVE_LETTER_CURDIR extends Structure {
		public short Flags;
		public short Length;
		public int TimeStamp;
		public UNICODE_STRING DosPath;
	}

	public int MaximumLength;
	public int Length;
	public int Flags;
	public int DebugFlags;
	public Pointer ConsoleHandle;
	public int ConsoleFlags;
	public Pointer StandardInput;
	public Pointer StandardOutput;
	public Pointer StandardError;
	public CURDIR CurrentDirectory;
	public UNICODE_STRING DllPath;
	public UNICODE_STRING ImagePathName;
	public UNICODE_STRING CommandLine;
	public Pointer Environment;
	public int StartingX;
	public int StartingY;
	public int CountX;
	public int CountY;
	public int CountCharsX;
	public int CountCharsY;
	public int FillAttribute;
	public int WindowFlags;
	public int ShowWindowFlags;
	public UNICODE_STRING WindowTitle;
	public UNICODE_STRING DesktopInfo;
	public UNICODE_STRING ShellInfo;
	public UNICODE_STRING RuntimeData;
	public RTL_DRIVE_LETTER_CURDIR[] CurrentDirectores = (RTL_DRIVE_LETTER_CURDIR[]) new RTL_DRIVE_LETTER_CURDIR().toArray(32);
	/** In bytes. */
	public ULONG_PTR EnvironmentSize;
}
